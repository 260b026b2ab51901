/*
 * Binds HotBrand items to item_hot_brand rows by position, reusing recycled rows through a
 * ViewHolder in the view's tag; no click listener is set here. The caller's list is read live, and
 * ids are positions.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedex.www.R;
import com.torvedex.www.enty.HotBrand;
import com.torvedex.www.network.MQuery;

import java.util.List;

/**
 * Brand rows: banner, name and the highest rebate percent. The hosting fragment handles the item
 * clicks.
 */
public class HotBrandAdapter extends BaseAdapter {
	List<HotBrand> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;

	public HotBrandAdapter(List<HotBrand> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mq = new MQuery(activity);
		// Only a new row is inflated and its three children looked up; a recycled row brings them
		// in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_hot_brand, parent, false);
			holder.banner = (ImageView) convertView.findViewById(R.id.brand_banner);
			holder.name = (TextView) convertView.findViewById(R.id.brand_name);
			holder.percent = (TextView) convertView.findViewById(R.id.brand_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Banner, name and percent are all set on every bind, so a recycled row never keeps the
		// previous brand's values.
		mq.id(holder.banner).image(list.get(position).getBanner());
		mq.id(holder.name).text(list.get(position).getName());
		// returnbili is appended as it is: "12" shows as 最高返12%, and a null shows as 最高返null%.
		mq.id(holder.percent).text("最高返" + list.get(position).getReturnbili() + "%");
		return convertView;
	}

	class ViewHolder {
		ImageView banner;
		TextView name, percent;
	}
}
