/*
 * Robolectric tests for the goods list screens, run against a live server: the high-return grid,
 * search, categories, favorites, footprints and VIP levels. Each test builds activities with
 * Robolectric and uses loaded() to wait until a list's adapter holds an expected number of items.
 * It reads laid-out rows through row(), which scrolls a position into view and runs the main
 * looper first. Login state lives in the "token" preference: setUp empties it, and tests that need
 * a user put in a fresh token from newUser(). Server calls made outside the screens go through
 * post(), which signs the parameters and blocks until the reply arrives.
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
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.adapter.ClassifyOneAdapter;
import com.torvedex.www.adapter.ClassifyTwoAdapter;
import com.torvedex.www.adapter.HighReturnAdapter;
import com.torvedex.www.adapter.HisBabyAdapter;
import com.torvedex.www.adapter.MyFavoriteAdapter;
import com.torvedex.www.adapter.SearchGridAdapter;
import com.torvedex.www.adapter.SearchListAdapter;
import com.torvedex.www.adapter.VipLevelAdapter;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.ClassifyActivity;
import com.torvedex.www.ui.HighReturnActivity;
import com.torvedex.www.ui.HisBabyActivity;
import com.torvedex.www.ui.MyFavoriteActivity;
import com.torvedex.www.ui.SearchActivity;
import com.torvedex.www.ui.VipLevelActivity;
import com.torvedex.www.utils.SPUtils;
import com.torvedex.www.utils.Sign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Issue 6, jobs 1-6: the goods lists, the user's likes, footprints and VIP levels. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListsTest {
	/**
	 * Prefix of every trade page URL a goods tap opens; the goods id is appended, so trade()
	 * results are compared with ITEM plus that id.
	 */
	private static final String ITEM = "https://item.taobao.example/item.htm?id=";

	/**
	 * The server wait comes first so no activity sends a request before it can answer. The empty
	 * token then makes every test start logged out.
	 */
	@Before
	public void setUp() {
		Wait.server();
		setToken("");
	}

	/**
	 * Item "0" starts on the first of three tabs. The first page holds 20 goods, and selecting the
	 * last row loads the next page.
	 */
	@Test
	public void highReturnShowsTabsGoodsAndNextPage() {
		Activity a = highReturn("0");
		assertEquals("白菜馆 ", text(a, R.id.title));
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.high_radio);
		Wait.until(() -> tabs.getChildCount() == 3);
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
		AbsListView grid = (AbsListView) a.findViewById(R.id.high_grid);
		ListAdapter goods = loaded(grid, 20);
		assertTrue(goods instanceof HighReturnAdapter);
		assertEquals("法式碎花连衣裙女", title(goods, 0));
		grid.setSelection(19);
		// The count goes from 20 to 22, so the second page of this tab holds only two goods.
		Wait.until(() -> grid.getAdapter().getCount() == 22);
		assertEquals("复古港风针织衫女", title(grid.getAdapter(), 20));

		tabs.getChildAt(2).performClick();
		// Checking for a new adapter instance makes sure the count of 5 comes from the third tab's
		// own load, not from the adapter that was already shown.
		Wait.until(() -> grid.getAdapter() != goods && grid.getAdapter().getCount() == 5);
		assertEquals("轻薄防晒霜SPF50", title(grid.getAdapter(), 0));
	}

	@Test
	public void highReturnGoodsTapAndLikeBoxAsOnHome() {
		Activity a = highReturn("1");
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.high_radio);
		Wait.until(() -> tabs.getChildCount() == 3);
		assertEquals(tabs.getChildAt(1).getId(), tabs.getCheckedRadioButtonId());
		AbsListView grid = (AbsListView) a.findViewById(R.id.high_grid);
		assertEquals("轻薄夹克男", title(loaded(grid, 4), 0));

		// Without a token the like box opens the login popup instead of toggling, and closing the
		// popup must leave the box unchecked.
		CheckBox like = (CheckBox) row(grid, 0).findViewById(R.id.is_like);
		like.performClick();
		PopupWindow pop = popup("添加到我的喜欢需要登录，是否立即登录？");
		pop.getContentView().findViewById(R.id.close).performClick();
		assertFalse(pop.isShowing());
		assertFalse(((CheckBox) row(grid, 0).findViewById(R.id.is_like)).isChecked());
		// A logged-out row tap also asks for login, but cancel still goes on to the trade page of
		// that goods.
		row(grid, 0).performClick();
		pop = popup("登录后才能获得返利，是否立即登录？");
		pop.getContentView().findViewById(R.id.cancel).performClick();
		assertEquals(ITEM + "52002005", trade(a));

		// Each settle() waits for the like request's progress dialog to close, so the two likes
		// never overlap.
		setToken(newUser());
		for (int i = 0; i < 2; i++) {
			((CheckBox) row(grid, i).findViewById(R.id.is_like)).performClick();
			settle();
		}
		// A second click on row 1 removes its like, and the box unchecks at once, before any
		// reply.
		CheckBox unlike = (CheckBox) row(grid, 1).findViewById(R.id.is_like);
		unlike.performClick();
		assertFalse(unlike.isChecked());
		// With a token the tap shows no popup. settle() waits for the footprint request before the
		// trade intent is read.
		row(grid, 1).performClick();
		assertNull(shownPopup());
		settle();
		assertEquals(ITEM + "52002006", trade(a));
		// Favorites end with only row 0, because row 1's like was removed. Footprints hold only
		// row 1, the one row tapped while logged in.
		assertEquals("轻薄夹克男", title(loaded(start(MyFavoriteActivity.class), R.id.favorite_list, 1), 0));
		assertEquals("运动短裤男", title(loaded(start(HisBabyActivity.class), R.id.his_baby_list, 1), 0));
	}

	/**
	 * Opens search the way the home screen does, with temp "0" and an empty title.
	 */
	@Test
	public void searchListsKeywordInGridAndList() {
		Intent home = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("temp", "0").putExtra("title", "");
		Activity a = Robolectric.buildActivity(SearchActivity.class, home).setup().get();
		a.findViewById(R.id.search_btn).performClick();
		idle();
		// An empty keyword only shows a toast: no progress dialog appears, so no request was sent.
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) a.findViewById(R.id.search_et)).setText("耳机");
		a.findViewById(R.id.search_btn).performClick();
		AbsListView grid = (AbsListView) a.findViewById(R.id.search_grid);
		ListAdapter found = loaded(grid, 2);
		assertTrue(found instanceof SearchGridAdapter);
		// The first result is expected with two leading full-width spaces and a visible tmall
		// view; the second has neither.
		assertTmall(row(grid, 0), "　　蓝牙耳机无线降噪", true);
		assertTmall(row(grid, 1), "头戴式耳机", false);

		// The switch moves the same results into the list view with SearchListAdapter, hides the
		// grid and relabels the button.
		a.findViewById(R.id.search_switch).performClick();
		AbsListView list = (AbsListView) a.findViewById(R.id.search_list);
		assertTrue(list.getAdapter() instanceof SearchListAdapter);
		assertTrue(list.isShown());
		assertFalse(grid.isShown());
		assertEquals("大图", text(a, R.id.search_switch));
		assertTmall(row(list, 0), "　　蓝牙耳机无线降噪", true);
		assertTmall(row(list, 1), "头戴式耳机", false);
	}

	@Test
	public void classifyLoadsChildrenAndChildSearchesItsName() {
		Activity a = start(ClassifyActivity.class);
		AbsListView ones = (AbsListView) a.findViewById(R.id.classify_one);
		// Three top categories load, and the first starts checked with its four children shown.
		assertTrue(loaded(ones, 3) instanceof ClassifyOneAdapter);
		AbsListView twos = (AbsListView) a.findViewById(R.id.classify_two);
		ListAdapter first = loaded(twos, 4);
		assertTrue(first instanceof ClassifyTwoAdapter);
		assertEquals("连衣裙", text(row(twos, 0), R.id.classify_two_name));
		assertTrue(((CompoundButton) row(ones, 0).findViewById(R.id.classify_rb)).isChecked());

		// Checking the second category must uncheck the first and load its three children into a
		// new adapter.
		row(ones, 1).findViewById(R.id.classify_rb).performClick();
		Wait.until(() -> twos.getAdapter() != first && twos.getAdapter().getCount() == 3);
		assertFalse(((CompoundButton) row(ones, 0).findViewById(R.id.classify_rb)).isChecked());
		assertTrue(((CompoundButton) row(ones, 1).findViewById(R.id.classify_rb)).isChecked());
		assertEquals("耳机", text(row(twos, 0), R.id.classify_two_name));
		ListAdapter shown = twos.getAdapter();
		((ClassifyOneAdapter) ones.getAdapter()).onAccessComplete(true, "<html>502 Bad Gateway</html>", null, "");
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertSame(shown, twos.getAdapter());

		// A child tap opens SearchActivity with the child's name as the keyword, and that search
		// finds the same two goods as the earlier search.
		row(twos, 0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		assertEquals("耳机", text(search, R.id.search_et));
		assertEquals(2, loaded((AbsListView) search.findViewById(R.id.search_grid), 2).getCount());
	}

	@Test
	public void myFavoriteDeletesOnlyOnOkAndRowOpensTradePage() {
		// A fresh user likes both search results, one request at a time, so the favorites hold
		// exactly these two.
		setToken(newUser());
		Activity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("title", "耳机")).setup().get();
		AbsListView grid = (AbsListView) search.findViewById(R.id.search_grid);
		loaded(grid, 2);
		((CheckBox) row(grid, 0).findViewById(R.id.is_like)).performClick();
		settle();
		((CheckBox) row(grid, 1).findViewById(R.id.is_like)).performClick();
		settle();

		Activity a = start(MyFavoriteActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.favorite_list);
		ListAdapter likes = loaded(list, 2);
		assertTrue(likes instanceof MyFavoriteAdapter);
		// The newest like comes first: row 0 is the second result liked.
		assertEquals("头戴式耳机", text(row(list, 0), R.id.title));
		assertEquals("返10.40", text(row(list, 0), R.id.fan));
		// Cancel and close must each dismiss the delete popup without deleting. idle() lets any
		// posted work run before the count is checked.
		for (int button : new int[] { R.id.cancel, R.id.close }) {
			row(list, 0).findViewById(R.id.delete).performClick();
			PopupWindow pop = shownPopup();
			pop.getContentView().findViewById(button).performClick();
			assertFalse(pop.isShowing());
			idle();
			assertEquals(2, likes.getCount());
		}
		// Row 1's delete view is taken before OK, so it can be tapped while the first delete's
		// request is still pending.
		View second = row(list, 1).findViewById(R.id.delete);
		row(list, 0).findViewById(R.id.delete).performClick();
		shownPopup().getContentView().findViewById(R.id.ok).performClick();
		second.performClick(); // another row's delete tapped before the reply: it stays
		Wait.until(() -> likes.getCount() == 1);
		assertEquals("蓝牙耳机无线降噪", title(likes, 0));
		// The popup from the second delete tap is still showing after the reply; cancelling it
		// keeps the last like.
		shownPopup().getContentView().findViewById(R.id.cancel).performClick();

		// Tapping the remaining row opens its trade page and records a footprint, so the
		// footprints then list that goods first.
		row(list, 0).performClick();
		assertEquals(ITEM + "52005001", trade(a));
		settle();
		assertEquals(1, loaded(start(MyFavoriteActivity.class), R.id.favorite_list, 1).getCount());
		assertEquals("蓝牙耳机无线降噪", title(loaded(start(HisBabyActivity.class), R.id.his_baby_list, 1), 0));
	}

	@Test
	public void hisBabyShowsViewsAndRowTapRecordsAnother() {
		setToken(newUser());
		Activity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("title", "连衣裙")).setup().get();
		AbsListView grid = (AbsListView) search.findViewById(R.id.search_grid);
		// Six results; tapping rows 0 and 1 with a token records two footprints in that order.
		loaded(grid, 6);
		row(grid, 0).performClick();
		settle();
		row(grid, 1).performClick();
		settle();

		Activity a = start(HisBabyActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.his_baby_list);
		assertTrue(loaded(list, 2) instanceof HisBabyAdapter);
		// The newest footprint comes first: row 0 is the second goods tapped and row 1 the first.
		View last = row(list, 0), first = row(list, 1);
		assertEquals("气质通勤连衣裙女", text(last, R.id.title));
		// The store line is hidden for goods without a store and shown with its prefix for the
		// other.
		assertEquals(View.GONE, last.findViewById(R.id.store).getVisibility());
		assertEquals("法式碎花连衣裙女", text(first, R.id.title));
		assertEquals("来自：时尚女装店", text(first, R.id.store));
		assertTrue(first.findViewById(R.id.store).isShown());
		String since = text(first, R.id.start_time);
		// The first-view time must read as yyyy-MM-dd HH:mm:ss after its label.
		assertTrue(since.matches("首次查看:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(first, R.id.end_time).startsWith("最后查看:"));

		// Tapping the older footprint again moves it to the top, but its first-view time stays the
		// same.
		first.performClick();
		assertEquals(ITEM + "52001001", trade(a));
		settle();
		AbsListView again = (AbsListView) start(HisBabyActivity.class).findViewById(R.id.his_baby_list);
		loaded(again, 2);
		assertEquals("法式碎花连衣裙女", text(row(again, 0), R.id.title));
		assertEquals(since, text(row(again, 0), R.id.start_time));
	}

	@Test
	public void vipLevelChecksRowsBelowUsersLevel() {
		// Logs in the seeded phone account. Its level must show the check mark on the first two of
		// the four level rows only.
		JSONObject login = post(Urls.login, "phone", "13800000000", "password", "123456");
		setToken(login.getJSONObject("data").getString("token"));
		Activity a = start(VipLevelActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.vip_list);
		assertTrue(loaded(list, 4) instanceof VipLevelAdapter);
		String[] titles = { "普通会员", "白银会员", "黄金会员", "钻石会员" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], text(row(list, i), R.id.title));
			assertEquals(i < 2, row(list, i).findViewById(R.id.is_check).isShown());
		}
	}

	@Test
	public void userListsWithoutTokenAskForLogin() {
		// Each user list screen without a token must show the login toast. Resetting toasts first
		// makes the wait see this screen's toast, not an earlier one.
		for (Class<? extends Activity> screen : new Class[] { MyFavoriteActivity.class,
				HisBabyActivity.class, VipLevelActivity.class }) {
			ShadowToast.reset();
			start(screen);
			Wait.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/**
	 * Builds the intent the home screen uses for this screen. item picks the tab that starts
	 * checked: "0" checks the first tab and "1" the second.
	 */
	private Activity highReturn(String item) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighReturnActivity.class)
				.putExtra("title", "白菜馆 ").putExtra("type_one", "1").putExtra("type_two", "6")
				.putExtra("item", item);
		return Robolectric.buildActivity(HighReturnActivity.class, intent).setup().get();
	}

	private static Activity start(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Writes the preference the screens read their token from; an empty string means logged out.
	 */
	private static void setToken(String token) {
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), "token", token);
	}

	/** A new Taobao user made by the server's threelogin, so the likes and footprints are this test's own. */
	private static String newUser() {
		// Reads data.token from the reply; a reply without a data object makes getJSONObject
		// return null and this line throw.
		return post(Urls.three_login, "type", "2", "taobaoid", "w6a-" + UUID.randomUUID(),
				"user_nick_name_taobao", "w6a", "taobao_avatar_hd", "").getJSONObject("data").getString("token");
	}

	/**
	 * kv holds key, value pairs. Each pair becomes a request parameter and is also joined into one
	 * string for the signature: ("type", "2") gives "type2". The sign parameter is added last.
	 */
	private static JSONObject post(String url, String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		String[] parts = new String[kv.length / 2];
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
			parts[i / 2] = kv[i] + kv[i + 1];
		}
		map.put("sign", Sign.getSign(parts));
		// A one-element array lets the listener hand back the reply. String.valueOf makes a null
		// reply into the text "null", so the wait still ends.
		final String[] body = new String[1];
		new NetAccess(RuntimeEnvironment.getApplication()).setParams(map).showDialog(false)
				.byPost(url, new NetAccess.NetAccessListener() {
					@Override
					public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
						body[0] = String.valueOf(object);
					}
				});
		Wait.until(() -> body[0] != null);
		return JSONObject.parseObject(body[0]);
	}

	private static ListAdapter loaded(Activity a, int id, int count) {
		return loaded((AbsListView) a.findViewById(id), count);
	}

	private static ListAdapter loaded(AbsListView list, int count) {
		// Waits both for an adapter to be set and for its exact count, then returns that adapter.
		// Later identity checks compare against this instance.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list.getAdapter();
	}

	/** The laid-out row view of that position, scrolled into sight first. */
	private static View row(AbsListView list, int position) {
		// Scrolls only when the position is outside the visible range. The child index is relative
		// to the first visible row: position 5 with row 3 first visible is child 2.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String title(ListAdapter adapter, int position) {
		// Converts the item to JSON and back, so any adapter's item type yields its goods_title
		// field.
		return JSONObject.parseObject(JSONObject.toJSONString(adapter.getItem(position))).getString("goods_title");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertTmall(View row, String title, boolean tmall) {
		assertEquals(title, text(row, R.id.title));
		// isShown also needs every ancestor to be visible, so the check fails if the row itself is
		// hidden.
		assertEquals(tmall, row.findViewById(R.id.tmall).isShown());
	}

	private static PopupWindow shownPopup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns the latest popup only while it is showing, so an earlier popup that was
		// dismissed counts as none.
		return pop != null && pop.isShowing() ? pop : null;
	}

	private static PopupWindow popup(String title) {
		PopupWindow pop = shownPopup();
		assertEquals(title, text(pop.getContentView(), R.id.pop_title));
		return pop;
	}

	/** The url of the trade page that the tap opened. */
	private static String trade(Activity a) {
		// Takes the next started intent off the queue, so two trade() calls read two different
		// taps. The intent must be a VIEW intent, and its data string is the URL.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	/** Waits until the request behind the latest progress dialog has its reply. */
	private static void settle() {
		// Done once a dialog exists and is no longer showing.
		Wait.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !d.isShowing();
		});
	}

	private static void idle() {
		// Runs the main looper tasks due within the next 100 ms, such as posted layout and click
		// handling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
