/*
 * Shows the user's orders of o_type 2 in a list with pull-to-refresh and load-more, plus a button
 * that opens MallReturnActivity. initView's first getData uses the MQuery that initData creates,
 * so initData must run first. getData asks for page 1 under flag "get" and either replaces the
 * list or switches to the empty-order view. addData asks for the next page under flag "add" and
 * appends it. Both requests carry the stored token and are signed from name-plus-value strings.
 */
package com.torvedex.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.MyTaobaoOrderAdapter;
import com.torvedex.www.dao.BaseFragment;
import com.torvedex.www.enty.MyTaobaoOrder;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.refresh.PullToRefreshLayout;
import com.torvedex.www.ui.MallReturnActivity;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import java.util.HashMap;
import java.util.List;

public class MallOrderFragment extends BaseFragment implements
		NetAccess.NetAccessListener, PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	private View view;

	private MQuery mq;

	private PullToRefreshLayout pullToRefreshLayout;

	private int page = 1;

	private MyTaobaoOrderAdapter adapter;

	private List<MyTaobaoOrder> list;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mall_order, container, false);

		return view;
	}

	@Override
	public void initData() {
		mq = new MQuery(view);
		// have_order is shown up front, and the first "get" reply decides between it and
		// emty_order.
		mq.id(R.id.have_order).visibility(View.VISIBLE);
		mq.id(R.id.go).clicked(this);

	}

	@Override
	public void initView() {
		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		getData();
	}

	/**
	 * Resets paging to 1. The token is read twice, once as a parameter and once inside its "token"
	 * plus value signature string.
	 */
	private void getData() {
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(getActivity()));
		map.put("o_type", "2");
		map.put("sign", Sign.getSign("o_type2",
				"token" + Token.getToken(getActivity())));
		mq.request().setParams(map).setFlag("get")
				.byPost(Urls.get_order, this);
	}

	private void addData() {
		// Incremented before the request, so the first load-more asks for p=2. A failed or empty
		// page lowers it again.
		page++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(getActivity()));
		map.put("o_type", "2");
		map.put("p", page + "");
		map.put("sign", Sign.getSign("o_type2",
				"token" + Token.getToken(getActivity()), "p" + page));
		mq.request().setParams(map).setFlag("add")
				.byPost(Urls.get_order, this);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		addData();
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			if (flag.equals("get")) {
				// Called before the success check, so the pull header closes even when the request
				// fails.
				pullToRefreshLayout.refreshFinish(0);
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
					// An empty first page hides the order list and shows the empty-order view, and
					// list and adapter are left as they were.
					if (jsarr.size() == 0) {
						mq.id(R.id.emty_order).visibility(View.VISIBLE);
						mq.id(R.id.have_order).visibility(View.GONE);
					} else {
						list = JSON.parseArray(
								jsarr.toJSONString(),
								MyTaobaoOrder.class);
						adapter = new MyTaobaoOrderAdapter(list,
								getActivity());
						mq.id(R.id.order_list).adapter(adapter);
						mq.id(R.id.emty_order).visibility(View.GONE);
						mq.id(R.id.have_order).visibility(View.VISIBLE);
					}
				}
			}
			if (flag.equals("add")) {
				// Like the refresh branch, this closes the load-more footer whether or not the
				// request succeeded.
				pullToRefreshLayout.loadmoreFinish(0);
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
					if (jsarr.size() == 0) {
						page--;
						// An empty next page is taken as the end, and the toast tells the user
						// everything is loaded.
						Toast.makeText(getActivity(), "已加载全部数据",
								Toast.LENGTH_SHORT).show();
					} else {
						// Appends to the same list the adapter holds, so notifyDataSetChanged is
						// enough to show the new orders.
						list.addAll(JSON.parseArray(
								jsarr.toJSONString(),
								MyTaobaoOrder.class));
						adapter.notifyDataSetChanged();
					}
				} else {
					page--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go:
			Intent intent = new Intent(getActivity(),
					MallReturnActivity.class);
			startActivity(intent);
			break;
		}
	}

}
