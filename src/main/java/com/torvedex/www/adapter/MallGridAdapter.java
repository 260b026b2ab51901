/*
 * Binds MallGrid items to item_mall_grid cells by position, reusing recycled cells through a
 * ViewHolder in the tag. Each bind sets the logo, the name and a fresh click listener, so a cell's
 * content and target always match its current position; the caller's list is read live.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedex.www.R;
import com.torvedex.www.enty.MallGrid;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.ui.WebActivity;

import java.util.List;

/**
 * Mall cells with logo and name. A tap opens the mall's url in WebActivity, titled with its name.
 */
public class MallGridAdapter extends BaseAdapter {
	List<MallGrid> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;

	public MallGridAdapter(List<MallGrid> list, Activity activity) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		mq = new MQuery(activity);
		// Only a new cell is inflated and its two children looked up; a recycled cell brings them
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_mall_grid, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.mall_img);
			holder.name = (TextView) convertView.findViewById(R.id.mall_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mq.id(holder.img).image(list.get(position).getImg());
		mq.id(holder.name).text(list.get(position).getName());
		// The listener is replaced on every bind, so a recycled cell opens its current mall, not
		// the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebActivity.class);
				// The url is passed as it is; a null url is sent as a null extra.
				intent.putExtra("url", list.get(position).getUrl());
				intent.putExtra("title", list.get(position).getName());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
