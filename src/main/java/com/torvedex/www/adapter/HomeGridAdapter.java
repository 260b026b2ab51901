/*
 * Binds HomeGrid entries into grid cells showing an image and a name, and makes each cell open a
 * screen chosen by its position. Positions 0, 2 and 3 open HighReturnActivity with different title
 * and type extras, 1 opens BrandActivity, and 4 opens ShakeActivity when a token is stored or
 * starts the Alibaba SDK login otherwise. After login succeeds, the Taobao user id, nick and
 * avatar are posted to the third-party login endpoint and the user id is saved in preferences. The
 * reply either opens LoginPhoneActivity with the returned token or stores that token in
 * preferences.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torvedex.www.R;
import com.torvedex.www.enty.HomeGrid;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.BrandActivity;
import com.torvedex.www.ui.HighReturnActivity;
import com.torvedex.www.ui.LoginPhoneActivity;
import com.torvedex.www.ui.ShakeActivity;
import com.torvedex.www.utils.SPUtils;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.Token;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;

import java.util.HashMap;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter implements NetAccess.NetAccessListener{
    private List<HomeGrid> list;
    ViewHolder holder;
    Activity activity;
    /**
     * Replaced on every getView; the login failure handler and getTaobaoLogin use the MQuery
     * created last.
     */
    MQuery mq;
    public HomeGridAdapter(List<HomeGrid> list,Activity activity){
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
		holder=new ViewHolder();
		mq=new MQuery(activity);
		if(convertView==null){
			// Passing the parent with false applies its layout params without attaching, since the
			// AdapterView adds the row itself.
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_home_grid, parent, false);
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			holder.text=(TextView) convertView.findViewById(R.id.home_title);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Glide.with(activity).load(list.get(position).getImg()).dontAnimate().into(holder.img);
		mq.id(holder.text).text(list.get(position).getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// each grid entry opens a fixed screen chosen by its position
				if(position==0){
					Intent intent=new Intent(activity,HighReturnActivity.class);
					intent.putExtra("title", "超高返");
					// Type extras are passed as strings; the three list screens use pairs 3/1, 1/2
					// and 7/3, and item is always "0".
					intent.putExtra("type_one", "3");
					intent.putExtra("type_two", "1");
					intent.putExtra("item", "0");
					activity.startActivity(intent);
				}

				// The checks are separate ifs, but only one can match a position; positions 5 and
				// above do nothing on click.
				if(position==1){
					activity.startActivity(new Intent(activity,BrandActivity.class));
				}
				if(position==2){
					Intent intent=new Intent(activity,HighReturnActivity.class);
					intent.putExtra("title", "9块9");
					intent.putExtra("type_one", "1");
					intent.putExtra("type_two", "2");
					intent.putExtra("item", "0");
					activity.startActivity(intent);
				}
				if(position==3){
					Intent intent=new Intent(activity,HighReturnActivity.class);
					intent.putExtra("title", "天天特价");
					intent.putExtra("type_one", "7");
					intent.putExtra("type_two", "3");
					intent.putExtra("item", "0");
					activity.startActivity(intent);
				}
				if(position==4){
					// A stored token equal to the empty string sends the user through SDK login
					// instead of the shake screen.
					if (Token.getToken(activity).equals("")) {
						showLogin(v);
					} else {
						Intent intent=new Intent(activity,ShakeActivity.class);
						activity.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}
	class ViewHolder{
		ImageView img;
		TextView text;
	}
	
	/**
	 * Opens the SDK login; success forwards the Taobao identity to the server and stores user_id,
	 * while failure shows a toast with the code and message.
	 */
	public void showLogin(View view) {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		loginService.showLogin(activity, new LoginCallback() {
			@Override
			public void onSuccess(Session session) {
				Log.i("msg", "-isLogin-" + session.isLogin() + "-UserId-" + session.getUserId() + "-LoginTime-" + session.getLoginTime() + "[user]:"+"nick="+session.getUser().nick+"头像"+session.getUser().avatarUrl+"---"+session.getUser());
				getTaobaoLogin(session.getUserId(),session.getUser().nick,session.getUser().avatarUrl);
				SPUtils.setPrefString(activity, "user_id",
						session.getUserId());
			}

			@Override
			public void onFailure(int code, String message) {
				Toast.makeText(activity, "授权取消" + code + message,
						Toast.LENGTH_SHORT).show();
				// The unlogin view is looked up by id through the MQuery made by the latest
				// getView.
				mq.id(R.id.unlogin).visibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Registers or logs in through the server with a fixed type of "2" and the Taobao identity
	 * fields.
	 */
	private void getTaobaoLogin(String taobaoid, String nickname,String taobao_avatar_hd){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("taobaoid", taobaoid);
		map.put("user_nick_name_taobao", nickname);
		map.put("taobao_avatar_hd", taobao_avatar_hd);
		// The sign joins each name with its value in request order, e.g. taobaoid "7" contributes
		// "taobaoid7" after "type2".
		map.put("sign", Sign.getSign("type2","taobaoid" + taobaoid,"user_nick_name_taobao" + nickname,"taobao_avatar_hd" + taobao_avatar_hd));
		mq.request().setParams(map).setFlag("taobao")
				.byPost(Urls.three_login, this);
	}
	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		if (flag.equals("taobao")) {
            if (NetResult.isSuccess(activity, success, response, error)) {
            	JSONObject json = JSONObject.parseObject(response);
				JSONObject data = json.getJSONObject("data");
            	// Both branches read the token from data; msg "ok" sends it on to the phone login
            	// screen, while any other msg saves it as the session token.
            	if(json.getString("msg").equals("ok")){
            		Intent intent=new Intent(activity,LoginPhoneActivity.class);
            		intent.putExtra("token", data.getString("token"));
            		activity.startActivity(intent);
            	}else{
    				SPUtils.setPrefString(activity, "token",
    						data.getString("token"));
            	}
            }
		}
	}
}
