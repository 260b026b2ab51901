/*
 * Drives the sign-in screens and the home screen against the server under Robolectric, checking
 * what lands in the stored token. Each test starts with an empty token and a new Taobao user id in
 * a system property, so the server sees that user for the first time. The three flows are password
 * sign-in, Taobao sign-in followed by phone binding with an SMS code read from the console, and
 * tapping goods so that paid orders appear in the order tab. Tests read the token through token()
 * and wait on toasts, started intents or finishing activities instead of sleeping.
 */
package com.torvedex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.trade.TradeService;
import com.torvedex.www.ui.LoginActivity;
import com.torvedex.www.ui.LoginPhoneActivity;
import com.torvedex.www.utils.SPUtils;
import com.torvedex.www.utils.Token;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginTradeTest {
	private Application app;

	@Before
	public void setUp() {
		Wait.server();
		app = RuntimeEnvironment.getApplication();
		// Clearing the token makes every test start signed out, so token() reads "" until a
		// sign-in stores one.
		SPUtils.setPrefString(app, "token", "");
		// a Taobao user the server has not seen yet
		System.setProperty("torvedex.taobao.userid", "tb_w6b_" + System.nanoTime());
	}

	private String token() {
		return Token.getToken(app);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void toast(String text) {
		// Only the latest toast is compared, so the wait passes as soon as a toast with exactly
		// this text is the most recent one.
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private LoginActivity signIn(String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// text is typed into them.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone, "13800000000");
		type(login, R.id.login_password, password);
		// Returns without waiting; callers decide whether to wait for a toast or for the activity
		// to finish.
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** The home message icon without a token: Taobao sign-in, threelogin, then the screen it opens. */
	private Intent taobaoSignIn(MainActivity main) {
		main.findViewById(R.id.message_icon).performClick();
		// A one-element array lets the lambda keep the intent it polled, because a captured local
		// can't be reassigned.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the loop saves the first
		// non-null one instead of asking a second time.
		Wait.until(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Asks for a code and reads it off the server's console, as the SMS stand-in prints it. */
	private String smsCode(Activity bind, String phone) {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Console output is captured with autoflush while the code is requested, and the finally
		// block puts the real stream back even if the toast wait fails.
		System.setOut(new PrintStream(printed, true));
		try {
			bind.findViewById(R.id.get_code).performClick();
			toast("验证码已发送");
		} finally {
			System.setOut(console);
		}
		Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(printed.toString());
		// On failure, the whole captured output becomes the assertion message.
		assertTrue(printed.toString(), m.find());
		return m.group(1);
	}

	@Test
	public void passwordSignInKeepsTokenAndWrongPasswordShowsServerMsg() {
		// After a wrong password the screen stays open and no token is stored.
		LoginActivity wrong = signIn("654321");
		toast("账号或密码错误");
		assertFalse(wrong.isFinishing());
		assertEquals("", token());

		LoginActivity right = signIn("123456");
		Wait.until(right::isFinishing);
		// A successful password sign-in stores a 32-character token.
		assertEquals(32, token().length());
	}

	@Test
	public void taobaoSignInBindsPhoneByCodeThenNextSignInKeepsTokenAtOnce() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = taobaoSignIn(main);
		assertEquals(LoginPhoneActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the token the server issued for the Taobao user; nothing is stored
		// until the phone is bound.
		String given = intent.getStringExtra("token");
		assertEquals("", token());

		LoginPhoneActivity bind = Robolectric.buildActivity(LoginPhoneActivity.class, intent).setup().get();
		// The nanoTime remainder is zero-padded to eight digits, giving an 11-digit number that
		// starts with 139; for example, 1234567 gives 13901234567.
		String phone = String.format("139%08d", System.nanoTime() % 100000000L);
		type(bind, R.id.bind_phone, phone);
		String code = smsCode(bind, phone);
		// Only the first digit changes, so the wrong code is still six digits long: a 9 becomes 0,
		// and any other digit becomes 9, so 123456 is sent as 923456.
		type(bind, R.id.bind_code, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
		bind.findViewById(R.id.bind_btn).performClick();
		toast("验证码错误");
		assertFalse(bind.isFinishing());
		assertEquals("", token());
		type(bind, R.id.bind_code, code);
		bind.findViewById(R.id.bind_btn).performClick();
		Wait.until(bind::isFinishing);
		// Binding stores exactly the token the Taobao sign-in handed over.
		assertEquals(given, token());

		// signed out, the same Taobao user signs in again: now bound, the token is kept at once
		SPUtils.setPrefString(app, "token", "");
		main.findViewById(R.id.message_icon).performClick();
		// This time no screen is opened. The test waits for a token to be stored directly and
		// checks that it differs from the first one.
		Wait.until(() -> !token().isEmpty());
		assertNotEquals(given, token());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void paidOrdersOfGoodsTapAreReportedAndListedInOrderTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The token from the Taobao intent is stored directly, which skips the bind screen.
		SPUtils.setPrefString(app, "token", taobaoSignIn(main).getStringExtra("token"));
		GridView goods = (GridView) main.findViewById(R.id.home_return_grid);
		Wait.until(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 20);
		// Scrolling to position 2 and waiting for the layout makes child 0 the item at adapter
		// position 2.
		goods.setSelection(2);
		Wait.until(() -> goods.getFirstVisiblePosition() == 2 && goods.getChildCount() > 0);
		View item = goods.getChildAt(0);
		String title = ((TextView) item.findViewById(R.id.title_tv)).getText().toString();

		item.performClick();
		// The first tap, made before any paid orders are set, only fires a VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		long paid = System.currentTimeMillis();
		// The two values later appear in the order list as order ids after the label. Basing them
		// on the current time keeps them distinct across runs.
		TradeService.setPaidOrdersForTest(paid, paid + 1);
		item.performClick();
		// The test waits until no dialog that was shown is still showing, which means the tap's
		// follow-up request has ended.
		Wait.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		main.findViewById(R.id.tab_order).performClick();
		Wait.until(() -> {
			ListView list = (ListView) main.findViewById(R.id.order_list);
			// The wait passes once every adapter row is laid out as a child, so the loop below
			// sees all the rows.
			return list != null && list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
		});
		ListView orders = (ListView) main.findViewById(R.id.order_list);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < orders.getChildCount(); i++) {
			View row = orders.getChildAt(i);
			ids.add(((TextView) row.findViewById(R.id.order_id)).getText().toString());
			// Each reported order carries the title of the tapped goods item.
			assertEquals(title, ((TextView) row.findViewById(R.id.order_title)).getText().toString());
		}
		assertEquals(2, orders.getChildCount());
		assertEquals(new HashSet<String>(Arrays.asList("订单号：" + paid, "订单号：" + (paid + 1))), ids);
	}
}
