/*
 * Starts the local server, brings MainActivity up under Robolectric and waits, idling the main
 * looper, until the home screen's replies have filled it. It then prints the shown texts and
 * writes a screenshot, scrolls the goods grid so the category tabs float, and prints and captures
 * again.
 */
package com.torvedex.www;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the local server, then MainActivity under Robolectric. Once the home
 * screen's replies are in, it prints the texts the screen shows and writes target/home.png.
 * Not a test of its own (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2400dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Wait.server();
		// setup() runs create, start, resume and visible, so the screen's first requests go out
		// here.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView goods = (GridView) activity.findViewById(R.id.home_return_grid);
		final RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.hot_radio);
		final TextView hour = (TextView) activity.findViewById(R.id.home_hour);
		// Filled means more than 20 goods, at least one tab and a non-empty hour label; Wait.until
		// fails after 15 seconds.
		Wait.until(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 20
				&& tabs.getChildCount() > 0 && hour.getText().length() > 0);
		// Three more seconds of idling let work posted after those replies finish before the first
		// capture.
		long end = System.currentTimeMillis() + 3000;
		Wait.until(() -> System.currentTimeMillis() > end);
		View decor = activity.getWindow().getDecorView();
		show(decor, "home screen", "target/home.png");
		// The category tabs float over the goods once the list has scrolled past its header.
		goods.scrollListBy(activity.findViewById(R.id.scroll_layout).getBottom() + 1);
		Wait.until(() -> tabs.isShown());
		show(tabs, "category tabs", null);
		// Only the grid's texts are printed, but the screenshot is of the whole window.
		show(goods, "goods under the tabs", "target/home-tabs.png");
	}

	private static void show(View view, String name, String png) throws Exception {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		System.out.println("== " + name + " ==\n" + texts);
		if (png != null) {
			View decor = view.getRootView();
			// The root spans the screen set by the class's qualifiers, 400 by 2400 dp, which at
			// mdpi is 400 by 2400 pixels; NATIVE graphics mode is what makes draw() paint real
			// pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
					Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown is false if the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
