/*
 * initData sets the fixed title and back button. initView posts the signed token to the footprints
 * URL without a flag. The reply's data array becomes HisBaby items in the his_baby_list adapter.
 * There is only one request, so onAccessComplete never checks the flag.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.HisBabyAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.HisBaby;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import java.util.HashMap;
import java.util.List;

/**
 * The user's footprints (getfootmark) in HisBabyAdapter.
 */
public class HisBabyActivity extends BaseActivity implements NetAccess.NetAccessListener {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_his_baby);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text("我的足迹");
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		// The token goes out twice: as a param and inside the sign as "token" followed by its
		// value.
		String token = Token.getToken(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("sign", Sign.getSign("token" + token));
		mq.request().setParams(map).byPost(Urls.his_baby, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			if (NetResult.isSuccess(this, success, response, error)) {
				// A reply with no data array throws here; the catch prints it and the list stays
				// without an adapter.
				JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
				List<HisBaby> list = JSON.parseArray(jsarr.toJSONString(), HisBaby.class);
				mq.id(R.id.his_baby_list).adapter(new HisBabyAdapter(list, this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
