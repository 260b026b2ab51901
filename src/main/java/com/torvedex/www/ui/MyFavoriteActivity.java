/*
 * Shows the signed-in user's liked goods. initData builds mq and the title bar. initView posts the
 * token and its sign to Urls.my_favorite through mq, so initData must have run first.
 * onAccessComplete turns the data array of the reply into MyFavorite objects and sets a
 * MyFavoriteAdapter on favorite_list.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.MyFavoriteAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.MyFavorite;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;

import java.util.HashMap;
import java.util.List;

/**
 * The user's likes (getmylike). The window holds R.id.pop_main, MyFavoriteAdapter's popup anchor.
 */
public class MyFavoriteActivity extends BaseActivity implements NetAccess.NetAccessListener {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_favorite);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text("我的喜欢");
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
		// Only the token part is signed, e.g. token "abc" signs the single part "tokenabc". An
		// empty token is still sent and signed.
		map.put("sign", Sign.getSign("token" + token));
		mq.request().setParams(map).byPost(Urls.my_favorite, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			if (NetResult.isSuccess(this, success, response, error)) {
				// If the reply has no data array, jsarr is null, the next line throws, and the
				// catch only logs it. The list then keeps whatever it showed before.
				JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
				List<MyFavorite> list = JSON.parseArray(jsarr.toJSONString(), MyFavorite.class);
				// Each successful reply gets a new adapter, built with this activity as its
				// context.
				mq.id(R.id.favorite_list).adapter(new MyFavoriteAdapter(list, this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
