/*
 * Drives the daily-goods screen and the shake screen against the local server. Most tests sign in
 * through the login screen first, wait out loading dialogs with settle, then check lists, popups,
 * opened links and the footprint the server recorded. Delays inside the app are passed with
 * idleFor on the paused main looper, and sensor readings are pushed straight to the registered
 * listeners.
 */
package com.torvedex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvedex.www.enty.HisBaby;
import com.torvedex.www.enty.HomeToday;
import com.torvedex.www.ui.HisBabyActivity;
import com.torvedex.www.ui.LoginActivity;
import com.torvedex.www.ui.ShakeActivity;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.TodayShopActivity;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TodayShakeTest {
	private MediaPlayer player;

	@Before
	public void setUp() {
		Wait.server();
		// Every data source reports a 300 ms duration and no preparation delay, so the shake sound
		// can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		// Robolectric's SensorManager has no sensors until one is added; the shake screen gets
		// this one as its default accelerometer.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText("13800000000");
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// A successful sign-in finishes the login screen, which is what the wait watches.
		Wait.until(login::isFinishing);
	}

	/** Every request shows a loading dialog until its reply is in. */
	private static void settle() {
		Wait.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private static void idleFor(long ms) {
		// Advances the paused looper's clock and runs every task due by then, so the app's delays
		// pass without real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The list of the pager page laid out at that page's place. */
	private static ListView page(ViewPager pager, int i) {
		for (int c = 0; c < pager.getChildCount(); c++) {
			View v = pager.getChildAt(c);
			// Pages are not kept in child order; page i sits at left i times the width, e.g. page
			// 2 at 800 on a 400 px pager. Before layout the width is 0 and null comes back.
			if (pager.getWidth() > 0 && v.getLeft() == i * pager.getWidth()) {
				return (ListView) v.findViewById(R.id.today_list);
			}
		}
		return null;
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// The adapter counts a footer as well, so it is taken off; no adapter counts as no rows.
		return a == null ? 0 : a.getCount() - list.getFooterViewsCount();
	}

	/** The newest footprint, as the footprint screen lists it. */
	private static HisBaby lastFootprint() {
		HisBabyActivity his = Robolectric.buildActivity(HisBabyActivity.class).setup().get();
		ListView list = (ListView) his.findViewById(R.id.his_baby_list);
		Wait.until(() -> list.getAdapter() != null);
		// The server lists footprints most recent first, so item 0 is the goods opened last.
		return (HisBaby) list.getAdapter().getItem(0);
	}

	private static String openedUrl(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static void assertOpens(String url, HisBaby item) {
		// The app may open either the item's high-commission link or the detail page that
		// ItemDetailPage builds from fnuo_id.
		assertTrue(url, url.equals(item.getHighcommission_wap_url())
				|| url.equals("https://item.taobao.example/item.htm?id=" + item.getFnuo_id()));
	}

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, w = v.getWidth();
		// Drags from 90% to 10% of the width in eight moves over 200 ms, 360 to 40 px on a 400 px
		// pager, enough to turn one page.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}

	@Test
	public void todayTabsLoadOnFirstSelectionAndPageAtEnd() {
		login();
		TodayShopActivity a = Robolectric.buildActivity(TodayShopActivity.class).setup().get();
		settle();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("M月d日");
		assertEquals(LocalDate.now().format(f), text(a, R.id.today_one));
		assertEquals(LocalDate.now().plusDays(1).format(f), text(a, R.id.today_two));
		assertEquals(LocalDate.now().plusDays(2).format(f), text(a, R.id.today_three));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		Wait.until(() -> page(pager, 1) != null);
		ListView one = page(pager, 0), two = page(pager, 1);
		// Only the first tab loads at start, a first page of 20 rows; the second stays empty until
		// picked.
		assertEquals(20, rows(one));
		assertEquals(0, rows(two));

		a.findViewById(R.id.today_two).performClick();
		settle();
		assertEquals(4, rows(two));
		ListAdapter loaded = two.getAdapter();
		int dialogs = ShadowDialog.getShownDialogs().size();
		a.findViewById(R.id.today_one).performClick();
		a.findViewById(R.id.today_two).performClick();
		settle();
		// Coming back to a loaded tab must not reload it: the same adapter, and no new loading
		// dialog.
		assertSame(loaded, two.getAdapter());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		Wait.until(() -> page(pager, 2) != null);
		swipeLeft(pager);
		// A swipe selects the page like a tab click, and that triggers its first load.
		assertEquals(2, pager.getCurrentItem());
		settle();
		assertEquals(5, rows(page(pager, 2)));

		a.findViewById(R.id.today_one).performClick();
		one.setSelection(one.getCount() - 1);
		Wait.until(() -> one.getLastVisiblePosition() == one.getCount() - 1);
		// setSelection reports no scroll state, so the list's scroll listener is called with IDLE
		// by hand once the last row shows; that is when the next page is asked for.
		shadowOf(one).getOnScrollListener().onScrollStateChanged(one, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// The second page brings the last 2 rows, 20 + 2 = 22; being short, it ends paging and the
		// footer goes.
		assertEquals(22, rows(one));
		assertEquals(0, one.getFooterViewsCount());

		HomeToday first = (HomeToday) one.getAdapter().getItem(0);
		one.setSelection(0);
		Wait.until(() -> one.getFirstVisiblePosition() == 0 && one.getChildCount() > 0);
		// Opening the first row also records a footprint, which must name the same goods.
		one.getChildAt(0).findViewById(R.id.today_go).performClick();
		String url = openedUrl(a);
		settle();
		HisBaby foot = lastFootprint();
		assertEquals(first.getGoods_title(), foot.getGoods_title());
		assertOpens(url, foot);
	}

	@Test
	public void todayTabPickedBeforeTheRepliesLoadsIntoItsOwnList() {
		login();
		ActivityController<TodayShopActivity> screen = Robolectric.buildActivity(TodayShopActivity.class).create();
		TodayShopActivity a = screen.get();
		assertEquals("明天", text(a, R.id.today_two)); // the dates are not in yet
		// Picked before start, resume and the replies, the tab must still get its own 4 rows
		// rather than the first tab's.
		a.findViewById(R.id.today_two).performClick();
		screen.start().resume().visible();
		settle();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		Wait.until(() -> page(pager, 0) != null && page(pager, 1) != null && rows(page(pager, 1)) > 0);
		assertEquals(20, rows(page(pager, 0)));
		assertEquals(4, rows(page(pager, 1)));
	}

	@Test
	public void shakeWithoutTokenOpensLoginAndCloses() {
		// Each Robolectric test starts with fresh app data, so there is no token and the screen
		// sends the user to sign in.
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void shakeLoadsItemAndTapShowsPopupWithSecondItem() throws Exception {
		login();
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		settle();
		assertFalse(text(a, R.id.goods_title).isEmpty());
		assertFalse(text(a, R.id.price).isEmpty());
		assertEquals("我在用返利App，购物还能拿返利，快来一起摇一摇！", field(a, "share_word"));
		// The share fields are private and read by reflection; tid=1 is the tid the server returns
		// for this user.
		assertTrue(((String) field(a, "share_url")).contains("name=小白&tid=1"));

		// A tap does what a strong shake does: plays the sound, vibrates 200 ms and hides the
		// button; the progress bar shows after 400 ms and is gone by 1500 ms, when the popup is
		// up.
		a.findViewById(R.id.shake).performClick();
		assertTrue(player.isPlaying());
		assertEquals(200, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(View.GONE, a.findViewById(R.id.shake).getVisibility());
		idleFor(400);
		assertEquals(View.VISIBLE, a.findViewById(R.id.shake_pg).getVisibility());
		idleFor(1100);
		assertEquals(View.GONE, a.findViewById(R.id.shake_pg).getVisibility());
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		settle();
		View pv = pop.getContentView();
		assertFalse(text(pv, R.id.title).isEmpty());
		assertTrue(Arrays.asList("手气不错，这件宝贝送给你！", "再摇一次，也许有更大的惊喜", "今日好物已为你挑好")
				.contains(text(pv, R.id.shake_msg)));
	}

	@Test
	public void strongReadingShakesOnceUntilPopupCloses() {
		login();
		ActivityController<ShakeActivity> screen = Robolectric.buildActivity(ShakeActivity.class).setup();
		ShakeActivity a = screen.get();
		settle();
		View shake = a.findViewById(R.id.shake);
		// The readings bracket the trigger: resting gravity and 14.9 on two axes do nothing, 16.2
		// on one axis shakes, and 15 alone does later, so the limit is per axis, above 14.9, not
		// on the vector's length (about 21 for the second reading).
		read(0, 0, 9.8f);
		read(14.9f, -14.9f, 0);
		assertEquals(View.VISIBLE, shake.getVisibility());
		read(3, -16.2f, 9.8f);
		assertEquals(View.GONE, shake.getVisibility());
		idleFor(1500);
		PopupWindow first = latestPopup();
		// While the popup is up, even 30 starts no new shake.
		read(0, 0, 30);
		idleFor(1500);
		assertSame(first, latestPopup());
		first.dismiss();
		assertEquals(View.VISIBLE, shake.getVisibility());
		read(0, 0, 15);
		idleFor(1500);
		assertNotSame(first, latestPopup());
		assertTrue(latestPopup().isShowing());

		latestPopup().dismiss();
		screen.pause(); // in the background the screen does not listen
		read(0, 0, 30);
		assertEquals(View.VISIBLE, shake.getVisibility());
		screen.resume();
		read(0, 0, 30);
		assertEquals(View.GONE, shake.getVisibility());
	}

	@Test
	public void recommendBuyAndShareButtons() {
		login();
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		settle();
		String title = text(a, R.id.goods_title);
		a.findViewById(R.id.recommemd).performClick();
		String url = openedUrl(a);
		settle();
		HisBaby foot = lastFootprint();
		assertEquals(title, foot.getGoods_title());
		assertOpens(url, foot);

		// The server hands out goods in turn from one counter that carries over between tests in
		// this JVM, so the test shakes there itself until it reaches a listed item; the app's next
		// shake gets the one after.
		serverShakesUpTo("1005", "1015", "1025", "1035", "3001"); // the next has a coupon link
		a.findViewById(R.id.shake).performClick();
		idleFor(1500);
		View pv = latestPopup().getContentView();
		settle();
		pv.findViewById(R.id.buy_now).performClick();
		url = openedUrl(a);
		settle();
		foot = lastFootprint();
		assertEquals(text(pv, R.id.title), foot.getGoods_title());
		// Buy now opens the coupon link itself, the same URL the footprint holds.
		assertTrue(foot.getHighcommission_wap_url().startsWith("https://uland.taobao.example/coupon?item="));
		assertEquals(foot.getHighcommission_wap_url(), url);

		int[] ids = {R.id.wechat_circle, R.id.wechat_friend, R.id.sina, R.id.qzone};
		String[] names = {"WEIXIN_CIRCLE", "WEIXIN", "SINA", "QZONE"};
		for (int i = 0; i < ids.length; i++) {
			pv.findViewById(R.id.share).performClick();
			PopupWindow share = latestPopup();
			assertTrue(share.isShowing());
			share.getContentView().findViewById(ids[i]).performClick();
			assertFalse(share.isShowing());
			// Each pass opens a fresh share popup, which closes on the platform tap; ShadowLog is
			// cleared for every test, so log entry i is this pass's.
			assertEquals("platform" + names[i], ShadowLog.getLogsForTag("plat").get(i).msg);
		}
	}

	/** Shakes on the server, as the signed-in user, until it hands out one of those items. */
	private static void serverShakesUpTo(String... ids) {
		String token = Token.getToken(RuntimeEnvironment.getApplication());
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// With the token as the only field, the sorted name-value string is "token" plus the
		// token, as AppServer.sign builds it.
		map.put("sign", Sign.getSign("token" + token));
		// A one-slot holder the reply lambda can write to, cleared before each request so the wait
		// sees only the new reply.
		String[] body = new String[1];
		do {
			body[0] = null;
			new NetAccess(RuntimeEnvironment.getApplication()).setParams(map).showDialog(false)
					.byPost(Urls.shake, (ok, reply, error, flag) -> body[0] = reply);
			Wait.until(() -> body[0] != null);
		} while (!Arrays.asList(ids).contains(JSON.parseObject(body[0]).getJSONObject("data").getString("id")));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void read(float x, float y, float z) {
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// Only listeners registered at this moment get the event, so a paused screen misses it.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
