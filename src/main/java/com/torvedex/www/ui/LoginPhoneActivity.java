/*
 * Two requests share onAccessComplete. The code button posts the trimmed phone with flag "code"
 * and shows the server's msg on success. The bind button posts the phone, the code and the extra
 * token with flag "check"; on success it saves that token and finishes. Both refuse to send while
 * a needed field is blank.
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
 * Binds a phone to the account of the "token" extra: getcode sends a code, checkcode binds it.
 * Once bound, the extra token is kept as the "token" preference.
 */
public class LoginPhoneActivity extends BaseActivity implements
		NetAccess.NetAccessListener {
	private MQuery mq;
	/**
	 * Token from the launching intent; it is not saved until the bind succeeds, and it is also
	 * sent with checkcode.
	 */
	private String token;
	private EditText phone;
	private EditText code;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_phone);
	}

	@Override
	public void initData() {
		token = getIntent().getStringExtra("token");
	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		phone = (EditText) findViewById(R.id.bind_phone);
		code = (EditText) findViewById(R.id.bind_code);
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mq.id(R.id.get_code).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		mq.id(R.id.bind_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCode();
			}
		});
	}

	private void getCode() {
		// Getting a code needs only the phone; the token is not part of this request.
		String p = phone.getText().toString().trim();
		if (p.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", p);
		map.put("sign", Sign.getSign("phone" + p));
		mq.request().setParams(map).setFlag("code").byPost(Urls.get_code, this);
	}

	private void checkCode() {
		// Phone and code are trimmed, and the same trimmed values go into both the params and the
		// sign.
		String p = phone.getText().toString().trim();
		String c = code.getText().toString().trim();
		if (p.equals("") || c.equals("")) {
			Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", p);
		map.put("code", c);
		map.put("token", token);
		// One sign part per param above: name followed by value.
		map.put("sign", Sign.getSign("phone" + p, "code" + c, "token" + token));
		mq.request().setParams(map).setFlag("check").byPost(Urls.check_code, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		if (flag.equals("code")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				// The response is parsed again here because NetResult only reports success; its
				// msg is the server's text about the code it sent.
				JSONObject json = JSONObject.parseObject(response);
				Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
		if (flag.equals("check")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				// The extra token becomes the saved login only after the server accepts the code.
				SPUtils.setPrefString(this, "token", token);
				finish();
			}
		}
	}
}
