/*
 * Always measures the grid at its full height so it can be nested without an inner scroll.
 */
package com.torvedex.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all of its rows, so it does not scroll inside a list header.
 */
public class NOScrollGridView extends GridView {

	public NOScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height this large lets every row be measured. The shift by 2 keeps the size
		// inside the bits a MeasureSpec allows, so it does not spill into the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
