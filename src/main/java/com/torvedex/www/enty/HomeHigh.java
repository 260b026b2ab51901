/*
 * Holds one goods record as eight strings; each stays null until set and is stored as given. Its
 * fields match HighReturn's except goods_cost_price, which it lacks.
 */
package com.torvedex.www.enty;

public class HomeHigh {
	/**
	 * id and fnuo_id are kept apart; nothing here ties them together.
	 */
	private String id;
	private String fnuo_id;
	private String goods_img;
	private String goods_title;
	/**
	 * goods_price is text; as a string "10" sorts before "9", so sorting by price needs parsing.
	 */
	private String goods_price;
	private String returnfb;
	/**
	 * is_mylike is a String, so a test on it compares text, not a boolean.
	 */
	private String is_mylike;
	private String highcommission_wap_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFnuo_id() {
		return fnuo_id;
	}

	public void setFnuo_id(String fnuo_id) {
		this.fnuo_id = fnuo_id;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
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

	public String getIs_mylike() {
		return is_mylike;
	}

	public void setIs_mylike(String is_mylike) {
		this.is_mylike = is_mylike;
	}

	public String getHighcommission_wap_url() {
		return highcommission_wap_url;
	}

	public void setHighcommission_wap_url(String highcommission_wap_url) {
		this.highcommission_wap_url = highcommission_wap_url;
	}
}
