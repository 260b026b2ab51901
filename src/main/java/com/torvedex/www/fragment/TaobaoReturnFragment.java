/*
 * Runs a hot-keyword and rebate-link search screen. initView posts to the hot-search endpoint, and
 * the reply fills the hot_search list, whose item clicks feed search(). Typed keywords reach
 * search() from the search button or the Enter key; it posts token, keyword and sign, and the
 * reply's data string opens WebTaobaoActivity. Both requests return to onAccessComplete, where
 * their flag ("hot" or "search") picks the branch. getData and search use mq, which initData sets,
 * so initData must run before them.
 */
package com.torvedex.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.HotSearchAdapter;
import com.torvedex.www.dao.BaseFragment;
import com.torvedex.www.enty.HotSearch;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.WebFanliActivity;
import com.torvedex.www.ui.WebTaobaoActivity;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing both listeners lets the fragment itself take the button clicks and both network
 * replies.
 */
public class TaobaoReturnFragment extends BaseFragment implements View.OnClickListener,
		NetAccess.NetAccessListener {

	private View view;
	/**
	 * Starts collapsed; each click on the arrow flips it, so the panel's state follows the click
	 * count.
	 */
	private boolean isExpand = false;
	private MQuery mq;
	private EditText keyword;
	/**
	 * Set only by the "hot" reply, which is also the only place the hot_search adapter is set, so
	 * item clicks cannot index it before that reply.
	 */
	private List<HotSearch> list;
	private HotSearchAdapter adapter;

	@Override
	public View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_taobao_return, container,
				false);
		return view;
	}

	@Override
	public void initData() {
		// Built on the view inflated in createView, so createView must have run before initData.
		mq = new MQuery(view);
		mq.id(R.id.jiantou_down).clicked(this);
		mq.id(R.id.return_detail).clicked(this);
		mq.id(R.id.search).clicked(this);
		keyword = (EditText) view.findViewById(R.id.taobao_tv);
		keyword.setOnKeyListener(onKey);
		mq.id(R.id.hot_search).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list that backs the adapter, so the tapped row's
				// name becomes the search keyword.
				search(list.get(position).getName());
			}
		});
	}

	@Override
	public void initView() {
		getData();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		// The hot-keyword request sends only a sign, with no token or other fields.
		map.put("sign", Sign.getSign());
		mq.request().setParams(map).setFlag("hot")
				.byPost(Urls.hot_search, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			String key = keyword.getText().toString();
			// Only an exactly empty string is stopped; a keyword of spaces is still sent.
			if (key.equals("")) {
				Toast.makeText(getActivity(), "请输入您要搜索的商品标题", Toast.LENGTH_SHORT)
						.show();
			} else {
				search(key);
			}
			break;
		case R.id.return_detail:
			Intent intent = new Intent(getActivity(), WebFanliActivity.class);
			intent.putExtra("url",
					"http://www.help.example/?mod=wap&act=help&ctrl=course");
			startActivity(intent);
			break;
		case R.id.jiantou_down:
			// First click expands: up arrow, line and image shown; the next click collapses.
			if (!isExpand) {
				isExpand = true;
				mq.id(R.id.jiantou_down).image(R.drawable.jiantou_up);
				mq.id(R.id.return_line).visibility(View.VISIBLE);
				mq.id(R.id.return_img).visibility(View.VISIBLE);
			} else {
				isExpand = false;
				mq.id(R.id.jiantou_down).image(R.drawable.jiantou_down);
				// GONE also frees the views' layout space, not just hiding them.
				mq.id(R.id.return_line).visibility(View.GONE);
				mq.id(R.id.return_img).visibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void search(String key) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(getActivity()));
		map.put("keyword", key);
		// The sign is built from the same pairs sent as params, name joined to value: token "t1"
		// and keyword "shoes" give "tokent1" and "keywordshoes".
		map.put("sign", Sign.getSign("token" + Token.getToken(getActivity()),
				"keyword" + key));
		mq.request().setParams(map).setFlag("search")
				.byPost(Urls.taobao_return, this);
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Checking ACTION_DOWN alone sends one search per Enter press instead of one for the
			// down and one for the up event.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					String key = keyword.getText().toString();
					if (key.equals("")) {
						Toast.makeText(getActivity(), "请输入您要搜索的商品标题",
								Toast.LENGTH_SHORT).show();
					} else {
						search(key);
					}
				}
				// The keyboard is hidden whether or not a search was sent, and returning true
				// consumes the Enter key.
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				return true;
			}
			return false;
		}
	};

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			// Each reply is parsed after the success check, which tells the user of a body that
			// is not a JSON object.
			if (flag.equals("hot")) {
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);
					// If "data" is absent, jsarr is null and the next line throws; the catch below
					// prints it and the list stays unchanged.
					JSONArray jsarr = json.getJSONArray("data");
					list = JSON.parseArray(jsarr.toJSONString(),
							HotSearch.class);
					adapter = new HotSearchAdapter(list, getActivity());
					mq.id(R.id.hot_search).adapter(adapter);
				}
			}
			// The two flags differ, so at most one branch runs per reply.
			if (flag.equals("search")) {
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);
					Intent intent = new Intent(getActivity(),
							WebTaobaoActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", json.getString("data"));
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
