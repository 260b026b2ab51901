/*
 * Runs the three hooks, in a fixed order, each time the platform asks for the fragment's view.
 * initData and initView run before the view is returned, so Fragment.getView still returns null
 * while they run.
 */
package com.torvedex.www.dao;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every fragment creates its view, then reads its data and wires its views; the created view is
 * the fragment's view.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		initData();
		initView();
		return view;
	}

	public abstract View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();
}
