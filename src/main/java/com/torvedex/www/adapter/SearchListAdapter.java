/*
 * Binds a list of search-result goods to item rows and turns row taps into trade-page launches,
 * favourite toggles and network requests. getView fills each row and keeps each row's like-box
 * state in isCheckMap, keyed by position. It attaches listeners that open a login popup when
 * Token.getToken returns an empty string, and otherwise call the trade SDK and the like or
 * footprint endpoints. Each request helper uses the mq field, which holds the MQuery most recently
 * created by getView, with this adapter as listener. onAccessComplete dispatches each reply by the
 * flag string set when sending, and successful payments feed every order id back through
 * sendOrder.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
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

public class SearchListAdapter extends BaseAdapter implements NetAccess.NetAccessListener {

    MQuery mq;
    List<SearchList> list;
    ViewHolder holder;
    Activity activity;
    /**
     * Checked state of each row's like box, keyed by list position rather than by item. It is
     * seeded false for every position present at construction, and getView later rewrites it from
     * each item's is_mylike whenever a token exists.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public SearchListAdapter(List<SearchList> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        configCheckMap(false);
    }

    /**
     * Sets positions 0 to size-1 to the given value; keys for positions beyond the current size
     * are left as they are.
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
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder and MQuery are made on every call. For a recycled row the holder is then
        // replaced by the view's tag, while mq stays the new instance and becomes the one the
        // request helpers use.
        holder = new ViewHolder();
        mq = new MQuery(activity);
        // Only a newly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_list, null);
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
            holder= (ViewHolder) convertView.getTag();
        }
        Glide.with(activity).load(list.get(position).getGoods_img()).placeholder(R.drawable.bg_loading_image).dontAnimate().into(holder.img);
        mq.id(holder.price).text("¥" + list.get(position).getGoods_price());
        mq.id(holder.return_price).text(list.get(position).getReturnfb());
        mq.id(holder.count).text("月销" + list.get(position).getGoods_sales());
        // Shop id "2" shows the tmall label and prefixes the title with two full-width spaces. Any
        // other id hides the label, so a recycled row does not keep a label from its previous
        // item.
        if (list.get(position).getShop_id().equals("2")) {
            holder.tmall.setVisibility(View.VISIBLE);
            mq.id(holder.title).text("　　"+list.get(position).getGoods_title());
        } else {
            holder.tmall.setVisibility(View.GONE);
            mq.id(holder.title).text(list.get(position).getGoods_title());
        }
        // The map is rebuilt from the item's is_mylike, with "1" meaning checked, only while the
        // token is non-empty. Otherwise the map keeps what it had, which is false for every
        // position seeded at construction.
        if (!Token.getToken(activity).equals("")) {
            if (list.get(position).getIs_mylike().equals("1")){
                isCheckMap.put(position, true);
            }else {
                isCheckMap.put(position, false);
            }
        }
        // A position with no map entry shows an unchecked box, whatever the recycled view had.
        try {
            holder.is_like.setChecked(Boolean.TRUE.equals(isCheckMap.get(position)));
        } catch (Exception e) {
        }
        // The listener is replaced on each bind and captures this call's position, so a recycled
        // row always acts on the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                // With an empty token the rebate-login popup is shown instead. It receives the
                // item's id, fnuo id and wap url so the user can still open the page without
                // logging in.
                if (Token.getToken(activity).equals("")) {
                    showPop(list.get(position).getId(),list.get(position).getFnuo_id(),list.get(position).getHighcommission_wap_url());
                } else {
                    // The footprint request is sent before the trade page opens, on every tap with
                    // a token, whichever page type follows.
                    addfoot(list.get(position).getId());
                    // A non-null high-commission wap url is opened as a generic Page; otherwise
                    // the item detail page is opened by fnuo id in the H5 view type.
                    if (list.get(position).getHighcommission_wap_url() != null) {



                        L.i("url");
                        Map<String, Object> exParams = new HashMap<String, Object>();
                        // isv_code is the token with the fnuo id appended; for example, token
                        // "ab12" and fnuo id "5566" give "ab125566".
                        exParams.put("isv_code", Token.getToken(activity)+list.get(position).getFnuo_id());
                        Page page = new Page(list.get(position).getHighcommission_wap_url(), exParams);
                        final TaokeParams taokeParams = new TaokeParams();
                        taokeParams.pid = "YOUR_TAOKE_PID";
                        AlibabaSDK.getService(TradeService.class).show(page, taokeParams, activity, null, new TradeProcessCallback() {
                            @Override
                            public void onFailure(int code, String msg) {
                                L.i("失败 " + code + msg);
                            }
                            @Override
                            public void onPaySuccess(TradeResult tradeResult) {
                                // Each paid order id is reported separately, as one sendOrder
                                // request per entry in paySuccessOrders.
                                L.i( "成功，订单号：" + tradeResult.paySuccessOrders);
                                for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
                                    sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
                                }
                            }
                        });
                    } else {


                        L.i("id");

                        final TradeService tradeService = AlibabaSDK.getService(TradeService.class);

                        Map<String,String> exParams=new HashMap<String,String>();
                        exParams.put("isv_code", Token.getToken(activity)+list.get(position).getFnuo_id());
                        exParams.put("itemDetailViewType","taobaoH5");

                        ItemDetailPage itemDetailPage=new ItemDetailPage(list.get(position).getFnuo_id(),exParams);

                        final TaokeParams taokeParams = new TaokeParams();
                        taokeParams.pid = "YOUR_TAOKE_PID";
                        tradeService.show(itemDetailPage, taokeParams, activity, null, new TradeProcessCallback() {
                            @Override
                            public void onFailure(int code, String msg) {
                                L.i("失败 " + code + msg);
                            }
                            @Override
                            public void onPaySuccess(TradeResult tradeResult) {
                                L.i( "成功，订单号：" + tradeResult.paySuccessOrders);
                                for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
                                    sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
                                }
                            }
                        });
                    }


                }

            }
        });
        holder.is_like.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The CheckBox has already toggled itself by the time this runs. Calling
                // notifyDataSetChanged redraws the box from the map, which undoes that visual
                // toggle while the popup asks for login.
                if (Token.getToken(activity).equals("")) {
                    showPopLike();
                    notifyDataSetChanged();
                } else {
                        // The map entry and the item's is_mylike are flipped together. The next
                        // getView rebuilds the map from is_mylike, so changing only the map would
                        // be reverted on the next redraw.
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
    /**
     * These fields are shared by both popups. Each show replaces them, and the button listeners
     * dismiss whatever popWindow currently refers to.
     */
    private PopupWindow popWindow;
    private TextView pop_title;
    private Button ok,cancel;
    private ImageView close;
    /**
     * Asks for login before a favourite can be added. Ok dismisses and starts the SDK login,
     * cancel dismisses and redraws the list, and close only dismisses. The activity stays dimmed
     * while the popup shows.
     */
    private void showPopLike() {


        View popupWindow_view = LayoutInflater.from(activity).inflate(R.layout.pop_clear, null, false);

        popWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pop_title = (TextView) popupWindow_view.findViewById(R.id.pop_title);
        ok = (Button) popupWindow_view.findViewById(R.id.ok);
        close = (ImageView) popupWindow_view.findViewById(R.id.close);
        cancel = (Button) popupWindow_view.findViewById(R.id.cancel);
        pop_title.setText("添加到我的喜欢需要登录，是否立即登录？");

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                notifyDataSetChanged();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                showLogin(v);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });


        //设置允许在外点击消失
        popWindow.setFocusable(true);

        // Dims the whole activity window to 70% opacity. The dismiss listener below sets it back
        // to 1, so each exit path restores it by way of dismiss.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);

        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });


        // Dismissal by any route, including an outside touch, restores full opacity and redraws
        // the list so the like boxes match the map again.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                //在dismiss中恢复透明度
                notifyDataSetChanged();
            }
        });
        // Setting a non-null background lets the popup receive outside touches and dismiss itself,
        // which the touch interceptor above relies on.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // The host activity must contain a view with id pop_like. It serves only as the anchor,
        // and the popup is centred in that view's window.
        popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like),
                Gravity.CENTER, 0, 0);

    }
    /**
     * Removes a favourite. Each signature piece is key plus value, given in parameter order; for
     * example, "goodsid" with "42" gives "goodsid42". The reply carries flag "delete", which
     * onAccessComplete has no branch for, and no progress dialog is shown.
     */
    private void deleteLike(String id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", Token.getToken(activity));
        map.put("goodsid", id);
        map.put("sign",
                Sign.getSign("token" + Token.getToken(activity),
                        "goodsid" + id));
        mq.request().setParams(map).setFlag("delete")
                .showDialog(false).byPost(Urls.delete_like, this);
    }
    /**
     * Offers login before buying. Ok starts the SDK login, and close only dismisses. Cancel opens
     * the trade page anyway, using the same choice between wap url and item id as a tap made with
     * a token. Unlike the like popup, dismissing here restores opacity but does not redraw the
     * list.
     */
    private void showPop(final String id, final String fnuo_id, final String wap_url) {


        View popupWindow_view = LayoutInflater.from(activity).inflate(R.layout.pop_clear, null, false);

        popWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pop_title = (TextView) popupWindow_view.findViewById(R.id.pop_title);
        ok = (Button) popupWindow_view.findViewById(R.id.ok);
        close = (ImageView) popupWindow_view.findViewById(R.id.close);
        cancel = (Button) popupWindow_view.findViewById(R.id.cancel);
        ok.setText("马上登录");
        cancel.setText("不登录前往");
        pop_title.setText("登录后才能获得返利，是否立即登录？");

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                if (wap_url != null) {
                    Map<String, Object> exParams = new HashMap<String, Object>();
                    // While the token is still empty, isv_code is just the fnuo id.
                    exParams.put("isv_code", Token.getToken(activity)+fnuo_id);
                    Page page = new Page(wap_url, exParams);
                    final TaokeParams taokeParams = new TaokeParams();
                    taokeParams.pid = "YOUR_TAOKE_PID";
                    AlibabaSDK.getService(TradeService.class).show(page, taokeParams, activity, null, new TradeProcessCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            L.i("失败 " + code + msg);
                        }
                        @Override
                        public void onPaySuccess(TradeResult tradeResult) {
                            L.i("成功，订单号：" + tradeResult.paySuccessOrders);
                            for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
                                sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
                            }
                        }
                    });
                } else {
            TradeService tradeService = AlibabaSDK.getService(TradeService.class);
             
                    Map<String,String> exParams=new HashMap<String,String>();
                    exParams.put("isv_code", Token.getToken(activity)+fnuo_id);
                    exParams.put("itemDetailViewType","taobaoH5");
                    
                    ItemDetailPage itemDetailPage=new ItemDetailPage(fnuo_id,exParams);
 
                    final TaokeParams taokeParams = new TaokeParams();
                    taokeParams.pid = "YOUR_TAOKE_PID";
                    tradeService.show(itemDetailPage, taokeParams, activity, null, new TradeProcessCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            L.i("失败 " + code + msg);
                        }
                        @Override
                        public void onPaySuccess(TradeResult tradeResult) {
                            L.i("成功，订单号：" + tradeResult.paySuccessOrders);
                            for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
                                sendOrder(String.valueOf(tradeResult.paySuccessOrders.get(i)));
                            }
                        }
                    });
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
                showLogin(v);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        //设置允许在外点击消失
        popWindow.setFocusable(true);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                //在dismiss中恢复透明度
            }
        });
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like),
                Gravity.CENTER, 0, 0);
    }
    /**
     * Opens the trade SDK login. On failure, the activity's unlogin view is made visible through
     * mq. On success, the session's user id, nick and avatar url are passed to getTaobaoLogin.
     */
    public void showLogin(final View v) {
        final LoginService loginService = AlibabaSDK.getService(LoginService.class);
        loginService.showLogin(activity, new LoginCallback() {

            @Override
            public void onFailure(int code, String message) {
                L.i("授权取消");
                mq.id(R.id.unlogin).visibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Session session) {
                L.i("msg","-isLogin-" + session.isLogin() + "-UserId-" + session.getUserId() + "-LoginTime-" + session.getLoginTime() + "[user]:nick=" + session.getUser().nick + "头像" + session.getUser().avatarUrl + "---" + session.getUser());
                getTaobaoLogin(session.getUserId(),session.getUser().nick,session.getUser().avatarUrl);
            }
        });
    }
    /**
     * Exchanges the SDK login for a server token through the three-party login endpoint, with type
     * "2". The signature inputs follow the parameter order, key then value, and the reply arrives
     * in onAccessComplete under flag "taobao".
     */
    private void getTaobaoLogin(String taobaoid, String nickname , String taobao_avatar_hd) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "2");
        map.put("taobaoid", taobaoid);
        map.put("user_nick_name_taobao", nickname);
        map.put("taobao_avatar_hd", taobao_avatar_hd);
        map.put("sign",
                Sign.getSign("type2" , "taobaoid"+taobaoid , "user_nick_name_taobao"+nickname , "taobao_avatar_hd"+taobao_avatar_hd));
        mq.request().setParams(map).setFlag("taobao")
                .byPost(Urls.three_login, this);
    }
    /**
     * Reports one paid order id to the server together with the current token; the payment
     * callbacks call it once per order.
     */
    public void sendOrder(String order_id) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", Token.getToken(activity));
        map.put("order_id", order_id);
        map.put("sign", Sign.getSign("token" + Token.getToken(activity),
                "order_id" + order_id));
        mq.request().setParams(map).setFlag("send")
                .byPost(Urls.send_order, this);
    }
    /**
     * Adds a favourite, signed the same way as deleteLike; its reply is handled under flag "like"
     * and is only logged.
     */
    private void addLike(String goodsid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", Token.getToken(activity));
        map.put("goodsid", goodsid);
        map.put("sign",
                Sign.getSign("token" + Token.getToken(activity),
                        "goodsid" + goodsid));
        mq.request().setParams(map).setFlag("like")
                .byPost(Urls.add_like, this);
    }
    /**
     * Records a footprint for the tapped goods; its reply is handled under flag "addfoot" and is
     * only logged.
     */
    private void addfoot(String goodsid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", Token.getToken(activity));
        map.put("goodsid", goodsid);
        map.put("sign",
                Sign.getSign("token" + Token.getToken(activity),
                        "goodsid" + goodsid));
        mq.request().setParams(map).setFlag("addfoot")
                .byPost(Urls.add_foot, this);
    }
    
    /**
     * The response is parsed before the flag is checked, and each branch also requires
     * NetResult.isSuccess. The "send", "like" and "addfoot" branches only log the server message.
     * Any exception, such as an unparsable response, is caught and ignored.
     */
    @Override
    public void onAccessComplete(boolean success, String response,
                                 VolleyError error, String flag) {
        try {
            JSONObject json = JSONObject.parseObject(response);
            if (flag.equals("send") && NetResult.isSuccess(activity, success, response, error)) {
                L.i(json.getString("msg"));
            }
            if (flag.equals("like") && NetResult.isSuccess(activity, success, response, error)) {
                L.i(json.getString("msg"));
            }
            if (flag.equals("addfoot") && NetResult.isSuccess(activity, success, response, error)) {
                L.i(json.getString("msg"));
            }
            if (flag.equals("taobao") && NetResult.isSuccess(activity, success, response, error)) {
                // When data has no phone, the new token is passed as an extra to
                // LoginPhoneActivity instead of being stored. Otherwise the token is saved to
                // preferences under "token".
                JSONObject data = json.getJSONObject("data");
                    if (data.getString("phone") == null) {
                        Intent intent = new Intent(activity, LoginPhoneActivity.class);
                        intent.putExtra("token", data.getString("token"));
                        activity.startActivity(intent);
                    } else {
                        SPUtils.setPrefString(activity, "token", data.getString("token"));
                    }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds the child views of one row and is stored as the row's tag, so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        ImageView img;
        TextView title;
        TextView city;
        TextView tmall;
        TextView  seller_name;
        TextView price;
        TextView return_price;
        TextView count;
        CheckBox is_like;
    }
}
