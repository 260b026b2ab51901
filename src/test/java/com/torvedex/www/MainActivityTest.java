/*
 * Checks under Robolectric that the main activity's home tab fills its goods grid from the server
 * and that the bottom tabs swap fragments. Each test builds and resumes a new activity after
 * Wait.server(), and tearDown pauses it.
 */
package com.torvedex.www;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		Wait.server();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// stops the home countdown's timer, which would go on ticking into later tests
		controller.pause();
	}

	private boolean shown(int id) {
		View view = activity.findViewById(id);
		// isShown also requires every ancestor to be visible, so a view inside a hidden fragment
		// counts as not shown.
		return view != null && view.isShown();
	}

	@Test
	public void startShowsHomeFilledFromServer() {
		assertTrue(shown(R.id.home_return_grid));
		final GridView goods = (GridView) activity.findViewById(R.id.home_return_grid);
		Wait.until(() -> {
			ListAdapter adapter = goods.getAdapter();
			// The grid counts as filled only once the adapter holds more than 20 goods.
			return adapter != null && adapter.getCount() > 20;
		});
		assertTrue(shown(R.id.home_grid));
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.hot_radio);
		assertTrue(tabs.getChildCount() > 1);
	}

	@Test
	public void tabsSwitchFragments() {
		// Each switch waits for the new tab's view, then checks that the previous tab's view is
		// hidden.
		activity.findViewById(R.id.tab_taobao).performClick();
		Wait.until(() -> shown(R.id.taobao_tv));
		assertFalse(shown(R.id.home_return_grid));
		activity.findViewById(R.id.tab_order).performClick();
		Wait.until(() -> shown(R.id.refresh_view));
		assertFalse(shown(R.id.taobao_tv));
		activity.findViewById(R.id.tab_home).performClick();
		Wait.until(() -> shown(R.id.home_return_grid));
		assertFalse(shown(R.id.refresh_view));
	}
}
