/*
 * Binds a list of HisBaby records to rows showing image, title, price, return amount, optional
 * shop, percentage and first and last view times. Clicking a row first posts the goods id to the
 * footprint endpoint, then opens a trade SDK page. That page is a URL page when a high-commission
 * wap url is present, otherwise an item detail page keyed by the fnuo id. On pay success each
 * order id is posted to the send-order endpoint. Replies from both endpoints come back to
 * onAccessComplete, told apart by flag, and only their msg field is logged.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.Page;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torvedex.www.R;
import com.torvedex.www.enty.HisBaby;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.L;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;
import com.taobao.tae.sdk.model.TaokeParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own NetAccessListener, so the requests built in sendOrder and addfoot report back to
 * onAccessComplete here.
 */
public class HisBabyAdapter extends BaseAdapter implements NetAccess.NetAccessListener{
	 List<HisBaby> list;
	    /**
	     * Shared across calls and overwritten on every getView, so it holds only the last bound
	     * row's views.
	     */
	    ViewHolder holder;
	    Activity activity;
	    /**
	     * Replaced on every getView; sendOrder and addfoot issue their requests through whichever
	     * MQuery was created last.
	     */
	    MQuery mq;
	    /**
	     * Keeps the caller's list itself, so later changes to that list are read directly by
	     * getCount and getView.
	     */
	    public HisBabyAdapter(List<HisBaby> list,Activity activity){
	    	this.list=list;
	    	this.activity=activity;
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
			// Row ids are just positions, so they are not stable if the list is reordered.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			mq=new MQuery(activity);
			// A fresh holder is built even for recycled rows, but the else branch swaps it for the
			// tagged one.
			holder=new ViewHolder();
			if(convertView==null){
				convertView=LayoutInflater.from(activity).inflate(R.layout.item_his_baby, null);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.price=(TextView) convertView.findViewById(R.id.price);
				holder.fan=(TextView) convertView.findViewById(R.id.fan);
				holder.store=(TextView) convertView.findViewById(R.id.store);
				holder.percent=(TextView) convertView.findViewById(R.id.percent);
				holder.start_time=(TextView) convertView.findViewById(R.id.start_time);
				holder.end_time=(TextView) convertView.findViewById(R.id.end_time);
				// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Glide.with(activity).load(list.get(position).getGoods_img()).dontAnimate().into(holder.img);
			mq.id(holder.title).text(list.get(position).getGoods_title());
			mq.id(holder.price).text("¥"+list.get(position).getGoods_price());
			mq.id(holder.fan).text("返"+list.get(position).getReturnfb());
			// A null shop hides the store line; a non-null shop shows it with the prefix, e.g.
			// shop "X" gives "来自：X".
			if(list.get(position).getGoods_shop()!=null){
				mq.id(holder.store).visibility(View.VISIBLE);
				mq.id(holder.store).text("来自："+list.get(position).getGoods_shop());
			}else{
				mq.id(holder.store).visibility(View.GONE);
			}
			
			mq.id(holder.percent).text(list.get(position).getReturnbl());
			mq.id(holder.start_time).text("首次查看:"+list.get(position).getStarttime());
			mq.id(holder.end_time).text("最后查看:"+list.get(position).getEndtime());
			// The listener is reattached on each bind, so a recycled view always captures the
			// position it is currently showing.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
             // The footprint request is sent before either trade branch runs, so it fires on every
             // click.
             addfoot(list.get(position).getId());
					if(list.get(position).getHighcommission_wap_url()!=null){
						Map<String, Object> exParams = new HashMap<String, Object>();
						// The isv_code joins token and fnuo id with no separator, e.g. token "abc"
						// and id "123" give "abc123".
						exParams.put("isv_code", Token.getToken(activity)+list.get(position).getFnuo_id());
						Page page = new Page(list.get(position).getHighcommission_wap_url(), exParams);
						TradeService tradeService = AlibabaSDK.getService(TradeService.class);
						TaokeParams taokeParams = new TaokeParams();
						taokeParams.pid = "YOUR_TAOKE_PID";
						tradeService.show(page, taokeParams, activity, null,
						new TradeProcessCallback() {
							@Override
							public void onFailure(int code, String msg) {
								L.i("失败 " + code + msg);
							}

							@Override
							public void onPaySuccess(TradeResult tradeResult) {
								L.i("成功，订单号：" + tradeResult.paySuccessOrders);
						        // Each paid order gets its own request, so three orders produce
						        // three posts, all flagged "send".
						        for(int i=0;i<tradeResult.paySuccessOrders.size();i++)
						        {
						        	sendOrder(""+tradeResult.paySuccessOrders.get(i));
						        }
							}
						});
					}else{
						TradeService tradeService = AlibabaSDK.getService(TradeService.class);
						
						Map<String, String> exParams = new HashMap<String, String>();
						exParams.put("isv_code", Token.getToken(activity)+list.get(position).getFnuo_id());
						// Only the item-detail branch asks for the H5 detail view; the URL branch
						// passes no view type.
						exParams.put("itemDetailViewType", "taobaoH5");

						ItemDetailPage itemDetailPage = new ItemDetailPage(list.get(position).getFnuo_id(), exParams);
						TaokeParams taokeParams = new TaokeParams();
						taokeParams.pid = "YOUR_TAOKE_PID";
						tradeService.show(itemDetailPage, taokeParams, activity, null,
						new TradeProcessCallback() {
							@Override
							public void onFailure(int code, String msg) {
								L.i("失败 " + code + msg);
							}

							@Override
							public void onPaySuccess(TradeResult tradeResult) {
								L.i("成功，订单号：" + tradeResult.paySuccessOrders);
						        for(int i=0;i<tradeResult.paySuccessOrders.size();i++)
						        {
						        	sendOrder(""+tradeResult.paySuccessOrders.get(i));
						        }
							}
						});
					}
				}
			});
			return convertView;
		}
		class ViewHolder{
			ImageView img;
			TextView title;
			TextView price;
			TextView fan;
			TextView store;
			TextView percent;
			TextView start_time;
			TextView end_time;
		}
		private void sendOrder(String order_id) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", Token.getToken(activity));
			map.put("order_id", order_id);
			// The sign is built from name-value strings in request order, e.g. token "abc" and
			// order "9" give "tokenabc" and "order_id9".
			map.put("sign", Sign.getSign("token" + Token.getToken(activity), "order_id" + order_id));
			mq.request().setParams(map).setFlag("send")
					.byPost(Urls.send_order, this);
		}
		// records the viewed goods in the user's browsing footprint
		private void addfoot(String goodsid){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", Token.getToken(activity));
			map.put("goodsid", goodsid);
			// Same signing scheme as sendOrder, with goodsid taking the place of order_id.
			map.put("sign", Sign.getSign("token" + Token.getToken(activity),"goodsid"+goodsid));
			mq.request().setParams(map).setFlag("addfoot")
					.byPost(Urls.add_foot, this);
		}
		/**
		 * Both flags are checked independently and any other flag is ignored; the response is
		 * parsed only after NetResult reports success.
		 */
		@Override
		public void onAccessComplete(boolean success, String response,
				VolleyError error, String flag) {
			if (flag.equals("send")) {
	            if (NetResult.isSuccess(activity, success, response, error)) {
	            	L.i(JSONObject.parseObject(response).getString("msg"));

				}
			}
			if (flag.equals("addfoot")) {
	            if (NetResult.isSuccess(activity, success, response, error)) {
	            	L.i(JSONObject.parseObject(response).getString("msg"));

				}
			}
		}
}
