/*
 * Robolectric tests that drive the brand, brand detail, Taobao search, mall and order screens
 * against the server the app's Urls point at. setUp calls Wait.server before each test. The
 * helpers post straight to the API through NetAccess, sign in a new user and report orders.
 * Screens are built with Robolectric and polled through Wait.until until their replies are shown.
 * run gives each test its own prefix, so the accounts and order ids it makes differ from those of
 * other tests and runs. The expected texts are what the server returns for these requests.
 */
package com.torvedex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.trade.TradeService;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.torvedex.www.fragment.MallHotFragment;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.BrandActivity;
import com.torvedex.www.ui.BrandDetailActivity;
import com.torvedex.www.ui.MallReturnActivity;
import com.torvedex.www.ui.MyFavoriteActivity;
import com.torvedex.www.ui.WebActivity;
import com.torvedex.www.ui.WebFanliActivity;
import com.torvedex.www.ui.WebTaobaoActivity;
import com.torvedex.www.utils.SPUtils;
import com.torvedex.www.utils.Sign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrandMallTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own value.
	 */
	private final String run = "w5" + System.nanoTime();

	@Before
	public void setUp() {
		Wait.server();
	}

	/** Signs in a new Taobao account through the server (threelogin) and keeps its token. */
	private String freshUser() {
		String id = run + "u";
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("taobaoid", id);
		map.put("user_nick_name_taobao", id);
		map.put("taobao_avatar_hd", "a");
		map.put("sign", Sign.getSign("type2", "taobaoid" + id, "user_nick_name_taobao" + id, "taobao_avatar_hd" + "a"));
		// Reads data.token from the reply and stores it under "token", so screens built afterwards
		// send it. A reply without data throws here and fails the test.
		String token = JSON.parseObject(post(Urls.three_login, map)).getJSONObject("data").getString("token");
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), "token", token);
		return token;
	}

	/** Setup only: reports an order of the user as the app's trade flow does (updateOrder). */
	private void report(String token, String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("order_id", orderId);
		map.put("sign", Sign.getSign("token" + token, "order_id" + orderId));
		// Checks the raw body for the success flag, written as a quoted string.
		assertTrue(post(Urls.send_order, map).contains("\"success\":\"1\""));
	}

	private String post(String url, Map<String, String> map) {
		// A one-element array lets the callback lambda hand the body back to the test thread,
		// which waits for it to become non-null.
		final String[] body = new String[1];
		new NetAccess(RuntimeEnvironment.getApplication()).setParams(map).showDialog(false)
				.byPost(url, (success, object, error, flag) -> body[0] = object);
		Wait.until(() -> body[0] != null);
		return body[0];
	}

	private static Intent started(Activity activity, Class<?> screen) {
		final Intent[] intent = new Intent[1];
		// The assignment inside the condition keeps the intent that was found.
		// getNextStartedActivity removes it from the queue, so the next call sees the following
		// start.
		Wait.until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of that view in each row the adapter gives, joined by spaces. */
	private static String rows(AdapterView<?> list, int id) {
		StringBuilder s = new StringBuilder();
		// ListView counts footers in getCount, so they are left out: four brands plus the loading
		// footer give 5, and 4 rows are read. getView with a null view builds a fresh row, so rows
		// off the screen are read too.
		for (int i = 0; i < list.getCount() - ((list instanceof ListView) ? ((ListView) list).getFooterViewsCount() : 0); i++) {
			s.append(' ').append(text(list.getAdapter().getView(i, null, list), id));
		}
		return s.toString().trim();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at x = 100; only y changes, so every drag is vertical.
		MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void drag(View view, float from, float to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		// Eight even steps, e.g. 20 to 400 moves by 47.5 px each, so the pull view sees a gradual
		// drag and not a jump.
		for (int i = 1; i <= 8; i++) {
			touch(view, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8);
		}
		touch(view, MotionEvent.ACTION_UP, to);
	}

	/** Lets time pass and draws a frame, as the screen does while animations run. */
	private static void frame(Activity activity) {
		// Runs a second of posted main-thread work, then draws the whole window into a bitmap, so
		// steps that run while drawing reach their end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void scrollToEnd(ListView list) {
		// Jumps to the last row, waits until it is laid out, then reports the scroll as idle by
		// hand to the list's own listener.
		list.setSelection(list.getCount() - 1);
		Wait.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static BrandActivity brandScreen(Intent intent) {
		BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
		ListView list = (ListView) brand.findViewById(R.id.hot_brand_list);
		// The list counts as ready once it has an adapter and at least one laid-out row.
		Wait.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return brand;
	}

	// Narrower than the three category tabs, so the tab bar can scroll.
	@Test
	@Config(qualifiers = "w180dp")
	public void brandListFromHomeShortcutPagesRefreshesAndSwitchesCategory() {
		// The pull header's animations re-post themselves until their time is up: with frames a
		// second apart they end within a frame or two.
		ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
		// The home grid's second item must open BrandActivity, as started checks.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> main.findViewById(R.id.home_grid) != null
				&& ((GridView) main.findViewById(R.id.home_grid)).getChildCount() > 1);
		((GridView) main.findViewById(R.id.home_grid)).getChildAt(1).performClick();
		BrandActivity brand = brandScreen(started(main, BrandActivity.class));
		RadioGroup tabs = (RadioGroup) brand.findViewById(R.id.hot_radio);
		ListView list = (ListView) brand.findViewById(R.id.hot_brand_list);
		assertEquals(3, tabs.getChildCount());
		// Three category tabs; the first holds the four brands of page 1.
		assertEquals("服饰", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("素锦 衣橱日记 北纬服饰 棉麻小铺", rows(list, R.id.brand_name));
		assertEquals("最高返23%", text(list.getChildAt(0), R.id.brand_percent));
		assertEquals(1, list.getFooterViewsCount()); // a full page of 4: more may follow

		// A next page that fails is asked for again, and a stop while it is out asks for no other.
		Wait.withoutServer(() -> {
			// With the server out of reach, asking for page 2 ends in the network error toast.
			scrollToEnd(list);
			Wait.until(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		});
		scrollToEnd(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 7 = six brands plus the footer; a second request still running would have added more
		// rows.
		Wait.until(() -> list.getCount() == 7);
		assertEquals("素锦 衣橱日记 北纬服饰 棉麻小铺 城南制衣 简白", rows(list, R.id.brand_name));
		// Page 3 is empty: the footer goes, later stops ask for nothing, and a refresh adds it back.
		scrollToEnd(list);
		Wait.until(() -> list.getFooterViewsCount() == 0);
		// Any new request would show a loading dialog, so an unchanged dialog count shows none was
		// sent.
		int dialogs = ShadowDialog.getShownDialogs().size();
		scrollToEnd(list);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Six brands and no footer are left.
		assertEquals(6, list.getCount());

		list.setSelection(0);
		// Back at the top, so the drag works as a pull-to-refresh and not as a scroll.
		Wait.until(() -> !list.canScrollVertically(-1));
		drag(brand.findViewById(R.id.rotate_header_grid_view_frame), 20, 400);
		// The footer is back right after the drag, before the reply has come.
		assertEquals(1, list.getFooterViewsCount());
		// The refresh replaces the six rows with page 1's four rows, rather than adding to them.
		Wait.until(() -> list.getCount() - list.getFooterViewsCount() == 4);
		assertEquals("素锦 衣橱日记 北纬服饰 棉麻小铺", rows(list, R.id.brand_name));

		// The second tab loads its own category's brands.
		tabs.getChildAt(1).performClick();
		Wait.until(() -> rows(list, R.id.brand_name).equals("花见 水漾 青黛"));

		brand.findViewById(R.id.change_item).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.high_return_popgrid);
		assertEquals("服饰 美妆 食品", rows(grid, R.id.brand_grid_name));
		// Picking the third category in the popup closes the popup, loads that category and checks
		// the matching tab.
		grid.performItemClick(null, 2, 2);
		assertFalse(pop.isShowing());
		Wait.until(() -> rows(list, R.id.brand_name).equals("山野食记 麦香坊"));
		assertTrue(((RadioButton) tabs.getChildAt(2)).isChecked());
		HorizontalScrollView bar = (HorizontalScrollView) brand.findViewById(R.id.h_scrollview);
		frame(brand);
		// The bar is scrolled to its largest offset, the tabs' width minus the bar's width, so the
		// checked last tab is in view.
		assertEquals(tabs.getWidth() - bar.getWidth(), bar.getScrollX());
	}

	@Test
	public void brandTapOpensDetailWhoseGoodsLikeAndTradeAsOnHome() {
		// Signs in first, so liking goods and listing orders have a user.
		freshUser();
		BrandActivity brand = brandScreen(null);
		ListView list = (ListView) brand.findViewById(R.id.hot_brand_list);
		// Tapping the first brand passes its dp_id, type and image url to the detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = started(brand, BrandDetailActivity.class);
		assertEquals("1", intent.getStringExtra("dp_id"));
		assertEquals("1", intent.getStringExtra("type"));
		assertTrue(intent.getStringExtra("img").endsWith("/img/b1.png"));

		BrandDetailActivity detail = Robolectric.buildActivity(BrandDetailActivity.class, intent).setup().get();
		assertEquals("素锦", text(detail.getWindow().getDecorView(), R.id.title));
		assertEquals("素锦", text(detail.getWindow().getDecorView(), R.id.brand_name));
		assertEquals("最高返23%", text(detail.getWindow().getDecorView(), R.id.brand_percent));
		ImageView banner = (ImageView) detail.findViewById(R.id.brand_img);
		// Waits until Glide has put the loaded bitmap into the banner.
		Wait.until(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
		GridView goods = (GridView) detail.findViewById(R.id.brand_grid);
		Wait.until(() -> goods.getAdapter() != null && goods.getChildCount() > 1);
		assertEquals("法式碎花针织衫女 纯棉宽松卫衣女 复古港风阔腿裤女", rows(goods, R.id.title_tv));

		// A like shows a dialog while its request runs. Once the dialog closes, a new favorites
		// screen must list exactly that product.
		goods.getChildAt(0).findViewById(R.id.is_like).performClick();
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView likes = (ListView) Robolectric.buildActivity(MyFavoriteActivity.class).setup().get()
				.findViewById(R.id.favorite_list);
		Wait.until(() -> likes.getAdapter() != null);
		assertEquals("法式碎花针织衫女", rows(likes, R.id.title));

		// Prepares the trade SDK's test state with order 7700123, which the order tab must later
		// show.
		TradeService.setPaidOrdersForTest(7700123L);
		// Tapping the second product starts an intent whose data is that item's page.
		goods.getChildAt(1).performClick();
		assertEquals("https://item.taobao.example/item.htm?id=52001038",
				shadowOf(detail).getNextStartedActivity().getDataString());
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A new main screen's order tab lists the order, so the trade flow must have reported it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_order).performClick();
		Wait.until(() -> main.findViewById(R.id.order_list) != null
				&& ((ListView) main.findViewById(R.id.order_list)).getAdapter() != null);
		assertEquals("订单号：7700123", rows((ListView) main.findViewById(R.id.order_list), R.id.order_id));
	}

	/** The soft keyboard is attached to the focused box (Robolectric's InputMethodManager never is). */
	@Implements(InputMethodManager.class)
	public static class ActiveKeyboard extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	@Test
	@Config(shadows = ActiveKeyboard.class)
	public void taobaoReturnSendsKeywordsAndOpensWebPages() {
		// No user is signed in; the Taobao tab needs none.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_taobao).performClick();
		Wait.until(() -> main.findViewById(R.id.hot_search) != null
				&& ((GridView) main.findViewById(R.id.hot_search)).getChildCount() > 2);
		GridView hot = (GridView) main.findViewById(R.id.hot_search);
		assertEquals("连衣裙 T恤 面膜 口红 耳机 零食 四件套 充电宝", rows(hot, R.id.hot_search_name));
		// The third hot word opens WebTaobaoActivity with a search url.
		hot.performItemClick(hot.getChildAt(2), 2, 2);
		Intent intent = started(main, WebTaobaoActivity.class);
		assertEquals("https://s.taobao.example/search?q=%E9%9D%A2%E8%86%9C", intent.getStringExtra("url"));
		WebTaobaoActivity web = Robolectric.buildActivity(WebTaobaoActivity.class, intent).setup().get();
		// The web screen loads exactly the url it was given, and its back button finishes it.
		assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.back).performClick();
		assertTrue(web.isFinishing());

		// An empty box must only toast: no new dialog and no new screen.
		Dialog last = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.search).performClick();
		assertEquals("请输入您要搜索的商品标题", ShadowToast.getTextOfLatestToast());
		assertSame(last, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(main).getNextStartedActivity());

		EditText box = (EditText) main.findViewById(R.id.taobao_tv);
		box.setText("口红");
		// A typed word searches through the button too.
		main.findViewById(R.id.search).performClick();
		assertEquals("https://s.taobao.example/search?q=%E5%8F%A3%E7%BA%A2",
				started(main, WebTaobaoActivity.class).getStringExtra("url"));
		box.setText("耳机");
		box.requestFocus();
		// Enter in the focused box also searches. Both down and up are sent, as a real key press
		// would send them.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("https://s.taobao.example/search?q=%E8%80%B3%E6%9C%BA",
				started(main, WebTaobaoActivity.class).getStringExtra("url"));
		// Each search started exactly one page; nothing extra is queued.
		assertNull(shadowOf(main).getNextStartedActivity());

		View steps = main.findViewById(R.id.return_img);
		// The arrow shows the steps image and hides it again on the next tap.
		main.findViewById(R.id.jiantou_down).performClick();
		assertTrue(steps.isShown());
		main.findViewById(R.id.jiantou_down).performClick();
		assertFalse(steps.isShown());

		// The rebate details link opens WebFanliActivity, which loads its url the way WebActivity
		// does.
		main.findViewById(R.id.return_detail).performClick();
		intent = started(main, WebFanliActivity.class);
		WebFanliActivity fanli = Robolectric.buildActivity(WebFanliActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("url"), shadowOf((WebView) fanli.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void noOrdersShowEmptyViewWhoseButtonOpensMallTabsOfMalls() {
		// A new user has no orders, so the empty view shows instead of the list.
		freshUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_order).performClick();
		Wait.until(() -> main.findViewById(R.id.emty_order) != null && main.findViewById(R.id.emty_order).isShown());
		assertFalse(main.findViewById(R.id.have_order).isShown());
		// The empty view's button opens the mall screen.
		main.findViewById(R.id.go).performClick();

		MallReturnActivity mall = Robolectric.buildActivity(MallReturnActivity.class,
				started(main, MallReturnActivity.class)).setup().get();
		RadioGroup tabs = (RadioGroup) mall.findViewById(R.id.mall_radio);
		Wait.until(() -> mall.findViewById(R.id.mall_grid) != null
				&& ((GridView) mall.findViewById(R.id.mall_grid)).getChildCount() > 0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("旅行出游", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		// Mall names of the first tab.
		assertEquals("优选商城 好物百货 家电城 图书馆", rows((GridView) mall.findViewById(R.id.mall_grid), R.id.mall_name));
		((MallHotFragment) mall.getFragmentManager().findFragmentById(R.id.mall_container))
				.onAccessComplete(true, "<html>502 Bad Gateway</html>", null, "");
		// An HTML body passed in as a successful reply still ends in the network error toast.
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());

		// The second tab shows two malls. Tapping the second one opens WebActivity with its name
		// as title and its site as url.
		tabs.getChildAt(1).performClick();
		Wait.until(() -> rows((GridView) mall.findViewById(R.id.mall_grid), R.id.mall_name).equals("鞋履馆 箱包馆")
				&& ((GridView) mall.findViewById(R.id.mall_grid)).getChildCount() > 1);
		((GridView) mall.findViewById(R.id.mall_grid)).getChildAt(1).performClick();
		Intent intent = started(mall, WebActivity.class);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("箱包馆", text(web.getWindow().getDecorView(), R.id.title));
		assertEquals("https://mall6.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void ordersPullDownReloadsAndPullUpPages() {
		String token = freshUser();
		// 21 orders: one more than the page of 20 the list shows.
		for (int i = 1; i <= 21; i++) {
			report(token, run + "-" + i);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_order).performClick();
		Wait.until(() -> main.findViewById(R.id.order_list) != null
				&& ((ListView) main.findViewById(R.id.order_list)).getChildCount() > 0);
		ListView list = (ListView) main.findViewById(R.id.order_list);
		View pull = main.findViewById(R.id.refresh_view);
		assertEquals(20, list.getCount());
		// Newest first, so order 21 tops the list.
		assertEquals("订单号：" + run + "-21", text(list.getChildAt(0), R.id.order_id));

		report(token, run + "-22");
		// Pulling down from y 100 to 250 reloads. The newly reported order 22 moves to the top,
		// and the count stays at one page of 20.
		drag(pull, 100, 250);
		Wait.until(() -> text(list.getChildAt(0), R.id.order_id).equals("订单号：" + run + "-22"));
		assertEquals(20, list.getCount());
		// Lets a second of posted work run before the next gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		list.setSelection(list.getCount() - 1);
		Wait.until(() -> !list.canScrollVertically(1));
		// An upward drag at the bottom loads page 2. Of 22 orders, page 1 held 22 down to 3, so
		// page 2 adds 2 and 1, and index 21 is order 1.
		drag(pull, 300, 150);
		Wait.until(() -> list.getCount() == 22);
		assertEquals("订单号：" + run + "-1", text(list.getAdapter().getView(21, null, list), R.id.order_id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		list.setSelection(list.getCount() - 1);
		Wait.until(() -> !list.canScrollVertically(1));
		// A third pull finds nothing more: the all-loaded toast shows and the count stays at 22.
		drag(pull, 300, 150);
		Wait.until(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(22, list.getCount());
	}

	@Test
	public void ordersWithoutTokenToastTheServersReasonAndNoEmptyView() {
		// No freshUser call here, so no token is stored. The order tab shows the server's refusal
		// as a toast and keeps the empty view hidden.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_order).performClick();
		Wait.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.findViewById(R.id.emty_order).isShown());
	}
}
