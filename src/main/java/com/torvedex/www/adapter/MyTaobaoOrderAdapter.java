/*
 * Binds MyTaobaoOrder items to item_taobao_order rows by position, reusing recycled rows through a
 * ViewHolder in the tag; no click handling is set. The caller's list is read live, and ids are
 * positions.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvedex.www.R;
import com.torvedex.www.enty.MyTaobaoOrder;
import com.torvedex.www.network.MQuery;

import java.util.List;

/**
 * Order rows: order id, title, price, rebate, status and time.
 */
public class MyTaobaoOrderAdapter extends BaseAdapter {
	List<MyTaobaoOrder> list;
	Activity activity;
	MQuery mq;
	ViewHolder holder;

	public MyTaobaoOrderAdapter(List<MyTaobaoOrder> list, Activity activity) {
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
		// Only a new row is inflated and its six text views looked up; a recycled row brings them
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_taobao_order, parent, false);
			holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
			holder.title = (TextView) convertView.findViewById(R.id.order_title);
			holder.price = (TextView) convertView.findViewById(R.id.order_price);
			holder.fan = (TextView) convertView.findViewById(R.id.order_fan);
			holder.status = (TextView) convertView.findViewById(R.id.order_status);
			holder.time = (TextView) convertView.findViewById(R.id.order_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All six fields are set on every bind, so a recycled row keeps nothing from the order it
		// last showed.
		MyTaobaoOrder order = list.get(position);
		// Labels are put before the raw strings: order_id "123" shows as 订单号：123, goods_price
		// "9.9" as ¥9.9, and returnfb "1.2" as 返1.2; a null shows as the text null after its
		// label.
		mq.id(holder.order_id).text("订单号：" + order.getOrder_id());
		mq.id(holder.title).text(order.getGoods_title());
		mq.id(holder.price).text("¥" + order.getGoods_price());
		mq.id(holder.fan).text("返" + order.getReturnfb());
		mq.id(holder.status).text(order.getStatus());
		mq.id(holder.time).text(order.getTime());
		return convertView;
	}

	class ViewHolder {
		TextView order_id, title, price, fan, status, time;
	}
}
