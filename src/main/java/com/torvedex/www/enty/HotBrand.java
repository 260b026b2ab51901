/*
 * Holds a brand row as four strings. HotBrandAdapter shows banner, name and returnbili, and
 * appends % to returnbili, so "12" reads as 最高返12%.
 */
package com.torvedex.www.enty;

public class HotBrand {
	private String dp_id;
	private String name;
	private String banner;
	private String returnbili;

	public String getDp_id() {
		return dp_id;
	}

	public void setDp_id(String dp_id) {
		this.dp_id = dp_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getReturnbili() {
		return returnbili;
	}

	public void setReturnbili(String returnbili) {
		this.returnbili = returnbili;
	}
}
