package com.alibaba.sdk.android.callback;

import android.content.Intent;

/**
 * Stand-in for the Alibaba Baichuan SDK's activity-result relay. The stand-in login answers at
 * once inside showLogin and the stand-in trade page is a plain ACTION_VIEW, so no SDK screen
 * ever waits for a result: there is nothing to deliver and this only returns.
 */
public final class CallbackContext {

	private CallbackContext() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
