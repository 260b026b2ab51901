/*
 * Binds a list of MyFavorite goods to rows with image, title, price, struck-through old price and
 * rebate, and lets the user open an item in an Alibaba trade page or remove it from the favorites.
 * Tapping a row posts a footprint, opens the page, and posts each paid order id back. Tapping the
 * delete icon records the row's position and opens a confirm popup; ok posts the delete, and the
 * row is removed when the server reports success. Requests run through the MQuery from the latest
 * bind, and onAccessComplete routes replies by flag, delete replies first passing a wrapper that
 * refreshes last_position.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.torvedex.www.enty.MyFavorite;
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
 * holder and mq are reassigned on each getView call, so they refer to the row bound last; the
 * popup fields further down likewise belong to the popup opened last.
 */
public class MyFavoriteAdapter extends BaseAdapter implements NetAccess.NetAccessListener{
	List<MyFavorite> list;
	Activity activity;
	ViewHolder holder;
	/**
	 * This is the position of the row whose delete icon was tapped last. Each delete reply sets it
	 * to the current position of the item that its request deleted, and removes that row.
	 */
	int last_position;
	MQuery mq;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView price;
		TextView old_price;
		TextView fan;
		TextView percent;
		ImageView delete;
	}
	public MyFavoriteAdapter(List<MyFavorite> list, Activity activity) {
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
		// Both are rebuilt on each bind; addfoot, sendOrder and deleteMyLike use whichever MQuery
		// this call left in mq.
		holder=new ViewHolder();mq=new MQuery(activity);
		// A fresh row inflates its layout and caches the looked-up views in the tag; a recycled
		// row reads them back from the tag, dropping the ViewHolder made above.
		if(convertView==null) {
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_favorite, parent, false);
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.old_price=(TextView) convertView.findViewById(R.id.old_price);
			holder.delete=(ImageView) convertView.findViewById(R.id.delete);
			holder.fan=(TextView) convertView.findViewById(R.id.fan);
			holder.percent=(TextView) convertView.findViewById(R.id.percent);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		Glide.with(activity).load(list.get(position).getGoods_img()).dontAnimate().into(holder.img);
		mq.id(holder.title).text(list.get(position).getGoods_title());
		mq.id(holder.price).text("¥"+list.get(position).getGoods_price());
		mq.id(holder.old_price).text(list.get(position).getGoods_cost_price());
		// Applied on every bind. Strike-through is added to the paint's other flags.
		holder.old_price.getPaint().setFlags(holder.old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The rebate gets a leading 返 and the ratio is shown unchanged, e.g. a returnfb of 5 shows
		// 返5.
		holder.fan.setText("返"+list.get(position).getReturnfb());
		holder.percent.setText(list.get(position).getReturnbl());
		// Both listeners are set again on every bind so the captured position follows a recycled
		// row to its new item.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the popup opens; deleteMyLike takes the row's item from it.
				last_position=position;
				showPop(list.get(position).getGoodsid());
			}
		});
		// The whole row starts the trade flow, while taps on the delete icon go to that icon's own
		// listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addfoot(list.get(position).getGoodsid());
				// As in the home list: a non-null high-commission URL opens directly, otherwise
				// the item detail page opens by fnuo_id in H5 view.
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
							// Each paid order id is posted separately, so three orders give three
							// send requests.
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
					// isv_code is the token with fnuo_id appended directly, e.g. token abc and id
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
			// The sign covers name+value strings in the order token then goodsid, e.g. goodsid 42
			// contributes goodsid42.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", Token.getToken(activity));
			map.put("goodsid", goodsid);
			map.put("sign", Sign.getSign("token"+Token.getToken(activity),"goodsid"+goodsid));
			mq.request().setParams(map).setFlag("addfoot").byPost(Urls.add_foot, this);
	}
	//发送订单号
	private void sendOrder(String order_id) {
			// Same shape as addfoot, with order_id in place of goodsid and the reply tagged send.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", Token.getToken(activity));
			map.put("order_id", order_id);
			map.put("sign", Sign.getSign("token"+Token.getToken(activity),"order_id"+order_id));
			mq.request().setParams(map).setFlag("send").byPost(Urls.send_order, this);
	}
	/**
	 * Sent without a progress dialog. On success the row of the item deleted is removed, even when
	 * another delete icon was tapped before the reply came.
	 */
	protected void deleteMyLike(String id) {
		// last_position must be a valid index here. The item is taken at request time, and its
		// index is looked up again when the reply arrives: if an earlier delete removed row 2
		// while this item was row 5, indexOf gives 4 and row 4 is the one removed.
		final MyFavorite item = list.get(last_position);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("goodsid", id);
		map.put("sign", Sign.getSign("token"+Token.getToken(activity),"goodsid"+id));
		// A separate listener wraps the adapter so last_position is refreshed just before the
		// shared handler reads it; send and addfoot replies go straight to the adapter.
		mq.request().setParams(map).setFlag("delete").showDialog(false).byPost(Urls.delete_like, new NetAccess.NetAccessListener() {
			@Override
			public void onAccessComplete(boolean success, String response, VolleyError error, String flag) {
				// Runs on the reply, before the shared handler removes the entry at last_position.
				last_position = list.indexOf(item);
				MyFavoriteAdapter.this.onAccessComplete(success, response, error, flag);
			}
		});
	}
	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			// The reply is parsed before any flag is checked; an exception here, from a missing
			// msg, or from the remove below ends in the empty catch with the list unchanged.
			JSONObject json = JSONObject.parseObject(response);
			if(flag.equals("delete")){
				if(NetResult.isSuccess(activity, success, response, error)){
					// Removal is by index and is followed by notifyDataSetChanged, so the list
					// view's count matches the shortened list before it draws again.
					list.remove(last_position);
					notifyDataSetChanged();
				}else{
					// Only delete failures reach the user, as a toast with the server's msg; send
					// and addfoot failures show nothing.
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			if(flag.equals("send")){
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
	/**
	 * popWindow holds only the popup opened last, and the close, cancel and ok listeners dismiss
	 * that one.
	 */
	private PopupWindow popWindow;
	private Button cancel,ok;private ImageView close;private TextView pop_phone,pop_title;
	/**
	 * Builds a new popup on each call. The goods id sent on ok is captured here, while the row
	 * removed locally is the item at last_position when ok is tapped.
	 */
	private void showPop(final String id) {
		View view	=LayoutInflater.from(activity).inflate(
				R.layout.pop_delete_like, null);
		popWindow=new	PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT,	true);
		popWindow.setFocusable(true);
		close = (ImageView) view.findViewById(R.id.close);
		cancel=(Button) view.findViewById(R.id.cancel);
		ok=(Button) view.findViewById(R.id.ok);
		pop_title=(TextView) view.findViewById(R.id.pop_title);
		pop_phone=(TextView) view.findViewById(R.id.pop_phone);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first runs the dismiss listener, which restores the window alpha, and
				// then the delete request is posted.
				popWindow.dismiss();
				deleteMyLike(id);
			}
		});
		pop_title.getPaint().setFakeBoldText(true);
		pop_phone.getPaint().setFakeBoldText(true);
		// The activity window is dimmed to 0.7 alpha while the popup is open; the dismiss listener
		// sets it back to 1.
		WindowManager.LayoutParams lp=activity.getWindow().getAttributes();
		lp.alpha=0.7f;
		activity.getWindow().setAttributes(lp);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning false hands every touch on to the popup's normal handling.
				return false;
			}
		});
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp=activity.getWindow().getAttributes();
				lp.alpha=1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is centered on the activity's view with id pop_main, so the hosting activity's
		// layout must contain that view.
		popWindow.showAtLocation((View) activity.findViewById(R.id.pop_main),
				Gravity.CENTER, 0, 0);
	}
	
}
