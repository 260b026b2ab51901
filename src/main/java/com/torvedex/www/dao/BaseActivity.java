/*
 * Runs the three hooks once per onCreate, after super.onCreate and in a fixed order, so initData
 * and initView can rely on the content set in createActivity.
 */
package com.torvedex.www.dao;

import android.app.Activity;
import android.os.Bundle;

/**
 * Every screen sets its content in createActivity, then reads its data and wires its views.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createActivity(savedInstanceState);
		initData();
		initView();
	}

	public abstract void createActivity(Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();
}
