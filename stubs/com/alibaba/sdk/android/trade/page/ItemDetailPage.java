package com.alibaba.sdk.android.trade.page;

import java.util.Map;

/**
 * Stand-in for the Alibaba Baichuan SDK's item detail page: a Page whose url is built from the
 * item id on a placeholder host.
 */
public class ItemDetailPage extends Page {

	public ItemDetailPage(String itemId, Map<String, String> exParams) {
		super("https://item.taobao.example/item.htm?id=" + itemId, null);
	}
}
