/*
 * Binds ClassifyTwo items to item_classify_two views by position, reusing recycled views through a
 * ViewHolder kept in the view's tag. The caller's list is held by reference, so every count and
 * item lookup reads it live; item ids are simply positions.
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
import com.torvedex.www.enty.ClassifyTwo;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.ui.SearchActivity;

import java.util.List;

/**
 * Second-level category cells with image and name. A tap searches the category's name in
 * SearchActivity.
 */
public class ClassifyTwoAdapter extends BaseAdapter {
	List<ClassifyTwo> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;

	public ClassifyTwoAdapter(List<ClassifyTwo> list, Activity activity) {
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
		// A view is inflated and its children looked up only when it is new; a recycled view
		// brings its holder in the tag, so findViewById runs once per view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_classify_two, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.classify_two_img);
			holder.name = (TextView) convertView.findViewById(R.id.classify_two_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mq.id(holder.img).image(list.get(position).getImg());
		mq.id(holder.name).text(list.get(position).getCategory_name());
		// The listener is replaced on every bind, so a recycled cell opens the category now at its
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("temp", "1");
				intent.putExtra("title", list.get(position).getCategory_name());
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
