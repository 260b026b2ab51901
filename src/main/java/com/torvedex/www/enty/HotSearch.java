/*
 * Holds one hot keyword, which HotSearchAdapter shows as it is.
 */
package com.torvedex.www.enty;

public class HotSearch {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
