/*
 * Plain holder for one VIP level's title and two image strings, set and read through its getters
 * and setters, with no logic of its own.
 */
package com.torvedex.www.enty;

public class VipLevel {
	private String title;
	private String img;
	private String vip_img;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVip_img() {
		return vip_img;
	}

	public void setVip_img(String vip_img) {
		this.vip_img = vip_img;
	}
}
