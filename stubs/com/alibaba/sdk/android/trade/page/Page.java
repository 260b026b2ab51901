package com.alibaba.sdk.android.trade.page;

import java.util.Map;

/** Stand-in for the Alibaba Baichuan SDK's trade page opened by url; only the url is kept. */
public class Page {

	private final String url;

	public Page(String url, Map<String, Object> exParams) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
