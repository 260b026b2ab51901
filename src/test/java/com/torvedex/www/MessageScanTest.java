/*
 * Tests the message screens, the QR scan screen and a swipe-gesture screen under Robolectric. The
 * message tests sign in with the fixed password account, so the server returns lists. They follow
 * each started intent by building its target activity with next() and check the texts the server
 * supplied. The scan test feeds NV21 frames, one blank and one with a QR code, into the camera
 * preview callback of the capture activity and expects only the coded frame to open the web
 * screen. The swipe test sends down/up touch pairs and reads the toast each pair produces.
 */
package com.torvedex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvedex.www.ui.LoginActivity;
import com.torvedex.www.ui.MessageActivity;
import com.torvedex.www.ui.MipcaCaptureActivity;
import com.torvedex.www.ui.SysMsgDetailActivity;
import com.torvedex.www.ui.SystemMsgActivity;
import com.torvedex.www.ui.Test2Activity;
import com.torvedex.www.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageScanTest {

	@Before
	public void setUp() {
		Wait.server();
	}

	private static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText("13800000000");
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The test waits for sign-in to finish so the token is stored before any message screen
		// makes a request.
		Wait.until(login::isFinishing);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call removes the intent it returns, so it sees the next start not yet seen; the
		// class-name assertion fails early if a different screen opened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens a message type's list and returns it once its rows are laid out. */
	private static ListView openType(MessageActivity m, int row, String title, int count) {
		m.findViewById(row).performClick();
		SystemMsgActivity s = next(m, SystemMsgActivity.class);
		assertEquals(title, text(s, R.id.title));
		ListView list = (ListView) s.findViewById(R.id.sys_msg_list);
		// The wait passes only once the laid-out row count equals count exactly.
		Wait.until(() -> list.getChildCount() == count);
		return list;
	}

	private static String rowTitle(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.msg_title)).getText().toString();
	}

	@Test
	public void messageTypesOpenTheirListsAndAMessageItsDetail() {
		login();
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView rebate = openType(m, R.id.return_msg, "返利消息", 1);
		assertEquals("返利到账", rowTitle(rebate, 0));
		ListView system = openType(m, R.id.system_msg, "系统消息", 2);
		assertEquals(Arrays.asList("欢迎使用", "系统升级通知"), Arrays.asList(rowTitle(system, 0), rowTitle(system, 1)));
		assertEquals("2024-06-08 09:30",
				((TextView) system.getChildAt(1).findViewById(R.id.msg_time)).getText().toString());

		system.getChildAt(1).performClick();
		// The list's context is the SystemMsgActivity built for the system type, which is the
		// activity that started the detail screen.
		Activity s = (Activity) system.getContext();
		SysMsgDetailActivity d = next(s, SysMsgDetailActivity.class);
		assertEquals("系统升级通知", text(d, R.id.title));
		assertEquals("6月10日凌晨2点至4点系统维护，期间暂停返利查询。", text(d, R.id.detail));
		// Back is pressed from the innermost screen outward, and each screen must finish itself.
		for (Activity a : new Activity[] {d, s, m}) {
			a.findViewById(R.id.back).performClick();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void messagesWithoutTokenShowTheServersRefusal() {
		// With no login() call, no token is stored, because Robolectric gives each test a fresh
		// application.
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
		m.findViewById(R.id.system_msg).performClick();
		SystemMsgActivity s = next(m, SystemMsgActivity.class);
		Wait.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the list never gets an adapter.
		assertNull(((ListView) s.findViewById(R.id.sys_msg_list)).getAdapter());
	}

	@Test
	public void scanPreviewDecodesQrFrameAndOpensWeb() throws Exception {
		MipcaCaptureActivity a = Robolectric.buildActivity(MipcaCaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The fake holder never reports the surface on its own, so its callbacks are called by
		// hand to make the activity open the camera and start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reflection reads the activity's private camera field so that its shadow can be driven.
		Field f = MipcaCaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(a);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(holder, shadowOf(camera).getPreviewDisplay());

		// A blank frame decodes to nothing: no screen starts and the preview keeps running.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(shadowOf(camera).isPreviewing());

		String url = "https://shop.example/scan?id=42";
		shadowOf(camera).invokePreviewCallback(frame(url));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		// After a successful decode, the activity finishes and the camera is released.
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
	}

	/** A 640x480 NV21 preview frame: white, with the QR code of text in its middle when text is given. */
	private static byte[] frame(String text) throws Exception {
		int w = 640, h = 480;
		// NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
		// so 640x480 needs 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma. The luma plane is then set to 255 so the frame is white.
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (qr.get(x, y)) {
						// Dark modules get luma 0, written only into the luma plane. The offsets
						// centre the 300x300 code: (640-300)/2 = 170 and (480-300)/2 = 90.
						nv21[(y + 90) * w + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void swipesPast50pxToastTheirDirection() {
		Test2Activity a = Robolectric.buildActivity(Test2Activity.class).setup().get();
		// The deltas are up (0,-60), down (10,51), left (-60,10) and right (60,-10). When both
		// axes pass 50px, as in (200,-100), up is expected. At (50,50) neither axis passes 50, so
		// no toast is expected.
		assertEquals("向上滑", swipe(a, 200, 300, 200, 240));
		assertEquals("向下滑", swipe(a, 200, 100, 210, 151));
		assertEquals("向左滑", swipe(a, 200, 200, 140, 210));
		assertEquals("向右滑", swipe(a, 100, 200, 160, 190));
		assertEquals("向上滑", swipe(a, 100, 300, 300, 200));
		assertNull(swipe(a, 200, 200, 250, 250));
	}

	private static String swipe(Activity a, float x1, float y1, float x2, float y2) {
		// Resetting first means a gesture that shows no toast returns null instead of the previous
		// swipe's text.
		ShadowToast.reset();
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up event is stamped 100 ms later.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		return ShadowToast.getTextOfLatestToast();
	}
}
