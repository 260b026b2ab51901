/*
 * Binds HighReturnGrid items to item_brand_grid cells by position, showing only category_name; the
 * id field is not displayed. Recycled cells are reused through a ViewHolder in the tag, and the
 * caller's list is read live.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvedex.www.R;
import com.torvedex.www.enty.HighReturnGrid;
import com.torvedex.www.network.MQuery;

import java.util.List;

/**
 * Category names of the popup grid. The hosting fragment handles the item clicks.
 */
public class HotBrandGridAdapter extends BaseAdapter {
	List<HighReturnGrid> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;

	public HotBrandGridAdapter(List<HighReturnGrid> list, Activity activity) {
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
		// Only a new cell is inflated; a recycled one carries its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_brand_grid, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.brand_grid_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is set on every bind, so a recycled cell never shows the previous category.
		mq.id(holder.name).text(list.get(position).getCategory_name());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
