/*
 * Three request flags share onAccessComplete. The "classify" reply builds one RadioButton per
 * category and checks the tab named by the "item" extra, which fires the checked-change listener.
 * That listener stores the tab's cid and calls getData, which starts over at page 1 with flag
 * "get". Scrolling to the grid's end calls addData, which asks for the next page with flag "add".
 * cids and tabs are filled side by side, so index i of one matches index i of the other.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Category tabs (getCates type = type_two) over goods of getgoods (type = type_one, cid = the
 * selected tab), 20 a page; the next page loads when the grid is scrolled to its end.
 */
public class HighReturnActivity extends BaseActivity implements NetAccess.NetAccessListener {
	private MQuery mq;
	private String type_one, type_two;
	private RadioGroup group;
	private GridView grid;
	/**
	 * Category ids in tab order; the same index in tabs holds that category's button.
	 */
	private List<String> cids = new ArrayList<String>();
	private List<RadioButton> tabs = new ArrayList<RadioButton>();
	private List<HighReturn> list;
	private HighReturnAdapter adapter;
	/**
	 * Category of the checked tab, sent as cid with every goods request; it is null until the
	 * first tab is checked.
	 */
	private String cid;
	private int page = 1;
	/**
	 * more is false after a page under 20; loading is true while a request is out.
	 */
	private boolean more = false, loading = false;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_high_return);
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
		type_one = getIntent().getStringExtra("type_one");
		type_two = getIntent().getStringExtra("type_two");
	}

	@Override
	public void initView() {
		group = (RadioGroup) findViewById(R.id.high_radio);
		grid = (GridView) findViewById(R.id.high_grid);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Walks every tab in one pass, so the checked one turns red and all others go back
				// to the title colour.
				for (int i = 0; i < tabs.size(); i++) {
					RadioButton rb = tabs.get(i);
					if (rb.getId() == checkedId) {
						rb.setTextColor(getResources().getColor(R.color.red));
						// Switching tabs restarts from page 1 for the new cid through getData.
						cid = cids.get(i);
						getData();
					} else {
						rb.setTextColor(getResources().getColor(R.color.title_color));
					}
				}
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// End-of-list test: for example, first visible 10 plus 10 visible reaches 20 of 20
				// rows and asks for the next page, but only while more is set and no request is
				// out.
				if (more && !loading && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					addData();
				}
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type_two);
		map.put("sign", Sign.getSign("type" + type_two));
		mq.request().setFlag("classify").setParams(map).byPost(Urls.classify, this);
	}

	private void getData() {
		// Resetting more stops a next-page load for the old tab while the new tab's first page is
		// out.
		page = 1;
		more = false;
		post("get");
	}

	private void addData() {
		// page is raised before posting, so the reply brings the 20 items after those already
		// shown.
		page++;
		post("add");
	}

	private void post(String flag) {
		loading = true;
		String token = Token.getToken(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sort", "1");
		map.put("type", type_one);
		map.put("p", page + "");
		map.put("num", "20");
		map.put("cid", cid);
		map.put("token", token);
		// Sign parts follow the params in order, each a name then its value, for example p1 and
		// cid followed by the tab's id.
		map.put("sign", Sign.getSign("sort1", "type" + type_one, "p" + page, "num20", "cid" + cid, "token" + token));
		mq.request().setFlag(flag).setParams(map).byPost(Urls.goods, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		// Cleared for every reply, including classify and failed ones, so a failure never blocks
		// later scroll loads.
		loading = false;
		try {
			if (!NetResult.isSuccess(this, success, response, error)) {
				return;
			}
			JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
			if (flag.equals("classify")) {
				for (int i = 0; i < jsarr.size(); i++) {
					JSONObject value = jsarr.getJSONObject(i);
					RadioButton rb = new RadioButton(this);
					rb.setButtonDrawable(android.R.color.transparent);
					rb.setPadding(25, 0, 25, 0);
					rb.setText(value.getString("category_name"));
					rb.setTextColor(getResources().getColor(R.color.title_color));
					// A generated id makes each tab distinct, so the listener can match checkedId
					// against it.
					rb.setId(View.generateViewId());
					cids.add(value.getString("id"));
					tabs.add(rb);
					group.addView(rb);
				}
				// The extra gives the index of the tab to open; for example, "2" checks the third
				// category. check(..) fires the listener, which loads that category's goods.
				int item = Integer.parseInt(getIntent().getStringExtra("item"));
				group.check(tabs.get(item).getId());
			}
			if (flag.equals("get")) {
				// A full page of 20 allows another request; fewer ends paging.
				more = jsarr.size() >= 20;
				list = JSON.parseArray(jsarr.toJSONString(), HighReturn.class);
				adapter = new HighReturnAdapter(list, this);
				grid.setAdapter(adapter);
			}
			if (flag.equals("add")) {
				more = jsarr.size() >= 20;
				// Adds the page to list and tells the adapter its data changed.
				list.addAll(JSON.parseArray(jsarr.toJSONString(), HighReturn.class));
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
