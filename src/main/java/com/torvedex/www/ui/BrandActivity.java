/*
 * createActivity sets the layout and adds the fragment once. initData fills the title bar with a
 * fixed title and a back button that finishes the activity. initView has nothing left to do.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;

import com.torvedex.www.R;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.fragment.HotBrandFragment;
import com.torvedex.www.network.MQuery;

/**
 * Hosts HotBrandFragment under a title bar.
 */
public class BrandActivity extends BaseActivity {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_brand);
		// The fragment is added only on a fresh start: after a restore, the fragment manager
		// brings back the old fragment, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.brand_container, new HotBrandFragment()).commit();
		}
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text("品牌");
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
}
