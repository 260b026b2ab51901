/*
 * One instance is built per request, usually through MQuery.request(). Callers chain setFlag,
 * setParams and showDialog, then byPost sends the params as the POST body through a single Volley
 * queue that all instances share. The response and error listeners both dismiss the dialog first
 * and then call onAccessComplete. They pass the flag back, so one listener can tell several
 * requests apart.
 */
package com.torvedex.www.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * One request to the app's server: a form-encoded POST sent by Volley. Its reply, or its error,
 * reaches the listener on the main thread with the flag the caller set. A progress dialog shows
 * while it runs unless showDialog(false) was called.
 */
public class NetAccess {
	/**
	 * Shared by all instances; queue(..) rebuilds it when it is asked from a different application
	 * context.
	 */
	private static RequestQueue queue;
	private static Context queueContext;

	private final Context context;
	private final RqData data = new RqData();
	/**
	 * Left empty unless setFlag is called, and handed back unchanged to the listener.
	 */
	private String flag = "";
	private boolean showDialog = true;

	public NetAccess(Context context) {
		this.context = context;
	}

	public NetAccess setParams(Map params) {
		data.postdata = params;
		return this;
	}

	public NetAccess setFlag(String flag) {
		this.flag = flag;
		return this;
	}

	public NetAccess showDialog(boolean showDialog) {
		this.showDialog = showDialog;
		return this;
	}

	public void byPost(String url, final NetAccessListener listener) {
		data.url = url;
		data.method = Request.Method.POST;
		// Shown before the request is queued, so it is on screen while the request runs; it is
		// null after showDialog(false), which dismiss(..) allows for.
		final ProgressDialog dialog = showDialog ? ProgressDialog.show(context, null, "加载中...") : null;
		StringRequest request = new StringRequest(data.method, data.url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismiss(dialog);
						listener.onAccessComplete(true, response, null, flag);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismiss(dialog);
						listener.onAccessComplete(false, null, error, flag);
					}
				}) {
			@SuppressWarnings("unchecked")
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Supplies the map given to setParams as the form fields of the POST body.
				return data.postdata;
			}
		};
		// The reply is not taken from Volley's cache, so a repeated request reaches the server
		// again.
		request.setShouldCache(false);
		queue(context).add(request);
	}

	private static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private static synchronized RequestQueue queue(Context context) {
		Context app = context.getApplicationContext();
		// The queue is built on the application context, so one queue serves every activity. It is
		// replaced only for a different application context, and the old queue is stopped first.
		if (queue == null || queueContext != app) {
			if (queue != null) {
				queue.stop();
			}
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return queue;
	}

	public interface NetAccessListener {
		void onAccessComplete(boolean success, String response, VolleyError error, String flag);
	}
}
