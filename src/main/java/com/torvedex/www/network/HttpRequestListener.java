/*
 * Callback contract with three outcomes: failure message, unauthorized with a Context, and success
 * with an org.json object.
 */
package com.torvedex.www.network;

import android.content.Context;

import org.json.JSONObject;

public interface HttpRequestListener
{
	public void onFail(String message);
	public void onUnauthorized(Context context);
	public void onSuccess(JSONObject json);
}
