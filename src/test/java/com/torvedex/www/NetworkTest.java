/*
 * Sends requests through NetAccess and checks how its listener and NetResult.isSuccess report a
 * signed request, an altered one and an unreachable host. post() clears the shared reply map,
 * records the flag and both results from the callback, and waits until "ok" is present, so each
 * test reads only the latest call's outcome.
 */
package com.torvedex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.SysMsgDetailActivity;
import com.torvedex.www.utils.Sign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private Activity activity;
	/**
	 * The map is filled by the listener callback and cleared at the start of each post().
	 */
	private final Map<String, Object> reply = new HashMap<String, Object>();

	@Before
	public void setUp() {
		Wait.server();
		activity = Robolectric.buildActivity(SysMsgDetailActivity.class).setup().get();
	}

	private void post(String url, Map<String, String> params) {
		reply.clear();
		// The flag set here is passed back to the listener unchanged, and showDialog(false) keeps
		// any dialog from opening during the request.
		new NetAccess(activity).setParams(params).setFlag("probe").showDialog(false)
				.byPost(url, new NetAccess.NetAccessListener() {
					@Override
					public void onAccessComplete(boolean success, String object,
							VolleyError error, String flag) {
						reply.put("flag", flag);
						reply.put("ok", NetResult.isSuccess(activity, success, object, error));
						reply.put("success", success);
					}
				});
		Wait.until(() -> reply.containsKey("ok"));
	}

	@Test
	public void serverAcceptsSignedRequestAndRefusesChangedOne() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "3");
		// The sign is computed over "type3", which matches the params. Changing type to 4 below
		// while keeping this sign makes the server refuse the request.
		map.put("sign", Sign.getSign("type3"));
		post(Urls.classify, map);
		assertEquals("probe", reply.get("flag"));
		assertTrue((Boolean) reply.get("ok"));

		map.put("type", "4");
		post(Urls.classify, map);
		// The transport reports success, but isSuccess returns false and toasts the server's
		// message.
		assertTrue((Boolean) reply.get("success"));
		assertFalse((Boolean) reply.get("ok"));
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedConnectionReachesListenerWithToast() throws Exception {
		int port;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so the request can't connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("sign", Sign.getSign());
		post("http://127.0.0.1:" + port + "/getSlides", map);
		// A connection failure makes both results false and shows the network-failure toast.
		assertFalse((Boolean) reply.get("success"));
		assertFalse((Boolean) reply.get("ok"));
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
