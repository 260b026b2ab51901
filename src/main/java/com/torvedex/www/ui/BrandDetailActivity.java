/*
 * initData reads the brand's extras and fills the header views. initView sets the grid's scroll
 * listener and requests page 1 with flag "get". A "get" reply replaces the grid's list and an
 * "add" reply appends to it. Each reply sets more when the page held a full 20, which the scroll
 * listener needs before it asks for the next page. loading blocks a second request while one is
 * out.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.HighReturnAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.HighReturn;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import java.util.HashMap;
import java.util.List;

/**
 * One brand: its banner, name and percent (from the intent) over its goods (getgoods with dp_id
 * and type), 20 a page, the next page when the grid is scrolled to its end.
 */
public class BrandDetailActivity extends BaseActivity implements NetAccess.NetAccessListener {
	private MQuery mq;
	/**
	 * Extras sent unchanged with every goods request, both as params and inside the sign.
	 */
	private String dp_id, type;
	private GridView grid;
	private List<HighReturn> list;
	private HighReturnAdapter adapter;
	/**
	 * Page number sent as p; it only grows, and it is raised before each next-page request.
	 */
	private int page = 1;
	private boolean more = false, loading = false;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_brand_detail);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text(getIntent().getStringExtra("title"));
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mq.id(R.id.brand_img).image(getIntent().getStringExtra("img"));
		mq.id(R.id.brand_name).text(getIntent().getStringExtra("title"));
		mq.id(R.id.brand_percent).text(getIntent().getStringExtra("percent"));
		dp_id = getIntent().getStringExtra("dp_id");
		type = getIntent().getStringExtra("type");
	}

	@Override
	public void initView() {
		grid = (GridView) findViewById(R.id.brand_grid);
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires often, so more and loading limit the loads to one next-page
				// request at a time. totalItemCount > 0 skips the empty grid before the first page
				// arrives. For example, first 12 plus 8 visible reaches 20 of 20 rows and loads
				// page 2.
				if (more && !loading && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					page++;
					getData("add");
				}
			}
		});
		getData("get");
	}

	private void getData(String flag) {
		loading = true;
		String token = Token.getToken(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sort", "1");
		map.put("type", type);
		map.put("dp_id", dp_id);
		map.put("p", page + "");
		map.put("num", "20");
		map.put("token", token);
		// Each sign part joins a param name with the value sent, in the order the params were put;
		// changing any param means changing its part too.
		map.put("sign", Sign.getSign("sort1", "type" + type, "dp_id" + dp_id, "p" + page, "num20", "token" + token));
		mq.request().setFlag(flag).setParams(map).byPost(Urls.goods, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		// Cleared before the reply is checked, so a failed page does not stop a later scroll from
		// requesting again.
		loading = false;
		try {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
				// A page under 20 items is taken as the last one; for example, 13 items stops
				// further loads.
				more = jsarr.size() >= 20;
				if (flag.equals("get")) {
					list = JSON.parseArray(jsarr.toJSONString(), HighReturn.class);
					adapter = new HighReturnAdapter(list, this);
					grid.setAdapter(adapter);
				} else {
					list.addAll(JSON.parseArray(jsarr.toJSONString(), HighReturn.class));
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// Parse errors are only printed, and the grid keeps what it showed.
			e.printStackTrace();
		}
	}
}
