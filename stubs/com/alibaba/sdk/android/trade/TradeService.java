package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.Page;
import com.taobao.tae.sdk.model.TaokeParams;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Alibaba Baichuan SDK's trade service: show() opens the page's url with an
 * ACTION_VIEW intent from the given activity, then answers unpaid (onFailure(1, "未支付")).
 * Only a test can make it answer paid, through setPaidOrdersForTest (used by the next show()).
 */
public class TradeService {

	private static List<Long> paidOrders;

	/** For tests only: the next show() reports these order ids as paid, once. */
	public static synchronized void setPaidOrdersForTest(Long... ids) {
		paidOrders = Arrays.asList(ids);
	}

	private static synchronized List<Long> takePaidOrders() {
		List<Long> ids = paidOrders;
		paidOrders = null;
		return ids;
	}

	/**
	 * taokeParams and extra are ignored here, whereas the SDK uses the Taoke pid to credit the
	 * opened item.
	 */
	public void show(Page page, TaokeParams taokeParams, Activity activity, Map<String, String> extra,
			TradeProcessCallback callback) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
		} catch (ActivityNotFoundException e) {
			// no browser here: the order simply stays unpaid
		}
		List<Long> ids = takePaidOrders();
		if (ids == null) {
			callback.onFailure(1, "未支付");
		} else {
			TradeResult result = new TradeResult();
			result.paySuccessOrders = ids;
			callback.onPaySuccess(result);
		}
	}
}
