/*
 * Every screen's onAccessComplete calls this before it reads a reply. It returns true only when
 * the response parses as a JSON object whose "success" equals "1". On false it has already shown a
 * toast, so callers only need to stop.
 */
package com.torvedex.www.network;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;

/**
 * Tells a good reply from a bad one: the reply's "success" must be "1". Otherwise the user sees
 * the reply's msg, or a network error when no reply came or the reply is not a JSON object.
 */
public class NetResult {
	public static boolean isSuccess(Context context, boolean success, String response,
			VolleyError error) {
		JSONObject json = null;
		if (success) {
			try {
				json = JSONObject.parseObject(response);
			} catch (RuntimeException e) {
				// an error page or other text that is not a JSON object
			}
		}
		if (json == null) {
			Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			return false;
		}
		if ("1".equals(json.getString("success"))) {
			return true;
		}
		Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
		return false;
	}
}
