/*
 * Holds category_name and img. ClassifyTwoAdapter shows both in a cell and sends category_name as
 * the search title when the cell is tapped.
 */
package com.torvedex.www.enty;

public class ClassifyTwo {
	private String category_name;
	private String img;

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
