/*
 * Searches goods by keyword and shows the results in two forms. search posts the trimmed keyword
 * and the token to Urls.goods. onAccessComplete replaces list with the parsed reply and calls
 * show. The switch button flips is_grid and calls show again over the same list, without a new
 * request. show builds a fresh adapter every time, so list is replaced as a whole, never edited in
 * place.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.SearchGridAdapter;
import com.torvedex.www.adapter.SearchListAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.SearchList;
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
 * Keyword search over getgoods. Results show in a grid (SearchGridAdapter); the switch shows the
 * same list as rows (SearchListAdapter) and back. A non-empty "title" extra is searched at once.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {
	private MQuery mq;
	private EditText search_et;
	private GridView grid;
	private ListView listView;
	/**
	 * Starts empty, so switching before any reply shows an empty view.
	 */
	private List<SearchList> list = new ArrayList<SearchList>();
	/**
	 * true while the grid is shown.
	 */
	private boolean is_grid = true;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.back).clicked(this);
		mq.id(R.id.search_btn).clicked(this);
		mq.id(R.id.search_switch).clicked(this);
	}

	@Override
	public void initView() {
		search_et = (EditText) findViewById(R.id.search_et);
		grid = (GridView) findViewById(R.id.search_grid);
		listView = (ListView) findViewById(R.id.search_list);
		// A title from the caller fills the box and runs the search at once; this needs mq, which
		// initData has already built.
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			search_et.setText(title);
			search();
		}
	}

	private void search() {
		// Trimmed first, so a box holding only spaces counts as empty, shows the toast and sends
		// nothing.
		String keyword = search_et.getText().toString().trim();
		if (keyword.equals("")) {
			Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
			return;
		}
		String token = Token.getToken(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyword);
		map.put("token", token);
		// Sign sorts its parts, so their order in this call does not matter: "keyword…" sorts
		// before "token…" either way.
		map.put("sign", Sign.getSign("keyword" + keyword, "token" + token));
		mq.request().setParams(map).byPost(Urls.goods, this);
	}

	/**
	 * Gives the shown view a new adapter over the current list.
	 */
	private void show() {
		// Only one of the two views is visible at any time; the hidden one keeps its old adapter
		// until it is shown again.
		if (is_grid) {
			grid.setAdapter(new SearchGridAdapter(list, this));
			grid.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setAdapter(new SearchListAdapter(list, this));
			listView.setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_btn:
			search();
			break;
		case R.id.search_switch:
			// The label names the mode the next tap switches to: while the grid shows it offers
			// the list, and the reverse.
			is_grid = !is_grid;
			mq.id(R.id.search_switch).text(is_grid ? "列表" : "大图");
			show();
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
				// The new results appear in whichever mode is current. A reply without a data
				// array throws here, is only logged, and the old results stay.
				list = JSON.parseArray(jsarr.toJSONString(), SearchList.class);
				show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
