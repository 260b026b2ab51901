/*
 * Loads the mall items for the type passed in the "arg" argument and shows them in a grid. The
 * request goes out from createView as soon as the view is inflated, and initData and initView do
 * nothing. The reply builds a new MallGridAdapter over the parsed data array.
 */
package com.torvedex.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.MallGridAdapter;
import com.torvedex.www.dao.BaseFragment;
import com.torvedex.www.enty.MallGrid;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;

import java.util.ArrayList;
import java.util.HashMap;

public class MallHotFragment extends BaseFragment implements
		NetAccess.NetAccessListener {

	private View view;
	private MQuery mq;
	private MallGridAdapter adapter;
	private ArrayList<MallGrid> list;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mall_item, container, false);

		mq = new MQuery(view);
		// The arguments must hold an "arg" string. Its value is sent as type and signed as "type"
		// plus the value, so type 3 gives "type3".
		getData(getArguments().getString("arg"));
		return view;
	}
	@Override
	public void initData() {

	}

	@Override
	public void initView() {

	}


	private void getData(String type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("sign", Sign.getSign("type" + type));
		mq.request().setParams(map).byPost(
				Urls.mall, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		// No flag is set, so every reply lands here. The reply is parsed after the success check.
		if (NetResult.isSuccess(getActivity(), success, response, error)) {
			JSONObject json = JSONObject.parseObject(response);
			JSONArray jsarr = json.getJSONArray("data");
			// The cast holds because fastjson's parseArray builds an ArrayList.
			list = (ArrayList<MallGrid>) JSON.parseArray(
					jsarr.toJSONString(), MallGrid.class);
			adapter = new MallGridAdapter(list, getActivity());
			mq.id(R.id.mall_grid).adapter(adapter);
		}
	}
}
