/*
 * Returns no view from createView and leaves initData and initView empty, so this fragment shows
 * nothing.
 */
package com.torvedex.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvedex.www.dao.BaseFragment;

public class TodayOneFragment extends BaseFragment {

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		
	}

}
