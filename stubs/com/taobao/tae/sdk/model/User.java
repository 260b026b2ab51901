package com.taobao.tae.sdk.model;

/** Stand-in for the Taobao TAE SDK's session user: nick and avatar url. */
public class User {

	public String nick;
	public String avatarUrl;

	public User(String nick, String avatarUrl) {
		this.nick = nick;
		this.avatarUrl = avatarUrl;
	}

	@Override
	public String toString() {
		return "User{nick=" + nick + ", avatarUrl=" + avatarUrl + "}";
	}
}
