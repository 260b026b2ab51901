/*
 * Binds a list of HomeToday goods to rows showing image, title, rebate and price, and turns a tap
 * on a row's go view into an Alibaba trade page. Before the page opens, addfoot posts the goods id
 * to the footprint endpoint, and each paid order that the trade callback reports is posted back
 * through sendOrder. Both requests go through the MQuery made in the latest getView call, with
 * this adapter as listener. onAccessComplete tells their replies apart by the flag string set on
 * each request.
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
import com.torvedex.www.enty.HomeToday;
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
 * The list is read by position on every bind and click, so any change to its size must be followed
 * by notifyDataSetChanged; holder and mq are reassigned on each getView call and so refer to the
 * row bound last.
 */
public class HomeTodayAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
	List<HomeToday> list;
	Activity activity;
	ViewHolder holder;
	MQuery mq;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView go;
		TextView price;
		TextView fanli;
	}
	public HomeTodayAdapter(List<HomeToday> list,Activity activity) {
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new MQuery is built on every bind, and the field keeps the latest one, which a later
		// click's addfoot and sendOrder use.
		mq=new MQuery(activity);
		holder=new ViewHolder();
		// A null convertView means a fresh row: the layout is inflated, its views are looked up
		// once and stored as the tag; a recycled row gets its holder back from the tag, and the
		// ViewHolder made above is dropped.
		if(convertView==null) {
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_today_list, parent, false);
			holder.img=(ImageView) convertView.findViewById(R.id.today_img);
			holder.title=(TextView) convertView.findViewById(R.id.today_title);
			holder.go=(TextView) convertView.findViewById(R.id.today_go);
			holder.price=(TextView) convertView.findViewById(R.id.today_price);
			holder.fanli= (TextView) convertView.findViewById(R.id.fanli_tv);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		Glide.with(activity).load(list.get(position).getGoods_img()).dontAnimate().into(holder.img);
		holder.title.setText(list.get(position).getGoods_title());
		holder.fanli.setText(list.get(position).getReturnfb());
		// The price gets a yuan sign in front, e.g. a goods_price of 9.9 shows as ¥9.9.
		holder.price.setText("¥"+list.get(position).getGoods_price());
		// The listener is set again on each bind, replacing the one a recycled row had, so the
		// captured position matches the row now shown.
		holder.go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footprint is posted first and the trade page opens without waiting for its
				// reply.
				addfoot(list.get(position).getId());
				// A non-null high-commission URL is opened directly as a Page; otherwise the item
				// detail page is opened by fnuo_id in H5 view.
				if(list.get(position).getHighcommission_wap_url()!=null){
					Map<String, Object> exParams = new HashMap<>();
		            //"isv_code" 绑定当前用户的 token 和商品 id
		            exParams.put("isv_code",Token.getToken(activity)+list.get(position).getFnuo_id());

		            Page page;
		            /**
		             * 使用URL方式打开页面，同时传入exParams。
		             */
	                page = new Page(list.get(position).getHighcommission_wap_url(),exParams);

		            //实例化TaokeParams对象
		            TaokeParams taokeParams = new TaokeParams();
		            //设置淘客Pid
		            taokeParams.pid = "YOUR_TAOKE_PID";
		            AlibabaSDK.getService(TradeService.class).show(page, taokeParams, activity, null, new TradeProcessCallback() {
						
						@Override
						public void onPaySuccess(TradeResult result) {//返回交易成功的订单信息 TradeResult result
							L.i("成功，订单号："+result.paySuccessOrders);
							// One request per order: two paid orders give two send posts, each
							// answered separately through onAccessComplete.
							for(int i=0;i<result.paySuccessOrders.size();i++){
								sendOrder(""+result.paySuccessOrders.get(i));
							}
						}
						
						@Override
						public void onFailure(int code, String msg) {//返回错误代码和错误信息
							L.i("失败 "+code+msg);
							
						}
					});
				}else{
					TradeService tradeService = AlibabaSDK.getService(TradeService.class);
					Map<String, String> exParams = new HashMap<String, String>();
					// The token and fnuo_id are joined with no separator, e.g. token abc and id
					// 123 give abc123.
					exParams.put("isv_code",Token.getToken(activity)+list.get(position).getFnuo_id());
					exParams.put("itemDetailViewType", "taobaoH5");
					ItemDetailPage itemDetailPage = new ItemDetailPage(list.get(position).getFnuo_id(), exParams);
					//进行个性化参数设定:
					TaokeParams taokeParams = new TaokeParams();
					//设置淘客Pid
					taokeParams.pid = "YOUR_TAOKE_PID";
					tradeService.show(itemDetailPage, taokeParams, activity, null, new TradeProcessCallback() {
						@Override
						public void onFailure(int code, String msg) {
							L.i("失败 "+code+msg);
							
						}
						
						@Override
						public void onPaySuccess(TradeResult tradeResult) {
							L.i("成功，订单号："+tradeResult.paySuccessOrders);
							for(int i=0;i<tradeResult.paySuccessOrders.size();i++){
								sendOrder(""+tradeResult.paySuccessOrders.get(i));
							}
						}
					});
				}
				
			}
		});
		return convertView;
	}
	//添加足迹
		private void addfoot(String goodsid) {
				// The sign is built from name+value strings in the order token then goodsid, e.g.
				// goodsid 42 contributes goodsid42; the post is tagged addfoot for the reply
				// handler.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", Token.getToken(activity));
				map.put("goodsid", goodsid);
				map.put("sign", Sign.getSign("token"+Token.getToken(activity),"goodsid"+goodsid));
				mq.request().setParams(map).setFlag("addfoot").byPost(Urls.add_foot, this);
		}
		//发送订单号
		private void sendOrder(String order_id) {
				// Same shape as addfoot, with order_id in place of goodsid and the tag send.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", Token.getToken(activity));
				map.put("order_id", order_id);
				map.put("sign", Sign.getSign("token"+Token.getToken(activity),"order_id"+order_id));
				mq.request().setParams(map).setFlag("send").byPost(Urls.send_order, this);
		}
	
		@Override
		public void onAccessComplete(boolean success, String response,
				VolleyError error, String flag) {
				try {
					// The reply is parsed before either flag is checked, so a parse error jumps to
					// the empty catch and nothing is logged for that reply.
					JSONObject json = JSONObject.parseObject(response);
					if(flag.equals("send")){
						// NetResult.isSuccess decides from the raw success, response and error
						// whether the server's msg gets logged.
						if(NetResult.isSuccess(activity, success, response, error)){
							L.i(json.getString("msg"));
						}
					}
					if(flag.equals("addfoot")){
						if(NetResult.isSuccess(activity, success, response, error)){
							L.i(json.getString("msg"));
						}
					}
				} catch (Exception e) {}
		}
}
