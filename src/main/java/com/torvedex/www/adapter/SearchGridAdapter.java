/*
 * Binds search-result goods into grid cells and turns taps into trade, favourite and login flows.
 * getView fills each recycled cell from its SearchList entry and attaches two listeners. A cell
 * tap records the view through addfoot and opens the item in the Alibaba trade SDK; a checkbox tap
 * adds or removes a like. Without a stored token, both taps first show a login popup. All network
 * calls go through the mq field with a flag string, and onAccessComplete handles each response
 * according to that flag.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.Page;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torvedex.www.R;
import com.torvedex.www.enty.SearchList;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.LoginPhoneActivity;
import com.torvedex.www.utils.L;
import com.torvedex.www.utils.SPUtils;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.TaokeParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGridAdapter extends BaseAdapter implements NetAccess.NetAccessListener {

	ViewHolder holder;
	List<SearchList> list;
	Activity activity;
	/**
	 * Recreated on every getView call, so deleteLike, addLike, addfoot, sendOrder, getTaobaoLogin
	 * and the login failure callback all use the instance from the most recent bind; getView must
	 * have run before any of them.
	 */
	MQuery mq;
	/**
	 * Only one popup is tracked: showPop and showPopLike each replace this and the button fields
	 * below, so listeners always dismiss the popup shown most recently.
	 */
	private PopupWindow popWindow;
	private TextView pop_title;
	private Button ok, cancel;
	/**
	 * Checkbox state keyed by list position rather than by item; while a token exists it is
	 * rebuilt from each item's is_mylike on every bind.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public SearchGridAdapter(List<SearchList> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		configCheckMap(false); 
	}
	/**
	 * Sets keys 0 to size-1 to the given value, so a list of 3 gets keys 0, 1 and 2. Keys from a
	 * longer earlier list are left in place, not removed.
	 */
	public void configCheckMap(boolean checked) {
		for (int i = 0; i < list.size(); i++) {
			isCheckMap.put(i, checked);
		}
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
		// A fresh holder is built each call, but it is only filled and used when no recycled view
		// is supplied; otherwise the one stored in the view's tag replaces it.
		holder = new ViewHolder();
		mq = new MQuery(activity);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_grid, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			holder.seller_name = (TextView) convertView.findViewById(R.id.seller_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.return_price = (TextView) convertView.findViewById(R.id.return_price);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.tmall = (TextView) convertView.findViewById(R.id.tmall);
			holder.is_like = (CheckBox) convertView.findViewById(R.id.is_like);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Glide.with(activity).load(list.get(position).getGoods_img())
				.placeholder(R.drawable.bg_loading_image).dontAnimate()
				.into(holder.img);
		mq.id(holder.price).text("¥" + list.get(position).getGoods_price());
		mq.id(holder.return_price).text(list.get(position).getReturnfb());
		mq.id(holder.count).text("月销" + list.get(position).getGoods_sales());
		// Shop id "2" shows the tmall view and indents the title by two full-width spaces; any
		// other id hides that view and shows the plain title.
		if (list.get(position).getShop_id().equals("2")) {
			holder.tmall.setVisibility(View.VISIBLE);
			mq.id(holder.title).text("　　" + list.get(position).getGoods_title());
		} else {
			holder.tmall.setVisibility(View.GONE);
			mq.id(holder.title).text(list.get(position).getGoods_title());
		}
		// Only with a token does the model drive the checkbox. Because the click handler updates
		// both the map and is_mylike, rebinding a recycled cell keeps the user's latest choice.
		if (!Token.getToken(activity).equals("")) {
			if (list.get(position).getIs_mylike().equals("1")) {
				isCheckMap.put(position, true);
			} else {
				isCheckMap.put(position, false);
			}
		}
		try {
			// With no token the map is only filled by configCheckMap, so a position past the list
			// size at construction has no entry and shows an unchecked box.
			holder.is_like.setChecked(Boolean.TRUE.equals(isCheckMap.get(position)));
		} catch (Exception e) {

		}
		// The listener captures the final position, so it stays correct even though the same
		// convertView is rebound to other positions later.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Token.getToken(activity).equals("")){
					showPop(list.get(position).getId(),list.get(position).getFnuo_id(),list.get(position).getHighcommission_wap_url());
				}else{
					// The foot record is posted before the trade page opens, and only when logged
					// in; the flag "addfoot" is handled in onAccessComplete.
					addfoot(list.get(position).getId());
					// A non-null wap URL opens that URL as a generic Page; otherwise the item
					// detail page is opened by fnuo_id in H5 view. In both cases isv_code joins
					// the token and fnuo_id, for example "abc" and "123" give "abc123".
					if (list.get(position).getHighcommission_wap_url()!=null) {
						Map<String, Object> exParams = new HashMap<String, Object>();
						exParams.put("isv_code", Token.getToken(activity)+list.get(position).getFnuo_id());
					
						Page page = new Page(list.get(position).getHighcommission_wap_url(),exParams);
		                TaokeParams taokeParams = new TaokeParams();
		                taokeParams.pid = "TAOKE_PID_PLACEHOLDER";
		                AlibabaSDK.getService(TradeService.class).show(page, taokeParams, activity, null, new TradeProcessCallback() {
		 					
		 					@Override
		 					public void onPaySuccess(TradeResult tradeResult) {
		 			 			L.i("成功，订单号：" + tradeResult.paySuccessOrders);
								// Each paid order id is reported separately; the "" + prefix turns
								// the list element into a String for sendOrder.
								for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
									sendOrder("" + tradeResult.paySuccessOrders.get(i));
								}
		 					}
		 					
		 					@Override
		 					public void onFailure(int code, String msg) {
		 						L.i("失败 " + code + msg);
		 						
		 					}
		 				});
					}else{
						TradeService tradeService = AlibabaSDK.getService(TradeService.class);
				        Map<String, String> exParams = new HashMap<String, String>();
						exParams.put("isv_code", Token.getToken(activity) + list.get(position).getFnuo_id());
						exParams.put("itemDetailViewType", "taobaoH5");
						ItemDetailPage itemDetailPage = new ItemDetailPage(list.get(position).getFnuo_id(), exParams);
						
						TaokeParams taokeParams = new TaokeParams();
						taokeParams.pid = "TAOKE_PID_PLACEHOLDER";
						tradeService.show(itemDetailPage, taokeParams, activity, null, new TradeProcessCallback() {
							@Override
							public void onFailure(int code, String msg) {
								L.i("失败 " + code + msg);
							}
							
							@Override
							public void onPaySuccess(TradeResult tradeResult) {
								L.i("成功，订单号：" + tradeResult.paySuccessOrders);
								for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
									sendOrder("" + tradeResult.paySuccessOrders.get(i));
								}
							}
						});
					}
					
				}
				
			}
		});
		holder.is_like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself on click, so without a token
				// notifyDataSetChanged rebinds the row and puts the box back to its stored state
				// before login.
				if(Token.getToken(activity).equals("")){
					showPopLike();
					SearchGridAdapter.this.notifyDataSetChanged();
				}else{
					// The map entry is read as a boolean here. The logged-in branch of getView
					// always writes this position first, so the entry exists whenever a token
					// exists.
					if (isCheckMap.get(position)) {
						isCheckMap.put(position, false);
						list.get(position).setIs_mylike("0");
						L.i("取消选中");
						deleteLike(list.get(position).getId());
					} else {
						isCheckMap.put(position, true);
						L.i("选中");
						addLike(list.get(position).getId());
						list.get(position).setIs_mylike("1");
					}
				}
			}
		});
		return convertView;
	}
	private void showPopLike() {
		// 利用layoutInflater获得View
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_clear, null);
		// The layout is the shared pop_clear dialog; this variant keeps the layout's own button
		// texts and only changes the title.
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		pop_title = (TextView) view.findViewById(R.id.pop_title);
		ok = (Button) view.findViewById(R.id.ok);
		close = (ImageView) view.findViewById(R.id.close);
		cancel = (Button) view.findViewById(R.id.cancel);
		pop_title.setText("添加到我的喜欢需要登录，是否立即登录？");
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				SearchGridAdapter.this.notifyDataSetChanged();
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				showLogin(view);
			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWindow.dismiss();
			}
		});
		// 需要设置一下此参数，点击外边可消失
		popWindow.setFocusable(true);
		// The activity window is dimmed to 70% opacity while the popup shows; onDismiss restores
		// it to 1, so every path out must dismiss the popup.
		final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
				// Rebinding on dismiss resets any checkbox the user ticked while logged out,
				// whether they pressed cancel, close or tapped outside.
				SearchGridAdapter.this.notifyDataSetChanged();
			}
		});
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like), Gravity.CENTER, 0, 0);
	}
	/**
	 * Shared by both popups and reassigned each time one is built.
	 */
	private ImageView close;
	/**
	 * The request uses flag "delete", which onAccessComplete does not check, so its response is
	 * not acted on and no dialog is shown.
	 */
	private void deleteLike(String id){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("goodsid", id);
		// The signature pieces are each key name joined to its value, in parameter order: token
		// "abc" and id "7" give "tokenabc" and "goodsid7".
		map.put("sign",
				Sign.getSign(
						"token"
								+ Token.getToken(activity),
						"goodsid"
								+ id));
		mq.request().setParams(map).setFlag("delete").showDialog(false)
				.byPost(Urls.delete_like, this);
	}

	/**
	 * The three values are captured as finals so the cancel button can open the item later without
	 * login, using the same Page-or-detail choice as the cell tap.
	 */
	private void showPop(final String id,final String fnuo_id,final String wap_url) {
		// 利用layoutInflater获得View
		View view = LayoutInflater.from(activity).inflate(
				R.layout.pop_clear, null);
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		pop_title = (TextView) view.findViewById(R.id.pop_title);
		ok = (Button) view.findViewById(R.id.ok);
		close = (ImageView) view.findViewById(R.id.close);
		cancel = (Button) view.findViewById(R.id.cancel);
		// This variant relabels the buttons so that cancel means continuing to the item rather
		// than simply closing.
		ok.setText("马上登录");
		cancel.setText("不登录前往");
		pop_title.setText("登录后才能获得返利，是否立即登录？");
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				if (wap_url!=null) {
					Map<String, Object> exParams = new HashMap<String, Object>();
					exParams.put("isv_code", Token.getToken(activity)+fnuo_id);
				
					Page page = new Page(wap_url,exParams);
	                TaokeParams taokeParams = new TaokeParams();
	                taokeParams.pid = "TAOKE_PID_PLACEHOLDER";
	                AlibabaSDK.getService(TradeService.class).show(page, taokeParams, activity, null, new TradeProcessCallback() {
	 					
	 					@Override
	 					public void onPaySuccess(TradeResult tradeResult) {
	 			 			L.i("成功，订单号：" + tradeResult.paySuccessOrders);
							for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
								sendOrder("" + tradeResult.paySuccessOrders.get(i));
							}
	 					}
	 					
	 					@Override
	 					public void onFailure(int code, String msg) {
	 						L.i("失败 " + code + msg);
	 						
	 					}
	 				});
				}else{
					TradeService tradeService = AlibabaSDK.getService(TradeService.class);
			        Map<String, String> exParams = new HashMap<String, String>();
					exParams.put("isv_code", Token.getToken(activity) + fnuo_id);
					exParams.put("itemDetailViewType", "taobaoH5");
					ItemDetailPage itemDetailPage = new ItemDetailPage(fnuo_id, exParams);
					
					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "TAOKE_PID_PLACEHOLDER";
					tradeService.show(itemDetailPage, taokeParams, activity, null, new TradeProcessCallback() {
						@Override
						public void onFailure(int code, String msg) {
							L.i("失败 " + code + msg);
						}
						
						@Override
						public void onPaySuccess(TradeResult tradeResult) {
							L.i("成功，订单号：" + tradeResult.paySuccessOrders);
							for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
								sendOrder("" + tradeResult.paySuccessOrders.get(i));
							}
						}
					});
				}
				
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				showLogin(view);
			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWindow.dismiss();

			}
		});
		// 需要设置一下此参数，点击外边可消失
		popWindow.setFocusable(true);
		final WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// Unlike showPopLike, dismissal here only restores window opacity and does not rebind the
		// grid, since no checkbox needs resetting.
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like),
				Gravity.CENTER, 0, 0);
	}
	/**
	 * On success, the SDK session's user id, nick and avatar go to getTaobaoLogin, and the user id
	 * is saved to preferences; on failure, the activity's unlogin view is made visible.
	 */
	public void showLogin(View view) {
		
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		loginService.showLogin(activity, new LoginCallback() {

			/**
			 * 授权成功的回调函数
			 */
			@Override
			public void onSuccess(Session session) {				
				L.i("msg","-isLogin-"+session.isLogin()+"-UserId-"+session.getUserId()+"-LoginTime-"+session.getLoginTime()+
						"[user]:nick="+ session.getUser().nick+"头像"+session.getUser().avatarUrl+"---"+session.getUser());
				getTaobaoLogin(session.getUserId(),session.getUser().nick,session.getUser().avatarUrl);
				SPUtils.setPrefString(activity, "user_id", session.getUserId());
			}

			/**
			 * 授权失败的回调函数
			 */
			@Override
			public void onFailure(int code, String msg) {
				L.i("授权取消");
				mq.id(R.id.unlogin).visibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Posts with type "2"; the signature takes four key-plus-value pieces in the same order as the
	 * parameters, for example "type2" and then "taobaoid" followed by the id. The "taobao" flag
	 * makes onAccessComplete store the returned token.
	 */
	private void getTaobaoLogin(String taobaoid,String nickname,String taobao_avatar_hd){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("taobaoid", taobaoid);
		map.put("user_nick_name_taobao",nickname );
		map.put("taobao_avatar_hd", taobao_avatar_hd);
		map.put("sign",
				Sign.getSign("type2",
						"taobaoid"
								+ taobaoid,"user_nick_name_taobao"+nickname,"taobao_avatar_hd"+taobao_avatar_hd));
		mq.request().setParams(map).setFlag("taobao").byPost(
				Urls.three_login,this);
	}
	public void sendOrder(String order_id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("order_id", order_id);
		map.put("sign",
				Sign.getSign(
						"token"
								+ Token.getToken(activity),
						"order_id"
								+ order_id));
		// Fired once per paid order from the trade callbacks; a success only logs the server
		// message.
		mq.request().setParams(map).setFlag("send").byPost(Urls.send_order, this);
	}

	private void addLike(String goodsid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("goodsid", goodsid);
		map.put("sign",
				Sign.getSign("token" + Token.getToken(activity), "goodsid" + goodsid));
		// Called after the map and is_mylike are already set to checked, so the UI does not wait
		// for the server result.
		mq.request().setParams(map).setFlag("like").byPost(Urls.add_like, this);
	}
	private void addfoot(String goodsid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("goodsid", goodsid);
		map.put("sign",
				Sign.getSign(
						"token" + Token.getToken(activity),
						"goodsid" + goodsid));
		mq.request().setParams(map).setFlag("addfoot").byPost(Urls.add_foot, this);
	}
	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			// The response is parsed before the flag is checked, so a null or malformed body
			// throws and is swallowed by the catch for every flag.
			JSONObject json = JSONObject.parseObject(response);
			if (flag.equals("send")
					&& NetResult.isSuccess(activity, success, response, error)) {
				L.i(json.getString("msg"));
			}
			if (flag.equals("like")
					&& NetResult.isSuccess(activity, success, response, error)) {
				L.i(json.getString("msg"));
			}
			if (flag.equals("addfoot")
					&& NetResult.isSuccess(activity, success, response, error)) {
				L.i(json.getString("msg"));
			}
			// A successful "taobao" response always stores data.token first. The next block then
			// decides whether a phone number is still needed.
			if(flag.equals("taobao") && NetResult.isSuccess(activity, success, response, error)){
				JSONObject data = json.getJSONObject("data");
				SPUtils.setPrefString(activity, "token", data.getString("token"));
			}
			if (flag.equals("taobao")
					&& NetResult.isSuccess(activity, success, response, error)) {
				JSONObject data = json.getJSONObject("data");
				// A missing phone sends the user to LoginPhoneActivity with the token as an extra;
				// otherwise the token is written to preferences again.
				if(data.getString("phone")==null){
					Intent intent = new Intent(activity, LoginPhoneActivity.class);
					intent.putExtra("token", data.getString("token"));
					activity.startActivity(intent);
				}else{
					SPUtils.setPrefString(activity, "token", data.getString("token"));
				}
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Caches a cell's child views in its tag, so recycled cells skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView img;
		TextView city, title, seller_name, price, count,tmall,return_price;
		CheckBox is_like;
	}
}
