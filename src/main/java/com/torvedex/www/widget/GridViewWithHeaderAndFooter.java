/*
 * Adds only the two-argument constructor, so layouts can inflate the library's grid under this
 * package's name.
 */
package com.torvedex.www.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the library's grid with header and footer views.
 */
public class GridViewWithHeaderAndFooter extends
		in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
