/*
 * Binds a list of HomeHigh goods to list rows and handles taps on a row and on its like box.
 * getView loads each item's image with Glide, sets its text through MQuery, and keeps a
 * position-to-checked map that decides each like box's state. A row tap without a stored token
 * opens a login prompt. With a token it records a footprint and opens the goods page through the
 * trade service, and on payment each order id is posted back. This adapter is the listener for
 * every request it sends, and onAccessComplete tells the replies apart by their flag string.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.torvedex.www.enty.HomeHigh;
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

public class HomeHighAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
	Activity activity;
	List<HomeHigh> list;
	MQuery mq;
	ViewHolder holder;
	/**
	 * Shared by showPopLike and showPop; each call builds a new window and stores it here, and
	 * that window's button and dismiss listeners reach it through this field.
	 */
	private PopupWindow popWindow;
	private TextView pop_title;
	private Button ok;
	private ImageView close;
	private Button cancel;
	/** The like box of the row whose like request was sent last; its reply marks that box. */
	private CheckBox like_box;
	/**
	 * Maps row position to whether its like box is checked. configCheckMap seeds it, getView
	 * overwrites it from the item when logged in, and like taps toggle it.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public HomeHighAdapter(List<HomeHigh> list, Activity activity) {
		super();
		this.list = list;
		this.activity = activity;
		// Seeds one false entry per item present at construction; items added to the list later
		// get no entry until configCheckMap runs again or getView writes one.
		configCheckMap(false);
	}
	/**
	 * Writes the same value for keys 0 to list.size()-1 and leaves any higher keys untouched; with
	 * three items it sets keys 0, 1 and 2.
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
		// The id is simply the position, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder and mq are fields reassigned on every call, so after binding they point at the
		// last row bound.
		holder = new ViewHolder();
		mq=new MQuery(activity);
		// Children are looked up only for a freshly inflated row; a recycled row brings its holder
		// back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_home_high, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.return_price = (TextView) convertView
					.findViewById(R.id.return_price);
			holder.is_like = (CheckBox) convertView.findViewById(R.id.is_like);
			holder.high_tv=(TextView) convertView.findViewById(R.id.high_tv);
			holder.high_ly=(RelativeLayout) convertView.findViewById(R.id.high_ly);
			holder.high_fy=(FrameLayout) convertView.findViewById(R.id.high_fy);
			holder.h1=(ImageView) convertView.findViewById(R.id.ly_1);
			holder.h2=(ImageView) convertView.findViewById(R.id.ly_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only positions 0 and 1 show the header area, with h1 and high_tv on the first row and h2
		// on the second.
		if (position == 0) {
			holder.high_ly.setVisibility(View.VISIBLE);
			holder.high_tv.setVisibility(View.VISIBLE);
			holder.h1.setVisibility(View.VISIBLE);
			holder.h2.setVisibility(View.GONE);
		}else if(position==1){
			holder.high_ly.setVisibility(View.VISIBLE);
			holder.high_tv.setVisibility(View.GONE);
			holder.h1.setVisibility(View.GONE);
			holder.h2.setVisibility(View.VISIBLE);
		} else {
			holder.high_ly.setVisibility(View.GONE);
			holder.high_tv.setVisibility(View.GONE);
			holder.h1.setVisibility(View.GONE);
			holder.h2.setVisibility(View.GONE);
		}
		// Even positions get 20 px left and 10 px right, odd positions the reverse; for example
		// position 3 gets padding (10, 0, 20, 0).
		if(position%2==0){
			holder.high_fy.setPadding(20,0,10,0);
		}else{
			holder.high_fy.setPadding(10,0,20,0);
		}
		if(position==list.size()){
			if(list.size()%2==0){
				holder.high_fy.setVisibility(View.GONE);
			}
		}

		Glide.with(activity).load(list.get(position).getGoods_img()).placeholder(R.drawable.bg_loading_image).dontAnimate().into(holder.img);
		mq.id(holder.title).text(list.get(position).getGoods_title());
		// The price is shown with a yen sign prefixed to the raw value.
		mq.id(holder.price).text("¥"+list.get(position).getGoods_price());
		mq.id(holder.return_price).text(list.get(position).getReturnfb());
		// With a token, the item's is_mylike field decides the box ("1" checked, anything else
		// unchecked). Without a token, the map keeps what configCheckMap or the last popup
		// dismissal set.
		if(!Token.getToken(activity).equals("")){
			if(list.get(position).getIs_mylike().equals("1")){
				isCheckMap.put(position, true);
			}else{
				isCheckMap.put(position, false);
			}
		}
		// A position with no entry shows an unchecked box, whatever the reused view had.
		try{
			holder.is_like.setChecked(Boolean.TRUE.equals(isCheckMap.get(position)));
		}catch(Exception e){
			
		}
		holder.high_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// The listener captures this call's position, so a recycled row view is rebound to its new
		// item on each getView.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty token counts as logged out; the prompt gets the item's id, fnuo_id and
				// high-commission wap url so its cancel button can still open the goods.
				if (Token.getToken(activity).equals("")) {
					showPop(list.get(position).getId(),
							list.get(position).getFnuo_id(),list.get(position).getHighcommission_wap_url());
				} else {
					// The footprint request is sent before the page opens, so it goes out even if
					// the trade page then fails.
					addfoot(list.get(position).getId());
					// A non-null high-commission wap url is opened as a Page. Otherwise the item
					// detail page is opened by fnuo_id in the H5 view type.
					if(list.get(position).getHighcommission_wap_url()!=null){
						Map<String, Object> exParams = new HashMap<String, Object>();
						// isv_code is the token followed directly by fnuo_id; token "abc" and
						// fnuo_id "123" give "abc123".
						exParams.put("isv_code", Token.getToken(activity)
								+ list.get(position).getFnuo_id());
						Page page = new Page(list.get(position).getHighcommission_wap_url(), exParams);

						TaokeParams taokeParams = new TaokeParams();
						taokeParams.pid = "YOUR_TAOKE_PID";
						AlibabaSDK.getService(TradeService.class).show(page,
								taokeParams,activity, null, new TradeProcessCallback() {

									@Override
									public void onPaySuccess(TradeResult tradeResult) {
										L.i("成功，订单号："
												+ tradeResult.paySuccessOrders);
										// Each paid order id is turned into a string and posted on
										// its own through sendOrder, so three orders mean three
										// requests.
										for (int i = 0; i < tradeResult.paySuccessOrders
												.size(); i++) {
											sendOrder(tradeResult.paySuccessOrders
													.get(i) + "");
										}
									}

									@Override
									public void onFailure(int code, String msg) {
										L.i("失败 " + code + msg);
									}
								});
					}else{
						TradeService tradeService = AlibabaSDK
								.getService(TradeService.class);
						Map<String, String> params = new HashMap<String, String>();
						params.put("isv_code", Token.getToken(activity)
								+ list.get(position).getFnuo_id());
						params.put("itemDetailViewType", "taobaoH5");
						ItemDetailPage itemDetailPage = new ItemDetailPage(list.get(position).getFnuo_id(),
								params);

						TaokeParams taokeParams = new TaokeParams();
						taokeParams.pid = "YOUR_TAOKE_PID";
						tradeService.show(itemDetailPage,taokeParams, activity,
								null, new TradeProcessCallback() {

									@Override
									public void onFailure(int code, String msg) {
										L.i("失败 " + code + msg);
									}

									@Override
									public void onPaySuccess(TradeResult tradeResult) {
										L.i("成功，订单号："
												+ tradeResult.paySuccessOrders);
										for (int i = 0; i < tradeResult.paySuccessOrders
												.size(); i++) {
											sendOrder(tradeResult.paySuccessOrders
													.get(i) + "");
										}
									}

								});
					}
					
					
				}
			}
		});
		// Like taps read and write isCheckMap by the captured position, not the box's own checked
		// state.
		holder.is_like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Token.getToken(activity).equals("")) {
					// Without a token the prompt is shown and the list is redrawn, so the box goes
					// back to the state stored in the map.
					showPopLike();
					notifyDataSetChanged();
				} else {
					// The map and the item's is_mylike are both changed on the tap, so a later
					// getView shows the new state without waiting for the server.
					if (isCheckMap.get(position)) {
						isCheckMap.put(position,false);
						list.get(position).setIs_mylike("0");
						L.i("取消选中");
						deleteLike(list.get(position).getId());
					}else{
						isCheckMap.put(position, true);
						L.i("选中");
						// Only an add stores the box, because only the reply flagged "like" uses
						// like_box.
						like_box = (CheckBox) v;
						addLike(list.get(position).getId());
						list.get(position).setIs_mylike("1");
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * Caches one row's child views and is stored as that row view's tag.
	 */
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView price;
		TextView return_price;
		CheckBox is_like;
		TextView high_tv;
		RelativeLayout high_ly;
		FrameLayout high_fy;
		ImageView h1;
		ImageView h2;
	}
	/**
	 * Shows a login prompt for the like action from the pop_clear layout, centred on the
	 * activity's pop_like view, which the activity layout must contain. While it is open the
	 * window alpha is 0.7.
	 */
	private void showPopLike(){
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_clear,
				null);
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_title=(TextView) view.findViewById(R.id.pop_title);
		ok=(Button) view.findViewById(R.id.ok);
		close=(ImageView) view.findViewById(R.id.close);
		cancel=(Button) view.findViewById(R.id.cancel);
		
		// Cancel dismisses the popup and redraws. OK dismisses it and starts the login. Close only
		// dismisses.
		pop_title.setText("添加到我的喜欢需要登录，是否立即登录？");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				notifyDataSetChanged();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				showLogin(v);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.setFocusable(true);
		final WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截,事件无法传递给popwindow
			}

		});
		// On dismissal the alpha goes back to 1 and every like entry is reset to false, so a box
		// tapped while logged out shows unchecked again.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
				configCheckMap(false);
				notifyDataSetChanged();
			}
		});
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like),
				Gravity.CENTER, 0 , 0);
	}
	/**
	 * Posts the token and goods id with a sign built from each key joined to its value, in the
	 * same order as the params. The request is flagged "delete" and shows no progress dialog.
	 */
	private void deleteLike(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("goodsid", id);
		map.put("sign", Sign.getSign("token" + Token.getToken(activity),
				"goodsid" + id));
		mq.request().setParams(map).setFlag("delete").showDialog(false)
				.byPost(Urls.delete_like, this);
	}
	/**
	 * Builds the same pop_clear popup with rebate wording. OK starts the login. Cancel opens the
	 * goods page anyway, by wap url or by fnuo_id, in the same way as a logged-in row tap. Close
	 * only dismisses.
	 */
	private void showPop(String id, String fnuo_id ,String wap_url) {

		View view = LayoutInflater.from(activity).inflate(R.layout.pop_clear,
				null);
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_title = (TextView) view.findViewById(R.id.pop_title);
		ok = (Button) view.findViewById(R.id.ok);
		close = (ImageView) view.findViewById(R.id.close);
		cancel = (Button) view.findViewById(R.id.cancel);

		ok.setText("马上登录");
		cancel.setText("不登录前往");
		pop_title.setText("登录后才能获得返利，是否立即登录？");

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				popWindow.dismiss();
				if(wap_url!=null){
					Map<String, Object> exParams = new HashMap<String, Object>();
					// The token is read again when cancel is pressed, and that value is put before
					// fnuo_id in isv_code.
					exParams.put("isv_code", Token.getToken(activity) + fnuo_id);
					Page page = new Page(wap_url, exParams);
					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "YOUR_TAOKE_PID";
					AlibabaSDK.getService(TradeService.class).show(page,
							taokeParams, activity,
							null, new TradeProcessCallback() {

								@Override
								public void onPaySuccess(TradeResult tradeResult) {
									L.i("成功，订单号："
											+ tradeResult.paySuccessOrders);
									for (int i = 0; i < tradeResult.paySuccessOrders
											.size(); i++) {
										sendOrder(tradeResult.paySuccessOrders
												.get(i) + "");
									}
								}

								@Override
								public void onFailure(int code, String msg) {
									L.i("失败 " + code + msg);
								}
							});
				}else{
					TradeService tradeService = AlibabaSDK
							.getService(TradeService.class);
					Map<String, String> exParams = new HashMap<String, String>();
					exParams.put("isv_code", Token.getToken(activity) + fnuo_id);
					exParams.put("itemDetailViewType", "taobaoH5");
					ItemDetailPage itemDetailPage = new ItemDetailPage(fnuo_id,
							exParams);

					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "YOUR_TAOKE_PID";
					tradeService.show(itemDetailPage, taokeParams,
							activity, null, new TradeProcessCallback() {

								@Override
								public void onFailure(int code, String msg) {

									L.i("失败 " + code + msg);
								}

								@Override
								public void onPaySuccess(TradeResult tradeResult) {
									L.i("成功，订单号："
											+ tradeResult.paySuccessOrders);
									for (int i = 0; i < tradeResult.paySuccessOrders
											.size(); i++) {
										sendOrder(tradeResult.paySuccessOrders
												.get(i) + "");
									}
								}

							});
				}
				
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				showLogin(v);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.setFocusable(true);
		final WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截,事件无法传递给popwindow
			}

		});
		// Unlike showPopLike, dismissing this popup only restores the window alpha; the like map
		// is left as it is.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like),
				Gravity.CENTER, 0, 0);
	}
	
	
	
	/**
	 * Opens the SDK login. On success it registers the session with the server through
	 * getTaobaoLogin and stores the user id under "user_id". On failure it makes the activity's
	 * unlogin view visible; visibility 0 is View.VISIBLE.
	 */
	public void showLogin(View view){
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		loginService.showLogin(activity, new LoginCallback(){

			@Override
			public void onSuccess(Session session) {
				// UserId：通过UserId区别是否是同一个用户
				// LoginTime：登录成功的时间，单位毫秒
				L.i("msg", "-isLogin-"+session.isLogin()+ "-UserId-"+session.getUserId()+"-LoginTime-"+session.getLoginTime()+"[user]:nick="+session.getUser().nick+"头像"+session.getUser().avatarUrl+"---"+session.getUser());
				// The session's user nick and avatar url are sent to the server along with the
				// user id.
				getTaobaoLogin(session.getUserId(),session.getUser().nick,session.getUser().avatarUrl);
				SPUtils.setPrefString(activity, "user_id", session.getUserId());
			}

			@Override
			public void onFailure(int code, String message) {
				L.i("授权取消");
				mq.id(R.id.unlogin).visibility(0);
			}
		});
    }
	/**
	 * Sends a third-party login of type "2". The sign is built from each key joined to its value,
	 * in the same order as the params, so the first part is "type2". The reply is flagged
	 * "taobao".
	 */
	private void getTaobaoLogin(String taobaoid, String nickname,
			String taobao_avatar_hd) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("taobaoid", taobaoid);
		map.put("user_nick_name_taobao", nickname);
		map.put("taobao_avatar_hd", taobao_avatar_hd);
		map.put("sign", Sign.getSign("type2", "taobaoid" + taobaoid,
				"user_nick_name_taobao" + nickname, "taobao_avatar_hd"
						+ taobao_avatar_hd));
		mq.request().setParams(map).setFlag("taobao").byPost(Urls.three_login, this);
	}
	/**
	 * Reports one paid order id with the current token; the reply is flagged "send" and only its
	 * message is logged.
	 */
	private void sendOrder(String order_id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("order_id", order_id);
		map.put("sign", Sign.getSign("token" + Token.getToken(activity),
				"order_id" + order_id));
		mq.request().setParams(map).setFlag("send").byPost(Urls.send_order, this);
	}
	/**
	 * Records a viewed-goods footprint for the current token; the reply is flagged "addfoot".
	 */
	private void addfoot(String goodsid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("goodsid", goodsid);
		map.put("sign", Sign.getSign("token" + Token.getToken(activity),
				"goodsid" + goodsid));
		mq.request().setParams(map).setFlag("addfoot").byPost(Urls.add_foot, this);
	}
	/**
	 * Adds the goods to the user's likes; the reply, flagged "like", updates the box kept in
	 * like_box.
	 */
	private void addLike(String goodsid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(activity));
		map.put("goodsid", goodsid);
		map.put("sign", Sign.getSign("token" + Token.getToken(activity),
				"goodsid" + goodsid));
		mq.request().setParams(map).setFlag("like").byPost(Urls.add_like, this);
	}
	/**
	 * The response is parsed before the flag is checked. Each branch then acts only when
	 * NetResult.isSuccess agrees for that request.
	 */
	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		JSONObject json = JSONObject.parseObject(response);
		if (flag.equals("send") && NetResult.isSuccess(activity, success, response, error)) {
			L.i(json.getString("msg"));
		}
		if (flag.equals("like") && NetResult.isSuccess(activity, success, response, error)) {
			L.i(json.getString("msg"));
			// like_box is the box from the most recent add tap, so when two adds overlap, both
			// replies mark that same box.
			mq.id(like_box).image(R.drawable.favor1);
		}
		if (flag.equals("addfoot") && NetResult.isSuccess(activity, success, response, error)) {
			L.i(json.getString("msg"));
			
		}
		if (flag.equals("taobao") && NetResult.isSuccess(activity, success, response, error)) {
			JSONObject data = json.getJSONObject("data");
			// If the reply has no phone, the token is handed to LoginPhoneActivity as an extra and
			// not saved. If a phone is present, the token is stored under "token".
			if(data.getString("phone")==null){
				Intent intent=new Intent(activity,LoginPhoneActivity.class);
				intent.putExtra("token", data.getString("token"));
				activity.startActivity(intent);
			}else{
				SPUtils.setPrefString(activity, "token", data.getString("token"));
			}
		}
	}

}
