/*
 * Robolectric tests of the home screen, MainActivity with HomeFragment, run against the server.
 * They cover banner and ad slides, shortcut cells, cards with a countdown, category tabs, the
 * paged goods grid with pull-to-refresh, login prompts, like boxes and title bar buttons. start()
 * builds the activity, keeps its controller in started so tearDown can pause it, and waits until
 * three separate loads have arrived. Gestures are sent as real MotionEvents through drag() and
 * touch(). next() and assertStarted() take started intents off the queue one at a time. The
 * account property set by taobaoUser() picks the account a sign-in uses and is cleared after each
 * test.
 */
package com.torvedex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.torvedex.www.adapter.HomeHighAdapter;
import com.torvedex.www.enty.HisBaby;
import com.torvedex.www.fragment.HomeFragment;
import com.torvedex.www.enty.HomeHigh;
import com.torvedex.www.enty.MyFavorite;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.BrandActivity;
import com.torvedex.www.ui.HighReturnActivity;
import com.torvedex.www.ui.HisBabyActivity;
import com.torvedex.www.ui.LoginActivity;
import com.torvedex.www.ui.LoginPhoneActivity;
import com.torvedex.www.ui.MessageActivity;
import com.torvedex.www.ui.MipcaCaptureActivity;
import com.torvedex.www.ui.MyFavoriteActivity;
import com.torvedex.www.ui.SearchActivity;
import com.torvedex.www.ui.ShakeActivity;
import com.torvedex.www.ui.TodayShopActivity;
import com.torvedex.www.ui.WebActivity;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;
import com.torvedex.www.widget.GridViewWithHeaderAndFooter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

// Its own sandbox (a package listed that holds no classes): a MainActivity that another test class
// leaves resumed keeps its countdown Timer ticking HomeFragment's static countdown in theirs.
@Config(instrumentedPackages = "com.torvedex.www.hometest")
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final String BOUND = "tb_bound_1"; // seeded Taobao user with a bound phone
	/**
	 * Every controller home() builds, including second home activities inside one test, so
	 * tearDown can pause each of them.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();
	private MainActivity activity;
	private GridViewWithHeaderAndFooter grid;

	@Before
	public void setUp() throws Exception {
		// Glide is one per JVM: image loads cut off when an earlier test ended never finish, and a
		// later load of the same image would wait on them. A fresh Glide for each test.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		// Runs after Glide is reset and before any activity sends requests.
		Wait.server();
	}

	@After
	public void tearDown() {
		// Clearing the account property makes the next test start with no account chosen.
		System.clearProperty("torvedex.taobao.userid");
		for (ActivityController<MainActivity> home : started) {
			home.pause(); // stops the countdown's Timer
		}
	}

	@Test
	public void bannerAndAdSlidesShowTheirImagesAndOpenTheirUrls() {
		start();
		// The banner's pager is the first child of its container. Its three slides must open their
		// URLs in WebActivity.
		ViewPager banner = (ViewPager) ((ViewGroup) activity.findViewById(R.id.home_banner)).getChildAt(0);
		slides(banner, "https://www.shop.example/activity/1", "https://www.shop.example/activity/2",
				"https://www.shop.example/activity/3");
		ViewPager ads = (ViewPager) activity.findViewById(R.id.adv_pager);
		// The ads sit below the first screen, so an upward drag of 320 px scrolls them into view
		// first.
		drag(grid, 0, -320); // scroll the ads into view
		idle();
		slides(ads, "https://www.shop.example/ad/1", "https://www.shop.example/ad/2");
	}

	@Test
	public void shortcutCellsOpenTheirScreensAndShakeNeedsSignIn() {
		start();
		ViewGroup cells = (ViewGroup) activity.findViewById(R.id.home_grid);
		assertEquals(5, cells.getChildCount());
		assertEquals("品牌", texts(cells.getChildAt(1), R.id.home_title));
		// The fifth cell's image is loaded before any tap. The first four cells then open their
		// screens with these extras.
		Wait.until(() -> loaded((ImageView) cells.getChildAt(4).findViewById(R.id.img)));
		cells.getChildAt(0).performClick();
		assertStarted(HighReturnActivity.class, "title", "超高返", "type_one", "3", "type_two", "1", "item", "0");
		cells.getChildAt(1).performClick();
		assertStarted(BrandActivity.class);
		cells.getChildAt(2).performClick();
		assertStarted(HighReturnActivity.class, "title", "9块9", "type_one", "1", "type_two", "2", "item", "0");
		cells.getChildAt(3).performClick();
		assertStarted(HighReturnActivity.class, "title", "天天特价", "type_one", "7", "type_two", "3", "item", "0");

		taobaoUser(null); // a new Taobao account: no phone yet, so it goes to bind one
		cells.getChildAt(4).performClick();
		// An account with no phone goes to phone binding with its token in the extra, and the
		// token is not saved.
		assertTrue(next(LoginPhoneActivity.class).getStringExtra("token").length() > 0);
		assertEquals("", Token.getToken(activity));
		taobaoUser(BOUND); // an account with a phone keeps its token
		cells.getChildAt(4).performClick();
		// A bound account saves its token and opens nothing on that tap; only the next tap opens
		// ShakeActivity.
		Wait.until(() -> !Token.getToken(activity).equals(""));
		assertNull(shadowOf(activity).getNextStartedActivity());
		cells.getChildAt(4).performClick();
		assertStarted(ShakeActivity.class);
	}

	@Test
	public void cardsShowServerNavsCountDownAndOpenTheirScreens() {
		start();
		assertEquals("今日必抢|每天10点准时开抢|金牌秒杀|限时限量 手慢无|白菜馆|好货低至9块9|¥9.90",
				texts(R.id.home_title1, R.id.home_detail1, R.id.home_title2, R.id.home_detail2, R.id.home_title3,
						R.id.home_detail3, R.id.home_ly_price));
		Wait.until(() -> loaded(image(R.id.home_img1)) && loaded(image(R.id.home_img2)) && loaded(image(R.id.home_img3)));

		// countdownEnd() is an end time in epoch seconds. The shown seconds must be within 2 of
		// end minus now: an end 1000 s away may show 998 to 1002.
		long left = countdownEnd() - System.currentTimeMillis() / 1000;
		int first = shownSeconds();
		assertTrue(left + " left, shown " + first, Math.abs(left - first) <= 2);
		long t0 = System.currentTimeMillis();
		// Two ticks of the countdown must take between 1 s and 3.5 s of wall time, so it follows
		// real seconds.
		Wait.until(() -> shownSeconds() <= first - 2);
		long took = System.currentTimeMillis() - t0;
		assertTrue("two ticks took " + took + " ms", took > 1000 && took < 3500);
		assertEquals(2, texts(R.id.home_hour).length()); // ticks show two digits

		activity.findViewById(R.id.home_ly1).performClick();
		assertStarted(TodayShopActivity.class);
		activity.findViewById(R.id.home_ly2).performClick();
		assertStarted(HighReturnActivity.class, "title", "金牌秒杀", "type_one", "8", "type_two", "5", "item", "0");
		activity.findViewById(R.id.home_ly3).performClick();
		Intent cheap = next(HighReturnActivity.class);
		// The title is compared trimmed, so spaces around it don't matter.
		assertEquals("白菜馆", cheap.getStringExtra("title").trim());
		assertEquals("1|6|0", cheap.getStringExtra("type_one") + "|" + cheap.getStringExtra("type_two") + "|"
				+ cheap.getStringExtra("item"));
	}

	@Test
	public void categoryTabsAndPopupGridLoadTheGoodsOfTheirCategory() throws Exception {
		start();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.hot_radio);
		assertEquals("女装|男装|美妆|食品", texts(tabs, 1, 2, 3, 4)); // tab ids are the category ids
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		assertEquals("1001", goods(0).getId());
		tabs.getChildAt(1).performClick();
		// Goods 2001 at the top means the second category loaded. Its 8 goods fill less than a
		// page, so no footer is added.
		Wait.until(() -> "2001".equals(goods(0).getId()));
		assertEquals(8, adapter().getCount());
		assertEquals(0, grid.getFooterViewCount()); // a short page: no more pages

		goodsView(0); // scrolled past the header, the category bar shows
		assertEquals(View.VISIBLE, activity.findViewById(R.id.return_title).getVisibility());
		activity.findViewById(R.id.change_item).performClick();
		PopupWindow popup = popup();
		GridView names = (GridView) popup.getContentView().findViewById(R.id.high_return_popgrid);
		Wait.until(() -> names.getChildCount() == 4);
		assertEquals("食品", texts(names.getChildAt(3), R.id.brand_grid_name));
		// Picking the fourth name must close the popup and check tab id 4, since tab ids are
		// category ids.
		names.performItemClick(names.getChildAt(3), 3, 3);
		assertFalse(popup.isShowing());
		assertEquals(4, tabs.getCheckedRadioButtonId());
		Wait.until(() -> "4001".equals(goods(0).getId()));
		// Waiting 500 ms more lets any late reply for an earlier tab arrive. The goods must still
		// be 4001 with 6 items, so a late reply is never shown.
		long settled = System.currentTimeMillis() + 500;
		Wait.until(() -> System.currentTimeMillis() > settled); // no late reply of the tab left behind
		assertEquals("4001", goods(0).getId());
		assertEquals(6, adapter().getCount());

		pull(); // a refresh reloads the picked category, still shown as picked
		assertEquals("4001", goods(0).getId());
		// The picked tab keeps its red text after the refresh.
		assertEquals(activity.getResources().getColor(R.color.red), ((RadioButton) tabs.getChildAt(3)).getCurrentTextColor());
	}

	@Test
	public void goodsGridPagesAtItsEndAndPullToRefreshBringsPagingBack() throws Exception {
		start();
		// Pages hold 20 goods: 20, then 40, then 45 after a last page of 5, which removes the
		// footer.
		assertEquals(20, adapter().getCount());
		scrollToEnd();
		Wait.until(() -> adapter().getCount() == 40);
		assertEquals("1040", goods(39).getId());
		scrollToEnd();
		Wait.until(() -> adapter().getCount() == 45);
		assertEquals("1045", goods(44).getId());
		assertEquals(0, grid.getFooterViewCount());
		// Cell 0 is bound into a view first made for cell 1, so a reused cell must still show
		// high_tv.
		View first = adapter().getView(0, adapter().getView(1, null, grid), grid); // a cell bound again
		assertEquals(View.VISIBLE, first.findViewById(R.id.high_tv).getVisibility());

		// A pull resets the grid to the first 20 goods and restores the footer, so paging works
		// again.
		pull();
		assertEquals(20, adapter().getCount());
		assertEquals(1, grid.getFooterViewCount());
		scrollToEnd();
		Wait.until(() -> adapter().getCount() == 40);
	}

	@Test
	public void goodsTapAsksForSignInOrRecordsFootprintThenOpensTradePage() {
		start();
		goodsView(0).performClick(); // 1001, no coupon url: the item page
		PopupWindow popup = popup();
		assertEquals("登录后才能获得返利，是否立即登录？|马上登录|不登录前往", texts(popup.getContentView(), R.id.pop_title, R.id.ok, R.id.cancel));
		popup.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(popup.isShowing());
		// next(null) expects an intent with no component: the view URL of the goods.
		assertEquals("https://item.taobao.example/item.htm?id=52001001", next(null).getDataString());

		// With a bound account, OK signs in. The next tap then opens the coupon URL and records a
		// footprint, which the footprints screen lists first.
		taobaoUser(BOUND);
		goodsView(0).performClick();
		popup().getContentView().findViewById(R.id.ok).performClick();
		Wait.until(() -> !Token.getToken(activity).equals(""));
		goodsView(5).performClick(); // 1006 has a coupon url
		assertEquals("https://uland.taobao.example/coupon?item=52001006", next(null).getDataString());
		HisBabyActivity footprints = Robolectric.buildActivity(HisBabyActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) footprints.findViewById(R.id.his_baby_list);
		Wait.until(() -> list.getAdapter() != null && "1006".equals(((HisBaby) list.getAdapter().getItem(0)).getId()));
	}

	@Test
	public void likeBoxAddsAndRemovesTheLikeOnlyWithToken() {
		start();
		CheckBox like = (CheckBox) goodsView(1).findViewById(R.id.is_like);
		like.performClick();
		assertEquals("添加到我的喜欢需要登录，是否立即登录？", texts(popup().getContentView(), R.id.pop_title));
		idle();
		// After idle() the box must still be unchecked, since no like was sent.
		assertFalse(like.isChecked());
		taobaoUser(null);
		popup().getContentView().findViewById(R.id.ok).performClick();
		assertTrue(next(LoginPhoneActivity.class).hasExtra("token"));
		assertFalse(((CheckBox) goodsView(1).findViewById(R.id.is_like)).isChecked());

		// Logs in and starts a new home screen. The box's first state is read rather than assumed;
		// each click must flip the box at once and then the server's favorites.
		login();
		start();
		like = (CheckBox) goodsView(1).findViewById(R.id.is_like);
		boolean was = like.isChecked();
		like.performClick();
		assertEquals(!was, like.isChecked());
		Wait.until(() -> liked("1002") != was);
		like.performClick();
		assertEquals(was, like.isChecked());
		Wait.until(() -> liked("1002") == was);
	}

	@Test
	public void titleBarButtonsAndTopButton() {
		start();
		// A new account's message tap goes to phone binding. With the bound account the first tap
		// only signs in, and later taps open messages.
		taobaoUser(null);
		activity.findViewById(R.id.message_tv).performClick();
		assertTrue(next(LoginPhoneActivity.class).getStringExtra("token").length() > 0);
		taobaoUser(BOUND);
		activity.findViewById(R.id.message_icon).performClick();
		Wait.until(() -> !Token.getToken(activity).equals(""));
		activity.findViewById(R.id.message_icon).performClick();
		assertStarted(MessageActivity.class);
		activity.findViewById(R.id.message_tv).performClick();
		assertStarted(MessageActivity.class);
		activity.findViewById(R.id.search_ly).performClick();
		assertStarted(SearchActivity.class, "temp", "0", "title", "");
		activity.findViewById(R.id.scan_img).performClick();
		assertStarted(MipcaCaptureActivity.class);
		activity.findViewById(R.id.scan_tv).performClick();
		assertStarted(MipcaCaptureActivity.class);

		View top = activity.findViewById(R.id.top_btn);
		// Scrolls to goods 12 so the grid is away from the top. Two downward drags show the top
		// button, and tapping it returns to position 0 and hides it again.
		goodsView(12);
		drag(grid, 0, 100); // the finger moves down twice: the top button shows
		drag(grid, 0, 100);
		idle();
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		idle();
		assertEquals(0, grid.getFirstVisiblePosition());
		assertEquals(View.GONE, top.getVisibility());
	}

	@Test
	public void homeWithoutServerShowsNetworkToastAndStays() throws Exception {
		// With the server unreachable, the screen must show five network toasts and stay open,
		// with no tabs and the grid still visible.
		Wait.withoutServer(() -> {
			activity = home();
			Wait.until(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			Wait.until(() -> ShadowToast.shownToastCount() == 5);
		});
		assertFalse(activity.isFinishing());
		assertEquals(0, ((RadioGroup) activity.findViewById(R.id.hot_radio)).getChildCount());
		assertTrue(activity.findViewById(R.id.home_return_grid).isShown());

		// Back with no ads: a pull brings the goods, and the ad pager has no slides.
		((HomeFragment) activity.getFragmentManager().findFragmentById(R.id.main_content))
				.onAccessComplete(true, "{\"success\":\"1\",\"msg\":\"ok\",\"data\":[]}", null, "ad");
		grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.home_return_grid);
		pull();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.adv_pager)).getAdapter().getCount());
	}

	/** Pulls the goods grid down from its top and waits until the reload is in. */
	private void pull() throws InterruptedException {
		// The old adapter is kept so the wait can tell when a reload has replaced it.
		HomeHighAdapter before = adapter();
		grid.setSelection(0);
		idle();
		PtrFrameLayout frame = (PtrFrameLayout) activity.findViewById(R.id.rotate_header_grid_view_frame);
		// The drag must start a refresh. frames() then waits for a new adapter, the refresh to end
		// and the content to be back at the top.
		drag(frame, 0, 300);
		assertTrue(frame.isRefreshing());
		frames(() -> adapter() != before && !frame.isRefreshing() && frame.getContentView().getTop() == 0);
	}

	private void start() {
		activity = home();
		grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.home_return_grid);
		// These three come from separate requests, so all three are awaited before a test goes on.
		Wait.until(() -> adapter() != null && ((ViewGroup) activity.findViewById(R.id.home_grid)).getChildCount() > 0
				&& texts(R.id.home_ly_price).length() > 0);
	}

	private MainActivity home() {
		started.add(Robolectric.buildActivity(MainActivity.class).setup());
		return started.get(started.size() - 1).get();
	}

	private void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// A finishing activity means the login reply arrived and the token is saved.
		Wait.until(login::isFinishing);
	}

	/** The Taobao account the sign-in stand-in signs in: a given one, or a new one for null. */
	private void taobaoUser(String id) {
		// The nanoTime suffix gives a new account on every call with null.
		System.setProperty("torvedex.taobao.userid", id != null ? id : "tb_home_" + System.nanoTime());
	}

	private HomeHighAdapter adapter() {
		return (HomeHighAdapter) grid.getOriginalAdapter();
	}

	private HomeHigh goods(int index) {
		return (HomeHigh) adapter().getItem(index);
	}

	/** Scrolls goods cell {@code index} into view; the header takes the grid's first row (two columns). */
	private View goodsView(int index) {
		// The header fills the grid's first row of two columns, so goods 0 is grid position 2.
		grid.setSelection(index + 2);
		idle();
		return grid.getChildAt(index + 2 - grid.getFirstVisiblePosition());
	}

	private void scrollToEnd() {
		grid.setSelection(grid.getCount() - 1);
		Wait.until(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		// After the last row is visible, an idle scroll state is reported to the grid's scroll
		// listener by hand, so its end-of-list paging runs.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void slides(ViewPager pager, String... urls) {
		for (int i = 0; i < urls.length; i++) {
			if (i > 0) {
				// A leftward drag of 80% of the width moves to the next slide without a fling.
				drag(pager, -pager.getWidth() * 0.8f, 0);
				idle();
			}
			assertEquals(i, pager.getCurrentItem());
			ImageView slide = null;
			for (int c = 0; c < pager.getChildCount(); c++) {
				// The shown slide is the child whose left edge is i widths in, for example 2 ×
				// width for the third slide.
				if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
					slide = (ImageView) pager.getChildAt(c);
				}
			}
			final ImageView shown = slide;
			Wait.until(() -> loaded(shown));
			shown.performClick();
			assertStarted(WebActivity.class, "url", urls[i]);
		}
	}

	/** A finger drag by (dx, dy) across the middle of the view, held still before it lifts (no fling). */
	private void drag(View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centres the drag on the view. With width 400 and dx -320 the finger starts at 360 and
		// ends at 40.
		float x = at[0] + (view.getWidth() - dx) / 2, y = at[1] + (view.getHeight() - dy) / 2;
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves 20 ms apart reach the end by 200 ms. The finger then rests until the final
		// move at 400 ms and lifts at 500 ms, so the velocity is near zero.
		for (int i = 1; i <= 10; i++) {
			touch(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		touch(down, down + 400, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(down, down + 500, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private void touch(long down, long time, int action, float x, float y) {
		// Meta state 0; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private boolean liked(String goodsId) {
		// A new favorites screen on each call, so each check reads the server's current list. An
		// empty list gives false.
		MyFavoriteActivity likes = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) likes.findViewById(R.id.favorite_list);
		Wait.until(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (goodsId.equals(((MyFavorite) list.getAdapter().getItem(i)).getGoodsid())) {
				return true;
			}
		}
		return false;
	}

	private long countdownEnd() {
		String[] body = new String[1];
		// Posts only a signature to the cards URL. The first card's time is its end in epoch
		// seconds.
		new NetAccess(activity).setParams(Collections.singletonMap("sign", Sign.getSign())).showDialog(false)
				.byPost(Urls.home_three, (ok, reply, error, flag) -> body[0] = reply);
		Wait.until(() -> body[0] != null);
		return JSON.parseObject(body[0]).getJSONArray("data").getJSONObject(0).getLongValue("time");
	}

	private int shownSeconds() {
		// Hours, minutes and seconds fields as total seconds: 01:02:03 gives 3723.
		return Integer.parseInt(texts(R.id.home_hour)) * 3600 + Integer.parseInt(texts(R.id.home_minute)) * 60
				+ Integer.parseInt(texts(R.id.home_second));
	}

	private Intent next(Class<?> screen) {
		// Waits until some intent is queued, then takes it off. A null screen expects an intent
		// with no component.
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen == null ? null : screen.getName(),
				intent.getComponent() == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	private void assertStarted(Class<?> screen, String... extras) {
		Intent intent = next(screen);
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	private PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static String texts(View root, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// Joins the texts with "|" between values only, so the expected strings have no
			// leading or trailing bar.
			out.append(out.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
		}
		return out.toString();
	}

	private String texts(int... ids) {
		return texts(activity.getWindow().getDecorView(), ids);
	}

	private ImageView image(int id) {
		return (ImageView) activity.findViewById(id);
	}

	private static boolean loaded(ImageView view) {
		// The image counts as loaded only once its drawable is a GlideDrawable.
		return view.getDrawable() instanceof GlideDrawable;
	}

	/**
	 * Like Wait.until, but moves the clock on frame by frame, and on for 1.6 s more: the pull-to-refresh
	 * header animates by re-posting itself until its time is up, which a paused looper's idle() never lets pass.
	 */
	private static void frames(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		// after counts only steps where done holds, so 100 of them, 1.6 s of clock in 16 ms steps,
		// must pass once it is true. Each step runs up to 100 queued tasks. The 15 s limit is wall
		// time.
		for (int after = 0; after < 100; after += done.getAsBoolean() ? 1 : 0) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			// Sleeps 2 ms when idle so replies from other threads can arrive.
			Thread.sleep(looper.isIdle() ? 2 : 0);
		}
	}

	private void idle() {
		// Runs every task already due without moving the clock, so delayed posts stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
