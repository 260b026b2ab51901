/*
 * Fetches and lists the messages for the "type" given in the launching intent, under a title also
 * read from the intent. initData sets up the view helper and the title, sends the request and
 * wires the back button. onAccessComplete turns the response's "data" array into SystemMsg items
 * and shows them through a new adapter.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.SystemMsgAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.SystemMsg;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import java.util.HashMap;
import java.util.List;

public class SystemMsgActivity extends BaseActivity implements
		NetAccess.NetAccessListener {
	private MQuery mq;
	private String type;
	private List<SystemMsg> list;
	private SystemMsgAdapter adapter;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sytem_message);
	}

	@Override
	public void initData() {
		mq=new MQuery(this);
		mq.id(R.id.title).text(getIntent().getStringExtra("title"));
		type = getIntent().getStringExtra("type");
		getData(type);
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {

	}
	
	/**
	 * The sign is built from the same values that are sent, each key joined directly to its value,
	 * so a type of "2" adds "type2".
	 */
	private void getData(String type){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("token", Token.getToken(this));
		map.put("sign", Sign.getSign("type" + type, "token" + Token.getToken(this)));
		mq.request().setParams(map).byPost(Urls.message, this);
	}
	
	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		JSONObject json = JSONObject.parseObject(response);
		if (NetResult.isSuccess(this, success, response, error)) {
			JSONArray jsarr = json.getJSONArray("data");
			// Each successful reply builds a new list and adapter, so a repeated request replaces
			// what is shown rather than adding to it.
			list = JSON.parseArray(jsarr.toString(),SystemMsg.class);
			adapter=new SystemMsgAdapter(list, this);
			mq.id(R.id.sys_msg_list).adapter(adapter);
		}
	}
}
