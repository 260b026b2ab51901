package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.User;

/**
 * Stand-in for the Alibaba Baichuan SDK's Taobao login service: signs in one local account
 * whose id, nick and avatar come from the settings (Java system properties)
 * torvedex.taobao.userid, torvedex.taobao.nick and torvedex.taobao.avatar, and answers
 * onSuccess at once, on the caller's thread.
 */
public class LoginService {

	public void showLogin(Activity activity, LoginCallback callback) {
		User user = new User(System.getProperty("torvedex.taobao.nick", "本地用户"),
				System.getProperty("torvedex.taobao.avatar", "http://127.0.0.1:8866/img/avatar.png"));
		callback.onSuccess(new Session(System.getProperty("torvedex.taobao.userid", "tb_local_1"), user,
				System.currentTimeMillis()));
	}
}
