/*
 * Entry screen for the two message lists. initView sends the back button and both rows to onClick.
 * A back tap finishes. A row tap calls openMsg with a title and a type code, and openMsg starts
 * SystemMsgActivity carrying both.
 */
package com.torvedex.www.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvedex.www.R;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.network.MQuery;

/**
 * Two static rows, one per message type (1 system, 2 rebate), each opening SystemMsgActivity.
 * Posts nothing.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		mq.id(R.id.back).clicked(this);
		mq.id(R.id.system_msg).clicked(this);
		mq.id(R.id.return_msg).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.system_msg:
			openMsg("系统消息", "1");
			break;
		case R.id.return_msg:
			openMsg("返利消息", "2");
			break;
		}
	}

	/**
	 * Both extras are put as Strings, so the type "1" or "2" must be read on the other side with
	 * getStringExtra; getIntExtra would only return its default.
	 */
	private void openMsg(String title, String type) {
		Intent intent = new Intent(this, SystemMsgActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
