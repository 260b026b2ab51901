/*
 * Requests run in a chain. initView posts getCates with flag "one". That reply fills the left list
 * and posts getCatesChild for the first category with flag "two", whose reply fills the right
 * grid. onAccessComplete branches on the flag, so both replies share one handler.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.ClassifyOneAdapter;
import com.torvedex.www.adapter.ClassifyTwoAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.ClassifyOne;
import com.torvedex.www.enty.ClassifyTwo;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;

import java.util.HashMap;
import java.util.List;

/**
 * First-level categories (getCates type 1) in a list; the children of the selected one
 * (getCatesChild) in the classify_two grid beside it. The first category's children load here,
 * later taps load through ClassifyOneAdapter.
 */
public class ClassifyActivity extends BaseActivity implements NetAccess.NetAccessListener {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_classify);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text("分类");
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		// The sign is built from the same name-value pair as the params, here type1.
		map.put("sign", Sign.getSign("type1"));
		mq.request().setFlag("one").setParams(map).byPost(Urls.classify, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
				if (flag.equals("one")) {
					List<ClassifyOne> list = JSON.parseArray(jsarr.toJSONString(), ClassifyOne.class);
					mq.id(R.id.classify_one).adapter(new ClassifyOneAdapter(list, this));
					// The first category's children show by default. With an empty category list,
					// get(0) throws, the catch below prints it, and no second request is sent.
					String id = list.get(0).getId();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("sign", Sign.getSign("id" + id));
					mq.request().setFlag("two").setParams(map).byPost(Urls.second_classsify, this);
				}
				// The flags differ, so only one of the two branches runs for each reply.
				if (flag.equals("two")) {
					List<ClassifyTwo> list2 = JSON.parseArray(jsarr.toJSONString(), ClassifyTwo.class);
					mq.id(R.id.classify_two).adapter(new ClassifyTwoAdapter(list2, this));
				}
			}
		} catch (Exception e) {
			// A missing data array or a bad element ends up here, where it is only printed.
			e.printStackTrace();
		}
	}
}
