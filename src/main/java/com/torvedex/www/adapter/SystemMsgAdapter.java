/*
 * Binds SystemMsg items to item_system_msg rows by position, reusing recycled rows through a
 * ViewHolder in the tag. Rows show only title and time; detail is read only when a row is tapped,
 * from the list as it is then. The caller's list is read live.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvedex.www.R;
import com.torvedex.www.enty.SystemMsg;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.ui.SysMsgDetailActivity;

import java.util.List;

/**
 * Message rows with title and time. A tap opens SysMsgDetailActivity with the message's title and
 * detail.
 */
public class SystemMsgAdapter extends BaseAdapter {
	List<SystemMsg> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;

	public SystemMsgAdapter(List<SystemMsg> list, Activity activity) {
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
		// Only a new row is inflated and its two text views looked up; a recycled row brings them
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_system_msg, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.msg_title);
			holder.time = (TextView) convertView.findViewById(R.id.msg_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mq.id(holder.title).text(list.get(position).getTitle());
		mq.id(holder.time).text(list.get(position).getTime());
		// The listener is replaced on every bind, so a recycled row opens its current message.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SysMsgDetailActivity.class);
				// Title and detail are read at tap time, so the detail screen receives whatever
				// item sits at this position when the row is tapped.
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("detail", list.get(position).getDetail());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView title, time;
	}
}
