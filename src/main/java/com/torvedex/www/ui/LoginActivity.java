/*
 * The login button reads the phone and password and refuses to send while either is blank.
 * Otherwise it posts them, signed, with flag "login". On a good reply, the token under data is
 * stored through SPUtils and the activity finishes. On a bad one, NetResult has already shown the
 * server's message, and the screen stays open.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.SPUtils;
import com.torvedex.www.utils.Sign;

import java.util.HashMap;

/**
 * Signs in with phone and password; a successful reply's data.token is kept as the "token" preference.
 */
public class LoginActivity extends BaseActivity implements
		NetAccess.NetAccessListener {
	private MQuery mq;
	private EditText phone;
	private EditText password;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		phone = (EditText) findViewById(R.id.login_phone);
		password = (EditText) findViewById(R.id.login_password);
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mq.id(R.id.login_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The phone is trimmed but the password is sent exactly as typed, spaces included; the
		// params and the sign use the same values.
		String p = phone.getText().toString().trim();
		String pwd = password.getText().toString();
		// The blank check runs before any request, so an empty form never reaches the server.
		if (p.equals("") || pwd.equals("")) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", p);
		map.put("password", pwd);
		// One sign part per param above: name followed by value.
		map.put("sign", Sign.getSign("phone" + p, "password" + pwd));
		mq.request().setParams(map).setFlag("login").byPost(Urls.login, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		// Only the login flag is handled; this activity sends no other request.
		if (flag.equals("login")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				JSONObject data = json.getJSONObject("data");
				// The token is saved under the "token" key before finish() closes the screen.
				SPUtils.setPrefString(this, "token", data.getString("token"));
				finish();
			}
		}
	}
}
