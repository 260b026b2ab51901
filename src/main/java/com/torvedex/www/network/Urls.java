/*
 * Gathers the server endpoint addresses used across the app. Each constant appends a path to ROOT,
 * or to ImageROOT for the last two, and the concatenation inserts no separator, so any slash must
 * already end the root string. Java runs these static initializers in textual order when the class
 * first loads, so each endpoint string is built once, from the roots as they were at that moment.
 * Callers such as the fragments pass these strings straight to MQuery requests.
 */
package com.torvedex.www.network;

import com.torvedex.www.Constant;

/**
 * Only static members are declared; callers read the fields directly and never need an instance.
 */
public class Urls {
	public static final String Test = "";
	/**
	 * Set by a method call, so it is not a compile-time constant: every endpoint below is
	 * concatenated at class load rather than inlined where it is used. It is declared above its
	 * users, since a forward reference in a static initializer would not compile.
	 */
	public static final String ROOT = Constant.GetWebRoot();
	/**
	 * Left non-final, so it can be reassigned later, but baoming and seo are final and keep the
	 * value ImageROOT held at class load; changing ImageROOT afterwards does not change either of
	 * them.
	 */
	public static String ImageROOT = Constant.GetWebImageRoot();

	/**
	 * 首页轮播图
	 */
	public static final String banner = ROOT + "getSlides";
	/**
	 * 分类
	 */
	public static final String classify = ROOT + "getCates";
	/**
	 * 首页图标
	 */
	public static final String home_grid = ROOT + "getIcon";
	/**
	 * 品牌
	 */
	public static final String brand = ROOT + "getDp";
	/**
	 * 获取验证码
	 */
	public static final String get_code = ROOT + "getcode";
	/**
	 * 验证短信验证码
	 */
	public static final String check_code = ROOT + "checkcode";
	/**
	 * 登录
	 */
	public static final String login = ROOT + "login";
	/**
	 * 注册
	 */
	public static final String register = ROOT + "register";
	/**
	 * 个人信息
	 */
	public static final String info = ROOT + "getUserInfo";
	/**
	 * 积分
	 */
	public static final String integration = ROOT + "getIntegral";
	/**
	 * 更新个人信息
	 */
	public static final String updateuser = ROOT + "updateUser";
	/**
	 * 商城分类
	 */
	public static final String mallclassify = ROOT + "getmallalliancecates";
	/**
	 * 商城
	 */
	public static final String mall = ROOT + "getmallalliance";
	/**
	 * 热门搜索
	 */
	public static final String hot_search = ROOT + "getkeyword";
	/**
	 * 第三方登录
	 */
	public static final String three_login = ROOT + "threelogin";
	/**
	 * 意见箱
	 */
	public static final String feedback = ROOT + "setideasBox";
	/**
	 * 帮助
	 */
	public static final String helper = ROOT + "gethelper";
	/**
	 * 我的赏宝
	 */
	public static final String my_favorite = ROOT + "getmylike";
	/**
	 * 邀请码
	 */
	public static final String invitate = ROOT + "getpic";
	/**
	 * 某个分类的商品
	 */
	public static final String goods = ROOT + "getgoods";
	/**
	 * 二级分类
	 */
	public static final String second_classsify = ROOT + "getCatesChild";
	/**
	 * 他的宝贝
	 */
	public static final String his_baby = ROOT + "getfootmark";
	/**
	 * 邀请人top3
	 */
	public static final String top3 = ROOT + "getExtendtopthree";
	/**
	 * 我的邀请
	 */
	public static final String my_invaite = ROOT + "getExtend";
	/**
	 * 添加收藏
	 */
	public static final String add_like = ROOT + "addmylike";
	/**
	 * 添加足迹
	 */
	public static final String add_foot = ROOT + "addfootmark";
	/**
	 * 删除收藏
	 */
	public static final String delete_like = ROOT + "deletemylike";
	/**
	 * 忘记密码
	 */
	public static final String reset_pass = ROOT + "forgetPwd";
	/**
	 * 验证身份-返利
	 */
	public static final String taobao_return = ROOT + "gettaobaoUrl";
	/**
	 * vip规则
	 */
	public static final String vip_level = ROOT + "getUserLevel";
	/**
	 * 消息列表
	 */
	public static final String message = ROOT + "getMsg";
	/**
	 * 消息详情
	 */
	public static final String message_detail = ROOT + "getMsgDetail";
	/**
	 * 微信订单
	 */
	public static final String send_order = ROOT + "updateOrder";
	/**
	 * 获取一级对应的订单
	 */
	public static final String get_order = ROOT + "getOrder";
	/**
	 * 微信订单查询
	 */
	public static final String find_order = ROOT + "reorder";
	/**
	 * 启动广告
	 */
	public static final String advertise = ROOT + "getstartpic";
	/**
	 * 摇一摇
	 */
	public static final String shake = ROOT + "shake";
	/**
	 * 获取摇一摇消息
	 */
	public static final String shakemessage = ROOT + "shakemessage";
	/**
	 * 首页三个活动选择
	 */
	public static final String home_three = ROOT + "midcategorynav";
	/**
	 * 首页广告
	 */
	public static final String home_ad = ROOT + "midadvpic";

	/**
	 * 我通过邀请得到的vip分销 被邀请人数
	 */
	public static final String invited_count = ROOT + "getmyself";

	/**
	 * android版本更新
	 */
	public static final String version = ROOT + "checkversion";

	/**
	 * 分享文案
	 */
	public static final String share_title = ROOT + "getShareInfo";

	/**
	 * 绑定淘宝订单
	 */
	public static final String bind_order = ROOT + "bindfourOrder";

	/**
	 * 招商加盟
	 */
	public static final String baoming = ImageROOT
			+ "business&ctrl=describe";
	/**
	 * seo
	 */
	public static final String seo = ImageROOT
			+ "help&ctrl=course";

}
