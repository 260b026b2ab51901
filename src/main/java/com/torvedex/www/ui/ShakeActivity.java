/*
 * Shows one recommended item, then on a phone shake or a tap on the shake image plays a sound and
 * vibration and opens a popup with a second item fetched from the server. Every server reply comes
 * back through onAccessComplete, which tells requests apart by their flag string and fills fields
 * that the click handlers read later. The canShake gate and the popup's dismiss listener keep a
 * single shake cycle running at a time. From the main card or the popup, the user can open a
 * purchase page through the Alibaba trade SDK, which reports each paid order back to the server,
 * or share through the Umeng share popup.
 */
package com.torvedex.www.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.L;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;
import com.taobao.tae.sdk.model.TaokeParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as click listener, accelerometer listener and network callback at once, so onClick,
 * onSensorChanged and onAccessComplete all share the fields below.
 */
public class ShakeActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, NetAccess.NetAccessListener {

	private ImageView shake;
	private ImageView goods_img;
	private View shake_title;
	private TextView goodsTitle;
	private TextView old;
	private TextView oldPrice;
	private TextView now;
	private TextView price;
	/**
	 * Gate that lets only one shake run at a time. Cleared in onSensorChanged and by a tap on the
	 * shake image, and set again only when the result popup is dismissed.
	 */
	private boolean canShake = true;
	private MQuery mq;
	private View view;
	private PopupWindow popWindow;
	private PopupWindow sharePopWindow;
	private TextView pop_msg;
	private RelativeLayout goods_ly;
	private LinearLayout buy_ly;
	private ImageView pop_img;
	private TextView pop_fan;
	private TextView pop_old_price;
	private TextView pop_price;
	private TextView pop_title;
	private SensorManager mSensorManger;
	private Vibrator mVibrator;
	private LinearLayout share;
	/**
	 * Share text and image stay null until the "share_info" reply arrives, and the share link
	 * stays null until the "info" reply arrives.
	 */
	private String share_word = null;
	private String share_img = null;
	private String share_url = null;
	private LinearLayout wechat_circle;
	private LinearLayout wechat_friend;
	private LinearLayout sina_ly;
	private LinearLayout qzone_ly;

	UMShareAPI mShareAPI;
	/**
	 * Filled by the "get" reply. id is what gets recorded for the main card, and fnuo_id is the
	 * item id used when no page URL came back.
	 */
	private String id,fnuo_id;
	private ProgressBar pg;

	/**
	 * Null until the "get" reply sets it, and fastjson's getString also yields null if the key is
	 * absent; null selects the item-detail branch in onClick.
	 */
	private String goods_url = null;
	/**
	 * The popup's counterparts of goods_url, fnuo_id and id, filled by the "shake" reply.
	 */
	private String pop_url = null;
	private String pop_id,shake_id;
	private String tid;
	private String nickname;

	/**
	 * Only a successful result is logged; errors and cancels are ignored.
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	@Override
	public void createActivity(Bundle bundle) {
		setContentView(R.layout.activity_shake);
		mShareAPI = UMShareAPI.get(this);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.id(R.id.title).text("摇一摇");
		mq.id(R.id.back).clicked(this);
		mq.id(R.id.shake).clicked(this);
		mq.id(R.id.recommemd).clicked(this);
		shake = (ImageView) findViewById(R.id.shake);
		goods_img = (ImageView) findViewById(R.id.goods_img);
		pg = (ProgressBar) findViewById(R.id.shake_pg);
		shake_title = findViewById(R.id.shake_title);
		goodsTitle = (TextView) findViewById(R.id.goods_title);
		old = (TextView) findViewById(R.id.old);
		oldPrice = (TextView) findViewById(R.id.old_price);
		now = (TextView) findViewById(R.id.now);
		price = (TextView) findViewById(R.id.price);
		goodsTitle.getPaint().setFakeBoldText(true);
		old.getPaint().setFakeBoldText(true);
		oldPrice.getPaint().setFakeBoldText(true);
		now.getPaint().setFakeBoldText(true);
		price.getPaint().setFakeBoldText(true);
		mSensorManger = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_init_rotate);
		// A repeat count of 2 plays the animation three times in all.
		animation.setRepeatCount(2);
		shake.startAnimation(animation);
		if(Token.getToken(this).equals("")){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}else{
			getData();
		}
	}

	/**
	 * Sends both requests at once with the same token and signature. Their replies may arrive in
	 * either order, and each is handled by its own flag.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(this));
		map.put("sign", Sign.getSign("token" + Token.getToken(this)));
		mq.request().setParams(map).setFlag("get").byPost(Urls.shake, this);
		mq.request().setParams(map).setFlag("info").byPost(Urls.info, this);

	}

	@Override
	public void initView() {
		getShareInfo();
	}

	/**
	 * Needs no token, so it is sent even when initData is about to redirect to login.
	 */
	private void getShareInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sign", Sign.getSign());
		mq.request().setParams(map).setFlag("share_info").byPost(Urls.share_title, this);
	}

	/**
	 * Posts to the same endpoint as the "get" request, but the "shake" flag routes the reply into
	 * the popup's views instead of the main card.
	 */
	private void shakeData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(this));
		map.put("sign", Sign.getSign("token" + Token.getToken(this)));
		mq.request().setParams(map).setFlag("shake").byPost(Urls.shake, this);
	}

	@Override
	public void onClick(View v) {
		// Built on every click, before the switch, from whatever share_img holds at that moment,
		// which may still be null.
		UMImage image = new UMImage(ShakeActivity.this, share_img);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.shake:
				// The tap path closes the gate itself, so accelerometer shakes are ignored until
				// the popup is dismissed.
				canShake = false;
				shake();
				break;
			case R.id.share:
				showShare();
				break;
			case R.id.wechat_circle:
				// These ids live only in the share popup, so sharePopWindow already exists when they
				// are clicked.
				sharePopWindow.dismiss();
				new ShareAction(ShakeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withText(share_word).withTargetUrl(share_url).withMedia(image).share();
				break;
			case R.id.wechat_friend:
				sharePopWindow.dismiss();
				new ShareAction(ShakeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
						.withMedia(image).withTargetUrl(share_url).withText(share_word).share();
				break;
			case R.id.sina:
				sharePopWindow.dismiss();
				new ShareAction(ShakeActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
						.withText(share_word).withMedia(image).withTargetUrl(share_url).share();
				break;
			case R.id.qzone:
				sharePopWindow.dismiss();
				new ShareAction(ShakeActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
						.withText(share_word).withTargetUrl(share_url).withMedia(image).share();
				break;
			case R.id.recommemd:
				// The item is recorded first, whichever page is opened afterwards.
				addfoot(id);
				// With a URL from the "get" reply, the URL is opened as a page. Otherwise the
				// item-detail page for fnuo_id is shown in H5 view. In both branches isv_code is
				// the token followed by the id, e.g. token "abc" and id "42" give "abc42".
				if(goods_url != null){
					Map<String, Object> exParams = new HashMap<String, Object>();
					exParams.put("isv_code",new StringBuilder().append(Token.getToken(this)).append(id).toString());
					Page page = new Page(goods_url, exParams);
					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "YOUR_TAOKE_PID";
					AlibabaSDK.getService(TradeService.class).show(page,taokeParams,this,null, new TradeProcessCallback() {
						@Override
						public void onPaySuccess(TradeResult tradeResult) {
							//交易成功
							L.i("成功，订单号：" + tradeResult.paySuccessOrders);
							// Each paid order id is sent in its own sendOrder request.
							for(int i=0;i<tradeResult.paySuccessOrders.size();i++){
								sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
							}

						}

						@Override
						public void onFailure(int code, String msg) {
							//交易失败
							L.i("失败 " + code + msg);
						}
					});
				}else{
					TradeService tradeService = AlibabaSDK.getService(TradeService.class);
					Map<String, String> exParams = new HashMap<String, String>();
					exParams.put("isv_code", new StringBuilder().append(Token.getToken(this)).append(fnuo_id).toString());
					exParams.put("itemDetailViewType", "taobaoH5");
					ItemDetailPage itemDetailPage = new ItemDetailPage(fnuo_id, exParams);
					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "YOUR_TAOKE_PID";
					tradeService.show(itemDetailPage, taokeParams, this, null,
							new TradeProcessCallback() {
								@Override
								public void onFailure(int code, String msg) {
									L.i("失败 " + code + msg);
								}

								@Override
								public void onPaySuccess(TradeResult tradeResult) {
									L.i("成功，订单号：" + tradeResult.paySuccessOrders);
									for(int i=0;i<tradeResult.paySuccessOrders.size();i++){
										sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
									}
								}
							});
				}

				break;
		}
	}

	/**
	 * Inflates a new share popup on each call and wires its four platform rows back to onClick,
	 * which dismisses it before sharing. It spans the full width, takes its own height and sits at
	 * the bottom of the pop_main view.
	 */
	private void showShare() {
		final View share_view = LayoutInflater.from(this).inflate(R.layout.pop_invite, null);
		wechat_circle = (LinearLayout) share_view.findViewById(R.id.wechat_circle);
		wechat_friend = (LinearLayout) share_view.findViewById(R.id.wechat_friend);
		sina_ly = (LinearLayout) share_view.findViewById(R.id.sina);
		qzone_ly = (LinearLayout) share_view.findViewById(R.id.qzone);
		wechat_circle.setOnClickListener(this);
		wechat_friend.setOnClickListener(this);
		sina_ly.setOnClickListener(this);
		qzone_ly.setOnClickListener(this);
		sharePopWindow = new PopupWindow(share_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sharePopWindow.setFocusable(true);
		sharePopWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the popup's normal handling.
				return false;
			}

		});
		sharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		// The popup gets a background drawable so the focusable popup can close on an outside
		// touch or the back key.
		sharePopWindow.setBackgroundDrawable(new BitmapDrawable());
		sharePopWindow.showAtLocation((View) findViewById(R.id.pop_main), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * The signature covers each key joined to its value, e.g. "token" + token and "order_id" +
	 * order_id.
	 */
	private void sendOrder(String order_id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(this));
		map.put("order_id", order_id);
		map.put("sign", Sign.getSign("token" + Token.getToken(this), "order_id"+order_id));
		mq.request().setParams(map).setFlag("send").byPost(Urls.send_order, this);
	}

	/**
	 * Records a viewed item. It is signed the same way as sendOrder, over the token and "goodsid"
	 * + goodsid.
	 */
	private void addfoot(String goodsid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(this));
		map.put("goodsid", goodsid);
		map.put("sign", Sign.getSign("token" + Token.getToken(this), "goodsid"+goodsid));
		mq.request().setParams(map).setFlag("addfoot").byPost(Urls.add_foot, this);
	}

	/**
	 * Fetches the message text that the "shakemsg" reply writes into the popup's pop_msg.
	 */
	private void shakeMsg(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Token.getToken(this));
		map.put("sign", Sign.getSign("token" + Token.getToken(this)));
		mq.request().setParams(map).setFlag("shakemsg").byPost(Urls.shakemessage, this);
	}

	/**
	 * Timeline of one shake: spin, beep and vibrate, and hide the shake image at once. The
	 * progress bar shows at 400 ms and hides at 1500 ms, when the popup also opens. Each delay
	 * runs on its own Handler, so the three steps do not depend on one another.
	 */
	private void shake() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_rotate);
		animation.setRepeatCount(2);
		shake.startAnimation(animation);
		playBeepSoundAndVibrate();
		shake.setVisibility(View.GONE);
		new Handler() {
			public void handleMessage(Message msg) {

				pg.setVisibility(View.VISIBLE);

			}

		}.sendEmptyMessageDelayed(0, 400);
		new Handler() {
			public void handleMessage(Message msg) {

				pg.setVisibility(View.GONE);

			}

		}.sendEmptyMessageDelayed(0, 1500);
		new Handler() {
			public void handleMessage(Message msg) {
				Activity activity = ShakeActivity.this;
				while (activity.getParent() != null) {
					activity = activity.getParent();

				}
				// Any exception from building or showing the popup is printed and swallowed.
				// Because only the dismiss listener reopens the gate, canShake then stays false.
				try {
					showPop();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.sendEmptyMessageDelayed(0, 1500);

	}

	/**
	 * Builds a new full-screen popup for each shake. It binds the popup's views, requests its item
	 * and message, and on dismissal restores the shake image and reopens the gate.
	 */
	private void showPop() {
		view = LayoutInflater.from(this).inflate(R.layout.pop_shake, null);
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popWindow.setFocusable(true);
		share = (LinearLayout) view.findViewById(R.id.share);
		share.setOnClickListener(this);
		pop_msg = (TextView) view.findViewById(R.id.shake_msg);
		goods_ly = (RelativeLayout) view.findViewById(R.id.goods_detail);
		buy_ly = (LinearLayout) view.findViewById(R.id.buy_now);
		pop_img = (ImageView) view.findViewById(R.id.img);
		pop_fan = (TextView) view.findViewById(R.id.fan);
		pop_old_price = (TextView) view.findViewById(R.id.old_price);
		pop_price = (TextView) view.findViewById(R.id.price);
		pop_title = (TextView) view.findViewById(R.id.title);
		// Strike-through is added to the paint's other flags.
		pop_old_price.getPaint().setFlags(pop_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The requests go out only after the popup's views are looked up, because the "shake" and
		// "shakemsg" replies write straight into pop_title, pop_msg and the other popup views.
		shakeData();
		shakeMsg();
		goods_ly.setAlpha(0.7f);
		buy_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same two-branch flow as the recommend click, but with the popup's shake_id,
				// pop_url and pop_id.
				addfoot(shake_id);
				if(pop_url != null){
					Map<String, Object> exParams = new HashMap<String, Object>();
					exParams.put("isv_code",new StringBuilder().append(Token.getToken(ShakeActivity.this)).append(shake_id).toString());
					Page page = new Page(pop_url, exParams);
					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "YOUR_TAOKE_PID";
					AlibabaSDK.getService(TradeService.class).show(page,taokeParams,ShakeActivity.this,null, new TradeProcessCallback() {
						@Override
						public void onPaySuccess(TradeResult tradeResult) {
							//交易成功
							L.i("成功，订单号：" + tradeResult.paySuccessOrders);
							for(int i=0;i<tradeResult.paySuccessOrders.size();i++){
								sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
							}

						}

						@Override
						public void onFailure(int code, String msg) {
							//交易失败
							L.i("失败 " + code + msg);
						}
					});
				}else{
					TradeService tradeService = AlibabaSDK.getService(TradeService.class);
					Map<String, String> exParams = new HashMap<String, String>();
					exParams.put("isv_code", new StringBuilder().append(Token.getToken(ShakeActivity.this)).append(pop_id).toString());
					exParams.put("itemDetailViewType", "taobaoH5");
					ItemDetailPage itemDetailPage = new ItemDetailPage(pop_id, exParams);
					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "YOUR_TAOKE_PID";
					tradeService.show(itemDetailPage, taokeParams, ShakeActivity.this, null,
							new TradeProcessCallback() {
								@Override
								public void onFailure(int code, String msg) {
									L.i("失败 " + code + msg);
								}

								@Override
								public void onPaySuccess(TradeResult tradeResult) {
									L.i("成功，订单号：" + tradeResult.paySuccessOrders);
									for(int i=0;i<tradeResult.paySuccessOrders.size();i++){
										sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
									}
								}
							});
				}

			}
		});
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				shake.setVisibility(View.VISIBLE);
				// The only place the gate is reopened, so a new shake can start only after this
				// popup closes.
				canShake = true;
			}
		});
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Anchored below the title bar view.
		popWindow.showAsDropDown(shake_title);

	}

	/**
	 * Player volume is 0.10 on each channel, and the vibration lasts 200 ms.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	private SoundPool pool;
	private boolean playBeep;
	private boolean vibrate;
	private MediaPlayer mediaPlayer;

	/**
	 * Creates the player at most once, and only while playBeep is set. It plays the raw sound by
	 * file-descriptor range at low volume. On IOException the player is discarded, so later shakes
	 * stay silent but still vibrate.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Makes the hardware volume keys adjust the music stream this player uses.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.shake_sound);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// playBeep is false whenever the ringer was not in normal mode at the last resume.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Seeking back to the start lets the next start() replay the sound from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		// Registered on every resume and removed on every pause.
		mSensorManger.registerListener(this, mSensorManger.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops accelerometer events while the activity is paused, so no shake fires in the
		// background.
		mSensorManger.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		float[] values = event.values;
		if (type == Sensor.TYPE_ACCELEROMETER) {
			// any axis at or beyond ±15 counts as a shake
			float threshold = 15;
			if (Math.abs(values[0]) >= threshold || Math.abs(values[1]) >= threshold || Math.abs(values[2]) >= threshold) {

				if (canShake) {
					canShake = false;
					shake();
				}
			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onAccessComplete(boolean success, String response, VolleyError error, String flag) {
		// Fills the main card. The price view shows "returnfb", and the old-price view shows
		// "goods_price".
		if (flag.equals("get")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				JSONObject data = json.getJSONObject("data");
				fnuo_id = data.getString("fnuo_id");
				id = data.getString("id");
				goodsTitle.setText(data.getString("goods_title"));
				Glide.with(this).load(data.getString("goods_img_max")).dontAnimate().into(goods_img);
				price.setText(data.getString("returnfb"));
				oldPrice.setText(data.getString("goods_price"));
				goods_url = data.getString("highcommission_wap_url");


			}
		}
		// Fills the popup. Prices get a "¥" prefix and the return amount gets a "返" prefix.
		if (flag.equals("shake")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				JSONObject data = json.getJSONObject("data");
				pop_id  = data.getString("fnuo_id");
				shake_id = data.getString("id");
				pop_title.setText(data.getString("goods_title"));
				Glide.with(this).load(data.getString("goods_img_max")).dontAnimate().into(pop_img);
				pop_price.setText("¥" + data.getString("goods_price"));
				pop_old_price.setText("¥" + data.getString("goods_cost_price"));
				pop_fan.setText("返" + data.getString("returnfb"));
				pop_url = data.getString("highcommission_wap_url");
			}
		}

		// Order and record replies only have their "msg" logged.
		if (flag.equals("send")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				L.i(json.getString("msg"));


			}
		}
		if (flag.equals("addfoot")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				L.i(json.getString("msg"));


			}
		}

		if (flag.equals("shakemsg")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				JSONObject data = json.getJSONObject("data");

				pop_msg.setText(data.getString("r_message"));


			}
		}
		// Share text and image used by the four share buttons.
		if (flag.equals("share_info")) {
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				JSONObject data = json.getJSONObject("data");
				share_word = data.getString("word");
				share_img = data.getString("img");
			}
		}
		// The share link is built from the returned nickname and tid, concatenated into the query
		// as received.
		if(flag.equals("info")){
			if (NetResult.isSuccess(this, success, response, error)) {
				JSONObject json = JSONObject.parseObject(response);
				JSONObject data = json.getJSONObject("data");
				tid = data.getString("tid");
				nickname = data.getString("nickname");
				share_url = "http://www.shop.example/?mod=wap&act=other&ctrl=invfriends1&name="+nickname+"&tid="+tid;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.activity_null);
		shake = null;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mSensorManger.unregisterListener(this);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share SDK so that share flows started here can deliver
		// their callbacks.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}


}
