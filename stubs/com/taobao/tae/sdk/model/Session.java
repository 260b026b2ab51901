package com.taobao.tae.sdk.model;

/** Stand-in for the Taobao TAE SDK's login session: a signed-in user id, time and user. */
public class Session {

	private final String userId;
	private final User user;
	private final long loginTime;

	public Session(String userId, User user, long loginTime) {
		this.userId = userId;
		this.user = user;
		this.loginTime = loginTime;
	}

	/**
	 * Fixed true; the SDK's reflects the actual sign-in.
	 */
	public boolean isLogin() {
		return true;
	}

	public String getUserId() {
		return userId;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public User getUser() {
		return user;
	}
}
