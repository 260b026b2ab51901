/*
 * Shows a single system message, with its title and body taken from the launching Intent's "title"
 * and "detail" string extras, and a back button that closes the screen.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;

import com.torvedex.www.R;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.network.MQuery;

public class SysMsgDetailActivity extends BaseActivity {

	private MQuery mq;

	@Override
	public void createActivity(Bundle bundle) {
		setContentView(R.layout.activity_sys_detail);

	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		mq.id(R.id.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// A missing extra yields a null string, which is passed as is.
		mq.id(R.id.title).text(getIntent().getStringExtra("title"));
		mq.id(R.id.detail).text(getIntent().getStringExtra("detail"));

	}

}
