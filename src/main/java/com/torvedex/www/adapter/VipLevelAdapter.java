/*
 * Lists VIP levels, with each row showing its image, level badge and title. Every position below
 * the static VipLevelActivity.vip_level is marked with a check. Rows are recycled through a
 * ViewHolder kept in the view tag, and a new MQuery is made on each call to load the images.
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
import com.torvedex.www.enty.VipLevel;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.ui.VipLevelActivity;

import java.util.List;

public class VipLevelAdapter extends BaseAdapter{
	List<VipLevel> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;
	public VipLevelAdapter(List<VipLevel> list, Activity activity) {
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
		mq=new MQuery(activity);
		holder=new ViewHolder();
		if (convertView==null){
			// Inflating against the parent without attaching keeps the layout's own row
			// parameters.
			convertView= LayoutInflater.from(activity).inflate(R.layout.item_vip,parent,false);
			holder.img= (ImageView) convertView.findViewById(R.id.vip_img);
			holder.title= (TextView) convertView.findViewById(R.id.title);
			holder.check= (ImageView) convertView.findViewById(R.id.is_check);
			holder.level= (ImageView) convertView.findViewById(R.id.level);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		// Positions are zero-based, so with vip_level 2 the check shows on positions 0 and 1. A
		// recycled row has its check set either way.
		if (position<VipLevelActivity.vip_level){
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.GONE);
		}
		mq.id(holder.img).image(list.get(position).getImg());
		mq.id(holder.level).image(list.get(position).getVip_img());
		mq.id(holder.title).text(list.get(position).getTitle());
		return convertView;
	}
	class ViewHolder{
		ImageView img,check,level;
		TextView title;
	}
}
