/*
 * Holds one order row as six strings, all of which MyTaobaoOrderAdapter shows; each stays null
 * until set and is stored as given.
 */
package com.torvedex.www.enty;

public class MyTaobaoOrder {
	private String order_id;
	private String goods_title;
	/**
	 * goods_price stays text; the adapter only puts ¥ in front of it.
	 */
	private String goods_price;
	private String returnfb;
	/**
	 * status and time are displayed verbatim, so their wording and format come entirely from
	 * whatever fills them.
	 */
	private String status;
	private String time;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getReturnfb() {
		return returnfb;
	}

	public void setReturnfb(String returnfb) {
		this.returnfb = returnfb;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
