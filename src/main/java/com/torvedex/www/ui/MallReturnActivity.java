/*
 * initView sets the tab listener first and then posts a sign-only request. The reply adds one
 * RadioButton per category and checks the first. That makes the listener replace the container's
 * fragment with a MallHotFragment for that category's id. ids and tabs are filled in step, so
 * index i of one belongs to index i of the other.
 */
package com.torvedex.www.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.fragment.MallHotFragment;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One tab per mall category (getmallalliancecates); the checked tab shows a MallHotFragment with
 * argument "arg" = the category id in the container.
 */
public class MallReturnActivity extends BaseActivity implements NetAccess.NetAccessListener {
	private MQuery mq;
	private RadioGroup group;
	/**
	 * Category ids in tab order, read by the listener at the checked tab's index.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<RadioButton> tabs = new ArrayList<RadioButton>();

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mall_return);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text("商城返利");
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		group = (RadioGroup) findViewById(R.id.mall_radio);
		// Set before any tab exists, so the first check(..) in onAccessComplete already reaches
		// it.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabs.size(); i++) {
					RadioButton rb = tabs.get(i);
					if (rb.getId() == checkedId) {
						rb.setTextColor(getResources().getColor(R.color.red));
						MallHotFragment fragment = new MallHotFragment();
						Bundle bundle = new Bundle();
						bundle.putString("arg", ids.get(i));
						fragment.setArguments(bundle);
						// replace removes the previous category's fragment, so the container holds
						// one fragment at a time.
						getFragmentManager().beginTransaction()
								.replace(R.id.mall_container, fragment).commit();
					} else {
						rb.setTextColor(getResources().getColor(R.color.title_color));
					}
				}
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		// No params are sent, so the sign is built from no parts.
		map.put("sign", Sign.getSign());
		mq.request().setParams(map).byPost(Urls.mallclassify, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONArray jsarr = JSONObject.parseObject(response).getJSONArray("data");
				for (int i = 0; i < jsarr.size(); i++) {
					JSONObject value = jsarr.getJSONObject(i);
					RadioButton rb = new RadioButton(this);
					rb.setButtonDrawable(android.R.color.transparent);
					rb.setPadding(25, 0, 25, 0);
					rb.setText(value.getString("category_name"));
					rb.setTextColor(getResources().getColor(R.color.title_color));
					// A generated id makes each tab distinct, so the listener can match checkedId
					// against it.
					rb.setId(View.generateViewId());
					ids.add(value.getString("id"));
					tabs.add(rb);
					group.addView(rb);
				}
				// With an empty category list, get(0) throws; the catch prints it and no fragment
				// is shown.
				group.check(tabs.get(0).getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
