package com.alibaba.sdk.android;

import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.TradeService;

/**
 * Stand-in for the Alibaba Baichuan SDK's entry point: hands out the two local stand-in services
 * (LoginService, TradeService), one shared instance each; any other class gives null.
 */
public final class AlibabaSDK {

	private static final LoginService LOGIN = new LoginService();
	private static final TradeService TRADE = new TradeService();

	private AlibabaSDK() {
	}

	public static <T> T getService(Class<T> type) {
		if (type == LoginService.class) {
			return type.cast(LOGIN);
		}
		if (type == TradeService.class) {
			return type.cast(TRADE);
		}
		return null;
	}
}
