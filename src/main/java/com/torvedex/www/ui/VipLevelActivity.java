/*
 * Lists all VIP levels and the user's own level. initView posts the signed token to Urls.vip_level
 * through the mq that initData built. onAccessComplete first stores the reply's vip_level in the
 * static field and only then hands the level list to a VipLevelAdapter on vip_list. That order
 * matters, because the adapter must find the new level already in place.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.VipLevelAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.VipLevel;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import java.util.HashMap;
import java.util.List;

/**
 * All VIP levels (getUserLevel); VipLevelAdapter checks the rows below the user's level.
 */
public class VipLevelActivity extends BaseActivity implements NetAccess.NetAccessListener {
	/**
	 * The user's level from the last getUserLevel reply; VipLevelAdapter reads it on every bind.
	 */
	public static int vip_level;
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vip_level);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text("VIP等级");
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		String token = Token.getToken(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("sign", Sign.getSign("token" + token));
		mq.request().setParams(map).byPost(Urls.vip_level, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject data = JSONObject.parseObject(response).getJSONObject("data");
				// The level comes as text, e.g. {"vip_level":"2","list":[…]} gives 2. A missing or
				// non-numeric value throws before any adapter is set, and the catch only logs it.
				// Being static, the field keeps its old value past this screen until the next good
				// reply.
				vip_level = Integer.parseInt(data.getString("vip_level"));
				// The level list sits in the same data object as the level.
				List<VipLevel> list = JSON.parseArray(data.getJSONArray("list").toJSONString(), VipLevel.class);
				mq.id(R.id.vip_list).adapter(new VipLevelAdapter(list, this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
