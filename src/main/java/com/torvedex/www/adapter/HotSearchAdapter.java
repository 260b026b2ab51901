/*
 * Binds HotSearch names to item_hot_search cells by position, reusing recycled cells through a
 * ViewHolder in the view's tag. The caller's list is kept by reference and read on each call, so
 * its size gives the count, and ids equal positions.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvedex.www.R;
import com.torvedex.www.enty.HotSearch;
import com.torvedex.www.network.MQuery;

import java.util.List;

/**
 * Hot keyword cells. The hosting fragment handles the item clicks.
 */
public class HotSearchAdapter extends BaseAdapter {
	List<HotSearch> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;

	public HotSearchAdapter(List<HotSearch> list, Activity activity) {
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
		// Only a new cell is inflated and its text view looked up; a recycled cell brings it back
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_hot_search, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.hot_search_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is set on every bind, so a reused cell shows this keyword.
		mq.id(holder.name).text(list.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
