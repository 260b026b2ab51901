/*
 * Shows high-return goods in a grid, each cell with an image, a title, prices, a return amount and
 * a like checkbox, and turns taps into trade-SDK pages, login prompts and signed POST requests.
 * Like state per position is kept in isCheckMap: it is seeded false for every row and is
 * overwritten from each item's is_mylike flag whenever a token exists. Tapping a cell without a
 * token opens a popup that offers to log in or to go on without logging in. With a token, the tap
 * records a browse entry and then opens either the item's wap URL page or its detail page, and
 * every paid order is reported back. All requests use this adapter as their listener and are told
 * apart by flag in onAccessComplete, through the MQuery made in the latest getView.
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
import com.torvedex.www.enty.HighReturn;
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

public class HighReturnAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
    ViewHolder holder;
    Activity activity;
    MQuery mq;
    List<HighReturn> list;
    /**
     * The popup widgets are rebuilt each time a popup is shown. Button handlers dismiss whichever
     * popup is current.
     */
    private PopupWindow popWindow;
    private Button ok;
    private ImageView close;
    private Button cancel;
    private TextView pop_title;
    /**
     * Keyed by list position. Entries exist only for positions 0 to size-1 at construction or at
     * the last configCheckMap call. Rows added later get an entry only when getView runs with a
     * token.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<>();

    public HighReturnAdapter(List<HighReturn> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        configCheckMap(false);
    }

    /**
     * Sets every current position to the given value. It is called with false at construction and
     * when the like-login popup is dismissed.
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
        holder = new ViewHolder();
        mq = new MQuery(activity);
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the grid's layout params on the
            // cell.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_high_grid, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.old_price = (TextView) convertView.findViewById(R.id.old_price);
            holder.return_price = (TextView) convertView.findViewById(R.id.return_price);
            holder.is_like = (CheckBox) convertView.findViewById(R.id.is_like);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(activity).load(list.get(position).getGoods_img()).dontAnimate().into(holder.img);
        mq.id(holder.title).text(list.get(position).getGoods_title());
        mq.id(holder.price).text("¥" + list.get(position).getGoods_price());
        mq.id(holder.old_price).text(list.get(position).getGoods_cost_price());
        mq.id(holder.return_price).text(list.get(position).getReturnfb());
        // With no token the map keeps its earlier value, which is false from construction or from
        // configCheckMap.
        if (!Token.getToken(activity).equals("")) {
            if (list.get(position).getIs_mylike().equals("1")) {
                isCheckMap.put(position, true);
            } else {
                isCheckMap.put(position, false);
            }
        }
        // A position with no map entry shows an unchecked box, whatever the recycled view had.
        try {
            holder.is_like.setChecked(Boolean.TRUE.equals(isCheckMap.get(position)));
        } catch (Exception e) {
        }
        // A cell tap with no token only opens the login-or-continue popup. With a token it records
        // the browse, then picks the page type by whether the item has a wap URL.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Token.getToken(activity).equals("")) {
                    showPop(list.get(position).getId(), list.get(position).getFnuo_id(), list.get(position)
                            .getHighcommission_wap_url());
                } else {
                    addfoot(list.get(position).getId());
                    if (list.get(position).getHighcommission_wap_url() != null) {
                        Map<String, Object> exParams = new HashMap<>();
                        // The isv_code is the token joined directly to fnuo_id. For example, token
                        // "abc" and fnuo_id "123" give "abc123".
                        exParams.put("isv_code", Token.getToken(activity) + list.get(position).getFnuo_id());
                        Page page = new Page(list.get(position).getHighcommission_wap_url(), exParams);
                        TaokeParams taokeParams = new TaokeParams();
                        taokeParams.pid = "YOUR_TAOKE_PID";
                        AlibabaSDK.getService(TradeService.class).show(page, taokeParams, activity, null, new TradeProcessCallback() {
                            @Override
                            public void onPaySuccess(TradeResult tradeResult) {
                                L.i("成功，订单号：" + tradeResult.paySuccessOrders);
                                // Each paid order id is turned into a string and sent separately
                                // through sendOrder.
                                for (int i = 0; i < tradeResult.paySuccessOrders.size(); i++) {
                                    sendOrder("" + tradeResult.paySuccessOrders.get(i));
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                L.i("失败 " + code + msg);
                            }
                        });
                    } else {
                        // With no wap URL, the detail page is opened by fnuo_id and typed as
                        // taobaoH5.
                        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
                        //申明自定义参数
                        Map<String, String> exParams = new HashMap<>();
                        exParams.put("isv_code", Token.getToken(activity) + list.get(position).getFnuo_id());
                        exParams.put("itemDetailViewType", "taobaoH5");
                        //声明类型为详情页面
                        ItemDetailPage itemDetailPage = new ItemDetailPage(list.get(position).getFnuo_id(), exParams);
                        TaokeParams taokeParams = new TaokeParams();
                        taokeParams.pid = "YOUR_TAOKE_PID";
                        //调用 detail 页面渲染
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
        // The click has already toggled the box on screen. Without a token, the redraw puts it
        // back to the map's value while the login popup is shown. With a token, the map entry and
        // the item's is_mylike flip together, so a later getView with a token keeps the same
        // state, and the matching delete or add request is sent.
        holder.is_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Token.getToken(activity).equals("")) {
                    showPopLike();
                    notifyDataSetChanged();
                } else if (isCheckMap.get(position)) {
                    isCheckMap.put(position, false);
                    list.get(position).setIs_mylike("0");
                    L.i("取消选中");
                    //取消添加喜欢
                    deleteLike(list.get(position).getId());
                } else {
                    isCheckMap.put(position, true);
                    L.i("选中");
                    //添加商品喜欢
                    addLike(list.get(position).getId());
                    list.get(position).setIs_mylike("1");
                }
            }
        });
        return convertView;
    }

    /**
     * Login prompt for likes. Ok dismisses the popup and starts the login, and cancel dismisses it
     * and redraws. The window is dimmed to 0.7 alpha while it is shown. Dismissing restores full
     * alpha and resets every row to unliked before redrawing.
     */
    private void showPopLike() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_clear, null);
        popWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop_title = (TextView) view.findViewById(R.id.pop_title);
        ok = (Button) view.findViewById(R.id.ok);
        close = (ImageView) view.findViewById(R.id.close);
        cancel = (Button) view.findViewById(R.id.cancel);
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
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        // Returning false leaves every touch to the popup's normal handling. Together with focus
        // and the background drawable, a touch outside the popup can then dismiss it.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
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
        // Centered over the activity's pop_like view, so that view must exist in the activity's
        // current layout.
        popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like), Gravity.CENTER, 0, 0);
    }

    //取消添加喜欢
    private void deleteLike(String id) {
        // Fields are signed as name+value pairs in the same order they are put in the map. The
        // "delete" flag matches none of the branches in onAccessComplete, so the response is only
        // parsed, and showDialog(false) keeps any progress dialog off.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", Token.getToken(activity));
        map.put("goodsid", id);
        map.put("sign", Sign.getSign("token" + Token.getToken(activity), "goodsid" + id));
        mq.request().setParams(map).setFlag("delete").showDialog(false).byPost(Urls.delete_like, this);

    }

    /**
     * Login prompt shown before buying. Ok logs in, and cancel ("go without logging in") dismisses
     * and opens the same trade page the logged-in path would, with the wap URL or fnuo_id passed
     * in. Unlike the like popup, dismissing only restores the window alpha and leaves isCheckMap
     * alone.
     */
    private void showPop(final String id, final String fnuo_id, final String wap_url) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_clear, null);
        popWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
                if (wap_url != null) {
                    Map<String, Object> exParams = new HashMap<>();
                    exParams.put("isv_code", Token.getToken(activity) + fnuo_id);
                    Page page = new Page(wap_url, exParams);
                    TaokeParams taokeParams = new TaokeParams();
                    taokeParams.pid = "YOUR_TAOKE_PID";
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
                } else {
                    TradeService tradeService = AlibabaSDK.getService(TradeService.class);
                    //申明自定义参数
                    Map<String, String> exParams = new HashMap<>();
                    exParams.put("isv_code", Token.getToken(activity) + fnuo_id);
                    exParams.put("itemDetailViewType", "taobaoH5");
                    //声明类型为详情页面
                    ItemDetailPage itemDetailPage = new ItemDetailPage(fnuo_id, exParams);
                    TaokeParams taokeParams = new TaokeParams();
                    taokeParams.pid = "YOUR_TAOKE_PID";
                    //调用 detail 页面渲染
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
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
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
        popWindow.showAtLocation((View) activity.findViewById(R.id.pop_like), Gravity.CENTER, 0, 0);
    }

    /**
     * On success the session's user id, nick and avatar are posted to the third-party login
     * endpoint, and user_id is stored in preferences. On failure the activity's unlogin view is
     * made visible through the latest MQuery.
     */
    public void showLogin(View v) {
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        //调用登录接口
        loginService.showLogin(activity, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                //登录成功后，会话有效
                //获取会话信息
                L.i("msg", "-isLogin-" + session.isLogin() + "-UserId-" + session.getUserId() + "-LoginTime-" + session.getLoginTime() + "[user]:nick=" + session.getUser().nick + "头像" + session.getUser().avatarUrl + "---" + session.getUser());
                getTaobaoLogin(session.getUserId(), session.getUser().nick, session.getUser().avatarUrl);
                SPUtils.setPrefString(activity, "user_id", session.getUserId());
            }

            @Override
            public void onFailure(int code, String message) {
                L.i("授权取消");
                mq.id(R.id.unlogin).visibility(View.VISIBLE);
            }
        });
    }

    private void getTaobaoLogin(String taobaoid, String nickname, String taobao_avatar_hd) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("taobaoid", taobaoid);
        map.put("user_nick_name_taobao", nickname);
        map.put("taobao_avatar_hd", taobao_avatar_hd);
        // "type" + 2 yields "type2", the same text as the "type" field's value "2", so the sign
        // matches the sent parameters.
        map.put("sign", Sign.getSign("type" + 2, "taobaoid" + taobaoid, "user_nick_name_taobao" + nickname, "taobao_avatar_hd" + taobao_avatar_hd));
        mq.request().setParams(map).setFlag("taobao").byPost(Urls.three_login, this);
    }

    /**
     * Called once per paid order id from the trade callbacks. The response arrives under flag
     * "send".
     */
    public void sendOrder(String order_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", Token.getToken(activity));
        map.put("order_id", order_id);
        map.put("sign", Sign.getSign("token" + Token.getToken(activity), "order_id" + order_id));
        mq.request().setParams(map).setFlag("send").byPost(Urls.send_order, this);
    }

    //添加商品喜欢
    private void addLike(String goodsid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", Token.getToken(activity));
        map.put("goodsid", goodsid);
        map.put("sign", Sign.getSign("token" + Token.getToken(activity), "goodsid" + goodsid));
        mq.request().setParams(map).setFlag("like").byPost(Urls.add_like, this);
    }

    //浏览记录
    private void addfoot(String goodsid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", Token.getToken(activity));
        map.put("goodsid", goodsid);
        map.put("sign", Sign.getSign("token" + Token.getToken(activity), "goodsid" + goodsid));
        mq.request().setParams(map).setFlag("addfoot").byPost(Urls.add_foot, this);
    }


    /**
     * The response is parsed once up front and shared by every branch. For "send", "like" and
     * "addfoot", a success only logs the server's msg field.
     */
    @Override
    public void onAccessComplete(boolean success, String response, VolleyError error, String flag) {
        JSONObject json = JSONObject.parseObject(response);
        if (flag.equals("send")) {
            if (NetResult.isSuccess(activity, success, response, error)) {
                L.i(json.getString("msg"));
            }
        }
        if (flag.equals("like")) {
            if (NetResult.isSuccess(activity, success, response, error)) {
                L.i(json.getString("msg"));
            }
        }
        if (flag.equals("addfoot")) {
            if (NetResult.isSuccess(activity, success, response, error)) {
                L.i(json.getString("msg"));
            }
        }
        if (flag.equals("taobao")) {
            if (NetResult.isSuccess(activity, success, response, error)) {
                JSONObject data = json.getJSONObject("data");
                // With no phone in the data, the returned token is handed to LoginPhoneActivity
                // instead of being saved. Only when a phone is present is the token stored under
                // "token", which is the value that Token.getToken and the like checks depend on.
                if (data.getString("phone") == null) {
                    Intent intent = new Intent(activity, LoginPhoneActivity.class);
                    intent.putExtra("token", data.getString("token"));
                    activity.startActivity(intent);
                } else {
                    SPUtils.setPrefString(activity, "token", data.getString("token"));
                }
            }
        }
    }

    class ViewHolder {
        ImageView img;
        TextView title, price, old_price, return_price;
        CheckBox is_like;
    }
}
