/*
 * Builds and drives the home screen: a pull-to-refresh goods grid whose header holds a banner, a
 * category grid, three feature panels with a countdown, and an ad pager, plus a horizontal row of
 * category tabs above the goods. createView inflates the main layout and the header, initData
 * binds views and listeners, and initView starts the first load with getData and registers a swipe
 * listener with the hosting MainActivity. Each request goes out through MQuery with a string flag,
 * and onAccessComplete branches on that flag to parse the JSON "data" value and update the views.
 * The "title" response builds the category tabs and asks for the first goods page; later pages are
 * fetched on scroll through the shared page, add_id, is_loading and is_remove state. onResume
 * requests the feature panels again, which starts a new countdown timer; onPause stops it.
 */
package com.torvedex.www.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torvedex.www.MainActivity;
import com.torvedex.www.R;
import com.torvedex.www.adapter.HomeGridAdapter;
import com.torvedex.www.adapter.HomeHighAdapter;
import com.torvedex.www.adapter.HotBrandGridAdapter;
import com.torvedex.www.dao.BaseFragment;
import com.torvedex.www.enty.Banner;
import com.torvedex.www.enty.HighReturnGrid;
import com.torvedex.www.enty.HomeGrid;
import com.torvedex.www.enty.HomeHigh;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.HighReturnActivity;
import com.torvedex.www.ui.LoginPhoneActivity;
import com.torvedex.www.ui.MessageActivity;
import com.torvedex.www.ui.MipcaCaptureActivity;
import com.torvedex.www.ui.SearchActivity;
import com.torvedex.www.ui.TodayShopActivity;
import com.torvedex.www.ui.WebActivity;
import com.torvedex.www.utils.L;
import com.torvedex.www.utils.SPUtils;
import com.torvedex.www.utils.Sign;
import com.torvedex.www.utils.SystemTime;
import com.torvedex.www.utils.Token;
import com.torvedex.www.widget.DecoratorViewPager;
import com.torvedex.www.widget.GridViewWithHeaderAndFooter;
import com.torvedex.www.widget.ImageViewPager;
import com.torvedex.www.widget.MyScrollView;
import com.torvedex.www.widget.NOScrollGridView;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements MyScrollView.OnScrollListener, View.OnClickListener, NetAccess.NetAccessListener{

    /**
     * Root view from createView. mq wraps it for view binding and requests.
     */
    private View view;
    /**
     * mq works on the main layout; aq works on header_view and is used only to fill and bind the
     * three feature panels.
     */
    private MQuery mq, aq;
    /**
     * Header layout. initData adds it as the list header of home_high, so it scrolls together with
     * the goods.
     */
    private View header_view;
    private ImageViewPager bannerimage;
    private GridViewWithHeaderAndFooter home_high;
    PtrClassicFrameLayout mPtrFrame;
    private GestureDetector mGestureDetector;
    /**
     * Banner entries from the first "banner" response. Stays null until then; the banner click
     * handler indexes into it.
     */
    private ArrayList<Banner> banner;
    /**
     * Category grid items. They are parsed only while this is null, so later "home_grid" responses
     * leave the grid as it is.
     */
    private ArrayList<HomeGrid> list;
    private NOScrollGridView home_grid;
    /**
     * Goods currently shown. A "high" response replaces it, and an "add" response appends to it.
     */
    private List<HomeHigh> goods_list;
    private ImageView home_img1, home_img2, home_img3, change_img;
    private TextView hourView, minuteView, secondView;
    private Button top_btn;
    private HomeGridAdapter adapter;
    private HomeHighAdapter goods_adapter;
    private RadioGroup group;
    private LinearLayout scrollLinearLayout , returnLayout;
    /**
     * Bottom edge of scroll_layout inside the header, set on every global layout pass. Scroll
     * offsets past it show the return_title bar.
     */
    private int layoutTop;
    private HorizontalScrollView hScrollView;
    /**
     * Number of entries in the latest "title" response. The loops over the tab group's children
     * run this many times.
     */
    private int radio_size;
    /**
     * Last tab button created. Once it is non-null the tabs exist, and later "title" responses
     * reuse them instead of building new ones.
     */
    private RadioButton tempButton;
    /**
     * Id of the selected category. Next pages and the request made after a refresh use it.
     */
    private int add_id;
    private View loadMoreView;
    /**
     * The same category array as the tabs, parsed as HighReturnGrid for the popup grid in showPop.
     */
    private List<HighReturnGrid> high_list;
    private HotBrandGridAdapter high_adapter;
    private PopupWindow popWindow;
    private GridView high_grid;
    private View pop_main;
    /**
     * Views held by the ad pager, and their URLs at matching indexes.
     */
    private List<View> advPics;
    private List<String> ad_urls;
    /**
     * Only its length is read, in GuidePageChangeListener. It is sized to the number of ad views.
     */
    private ImageView[] imageViews = null;
    private int lastPosition; 
    private DecoratorViewPager advPager = null;
    private ImageView ad_img = null;
    /**
     * Number of the last goods page requested. getHighReturn sets it to 1.
     */
    private int page;
    /**
     * Counts "high" responses since getData set it to 1. From the second response on, the grid
     * jumps to position 2 after the new adapter is set.
     */
    private int high_count;
    /**
     * Lets the "three" response start the countdown only once. onResume sets it back to true.
     */
    private boolean fresh_time = true;
    /**
     * Set by pull-to-refresh. The next getHighReturn then sends its request without the
     * showDialog(false) call, and clears the flag.
     */
    private boolean is_refresh = false;
    /**
     * True once the load-more footer has been removed because the last page arrived. It blocks
     * further page loads; a tab change or a refresh puts the footer back and clears it.
     */
    private boolean is_remove = false;
    /**
     * True while an "add" request is pending, so scrolling does not send a second one.
     */
    private boolean is_loading = false;
    /**
     * Set by the swipe direction in the touch listener. The top button is only shown while this is
     * true.
     */
    private boolean can_top = false;
    
    /**
     * Inflates the main layout and the header against container for layout params without
     * attaching them. Both views are stored for initData.
     */
    @Override
    public View createView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

            view = inflater.inflate(R.layout.fragment_home, container,
                    false);
            header_view = inflater.inflate(R.layout.heaer_home, container,false);
        return view;
    }

    /**
     * Binds every view and listener. It reads view and header_view, so it needs createView to have
     * run first.
     */
    @Override
    public void initData() {
    	aq = new MQuery(header_view);
    	mq = new MQuery(view);
    	mq.id(R.id.message_icon).clicked(this);
    	mq.id(R.id.message_tv).clicked(this);
    	mq.id(R.id.search_ly).clicked(this);
    	mq.id(R.id.top_btn).clicked(this);
    	mq.id(R.id.scan_img).clicked(this);
    	mq.id(R.id.scan_tv).clicked(this);
    	mq.id(R.id.change_item).clicked(this);
    	top_btn = (Button) view.findViewById(R.id.top_btn);
    	home_img1 = (ImageView) header_view.findViewById(R.id.home_img1);
    	home_img2 = (ImageView) header_view.findViewById(R.id.home_img2);
    	home_img3 = (ImageView) header_view.findViewById(R.id.home_img3);
		hourView = (TextView) header_view.findViewById(R.id.home_hour);
		minuteView = (TextView) header_view.findViewById(R.id.home_minute);
		secondView = (TextView) header_view.findViewById(R.id.home_second);
    	home_grid = (NOScrollGridView)header_view.findViewById(R.id.home_grid);
    	home_high = (GridViewWithHeaderAndFooter)view.findViewById(R.id.home_return_grid);
    	bannerimage = (ImageViewPager)header_view.findViewById(R.id.home_banner);
    	pop_main = view.findViewById(R.id.pop_main);
    	hScrollView = (HorizontalScrollView) view.findViewById(R.id.h_scrollview);
        home_grid.setFocusable(false);
        home_high.setFocusable(false);
    	group = (RadioGroup) view.findViewById(R.id.hot_radio);
    	scrollLinearLayout =(LinearLayout) header_view.findViewById(R.id.scroll_layout);
    	returnLayout = (LinearLayout) view.findViewById(R.id.return_title);
        // The bottom of scroll_layout is only known after layout. This listener is never removed,
        // so layoutTop follows any later layout change.
        ViewTreeObserver vto =scrollLinearLayout.getViewTreeObserver();  
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
            	layoutTop = scrollLinearLayout.getBottom(); 
            }  
        });  	
    	bannerimage = (ImageViewPager)header_view.findViewById(R.id.home_banner); 
    	// A tapped banner opens WebActivity with that entry's url. The index is only valid once a
    	// "banner" response has filled banner.
    	bannerimage.setOnclick(new ImageViewPager.OnItemClick() {
			@Override
			public void onClick(int index) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", banner.get(index).getUrl());
				startActivity(intent);
			}
		});
    	
    	// Checking a tab puts back the footer if it was removed, styles the checked tab red at 16
    	// and the rest at 14, fetches page 1 of that category and records its id in add_id.
    	group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // removeInParent detaches the footer from any parent it still has before it is
	            // added again, so it is only attached once.
	            if(is_remove){
				is_remove = false;
				removeInParent(loadMoreView);
				home_high.addFooterView(loadMoreView);
		        }
				// Children that are not RadioButtons are skipped.
				for (int i = 0; i < radio_size; i++) {
					if (group.getChildAt(i) instanceof RadioButton) {
						RadioButton re = (RadioButton) group.getChildAt(i);
						if(re.getId() == checkedId){
							re.setTextSize(16);
							re.setTextColor(getActivity().getResources().getColor(R.color.red));
							getHighReturn(re.getId());
							add_id = re.getId();
						}else{
							re.setTextSize(14);
							re.setTextColor(getActivity().getResources().getColor(R.color.title_color));
						}
					}
				}
			}
		});
    	
    	// Inflated with no parent, because it is only ever attached as the grid's footer.
    	loadMoreView = LayoutInflater.from(getActivity())
				.inflate(R.layout.load_more_test, null);
    	// Header and footer are both added here, before the first "high" response sets an adapter
    	// on home_high.
    	home_high.addHeaderView(header_view);
    	home_high.addFooterView(loadMoreView);
    	
    	home_high.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More items load only when scrolling stops and the footer, as the last adapter
				// position, is visible, with no next-page request out.
				if (scrollState == SCROLL_STATE_IDLE  && view.getLastVisiblePosition() == view.getCount() - 1 && !is_remove && !is_loading) { 
					addHighReturn(add_id);
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Shows the return_title bar once the scroll offset passes the header's
				// scroll_layout or the header row is no longer first. For example, with layoutTop
				// 600 and getScrollY 650 the bar shows. The top button also needs a downward
				// swipe, recorded in can_top.
				if(getScrollY() > layoutTop || firstVisibleItem > 0){
					returnLayout.setVisibility(View.VISIBLE);
					if(can_top){
						top_btn.setVisibility(View.VISIBLE);
					}
				}else{
					returnLayout.setVisibility(View.GONE);
					top_btn.setVisibility(View.GONE);
				}
			}
		});
		
		// Pull-to-refresh wraps the grid and is configured right after.
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_grid_view_frame);
		initPullToRefresh();
		
    }
    
    /**
     * A refresh restores the footer, sets is_refresh and calls getData. The resulting "title"
     * response calls getHighReturn, and its "high" response ends the refresh with refreshComplete.
     */
    private void initPullToRefresh(){

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if(is_remove){
					is_remove = false;
					removeInParent(loadMoreView);
					home_high.addFooterView(loadMoreView);
			        }
				is_refresh = true;
				getData();
			}
		});
		// Resistance 1.7 slows the pull. Releasing past 1.2 times the header height refreshes, and
		// both close durations are in milliseconds.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off the refresh starts on release, not while dragging, and the
		// header stays visible until refreshComplete.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
	}

    
    /**
     * Posts the order id with the token. The sign is built from the same key and value pairs as
     * the params, and the "send_order" response only logs its msg.
     */
    public void sendOrder(String order_id){
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("token", Token.getToken(getActivity()));
    	map.put("order_id", order_id);
    	map.put("sign", Sign.getSign("token"+ Token.getToken(getActivity()), "order_id"+order_id));
    	mq.request().setParams(map).setFlag("send_order")
		.byPost(Urls.send_order,  this);
    }

	/**
	 * Starts the first load and registers a touch listener with MainActivity. A finger moving more
	 * than 50 px up between DOWN and UP clears can_top and hides the top button; more than 50 px
	 * down sets can_top. For example, DOWN at y 400 and UP at y 300 gives 100 > 50, so the button
	 * is hidden.
	 */
	@Override
	public void initView() {
		getData();
		mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener());
		 myOnTouchListener = new MainActivity.MyOnTouchListener() {
				
				@Override
				public boolean onTouch(MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x1 = event.getX();
						y1 = event.getY();
				    }
				    if (event.getAction() == MotionEvent.ACTION_UP) {
				        x2 = event.getX();
				        y2 = event.getY();    
				        if(y1 - y2 > 50) {
				        	can_top = false;
				        	top_btn.setVisibility(View.GONE);
				        } else if(y2 - y1 > 50) {
				        	can_top = true;
				        } 
				       
				    }
				   
				    // Each event is also passed to the gesture detector, and its result is
				    // returned.
				    return mGestureDetector.onTouchEvent(event);
				}
			};
			((MainActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);

	}
	
	/**
	 * Estimates the grid's pixel offset as the first child's hidden part plus one child height for
	 * each earlier position. For example, first visible position 2, top -30 and height 200 give 30
	 * + 400 = 430. Returns 0 when the grid has no children.
	 */
	public int getScrollY(){
        View c = home_high.getChildAt(0);  
        if (c == null) {
            return 0;  
        }  
        int firstVisiblePosition = home_high.getFirstVisiblePosition();  
        int top = c.getTop(); 
	return -top + firstVisiblePosition * c.getHeight();      
	}
	
	/**
	 * Resets high_count, then sends the banner, home_grid, ad and title requests with one shared
	 * sign map. Each response arrives on its own in onAccessComplete.
	 */
	private void getData(){    
		high_count = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sign", Sign.getSign());
		mq.request().setParams(map).setFlag("banner").byPost(Urls.banner, this);
        mq.request().setParams(map).setFlag("home_grid").byPost(Urls.home_grid, this);
        mq.request().setParams(map).setFlag("ad").byPost(Urls.home_ad, this);
        getTitle();
	}
	
	 /**
	  * Requests the three feature panels under flag "three". onResume calls it, and its response
	  * may start the countdown.
	  */
	 private void refreshTime(){    
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sign", Sign.getSign());
	        mq.request().setParams(map).setFlag("three").byPost(Urls.home_three, this);
		}
	 
	 /**
	  * Requests the category list, type 3, whose "title" response builds or refreshes the tabs.
	  */
	 private void getTitle(){    
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("sign", Sign.getSign("type3"));
	        mq.request().setParams(map).setFlag("title").byPost(Urls.classify, this);
		}
	 
	 /**
	  * Asks for page 1 of category id, 20 items with sort 1 and type 1. The token goes into both
	  * the params and the sign.
	  */
	 private void getHighReturn(int id){    
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sort", "1");		
		map.put("type", "1");
		map.put("p", page + "");
		map.put("num", "20");
		map.put("cid", id + "");
    	map.put("token", Token.getToken(getActivity()));
		map.put("sign", Sign.getSign("sort1", "type1", "p" + page, "num20", "cid" + id, "token" + Token.getToken(getActivity())));
        if(is_refresh){
        	is_refresh = false;
        	mq.request().setParams(map).setFlag("high").byPost(Urls.goods, this);
        }else{
        	mq.request().setParams(map).setFlag("high").showDialog(false).byPost(Urls.goods, this);
        }
	}
	 
	 private void addHighReturn(int id){    
			// page advances before the request is sent, and goes back when it fails. getHighReturn
			// resets it to 1 for each new category.
			page = page + 1;
			// Set before sending and cleared when the "add" response arrives, whether or not it
			// succeeded.
			is_loading = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sort", "1");		
			map.put("type", "1");
			map.put("p", page + "");
			map.put("num", "20");
			map.put("cid", id + "");
			map.put("sign", Sign.getSign("sort1", "type1", "p" + page, "num20", "cid" + id));
	        mq.request().setParams(map).setFlag("add").byPost(Urls.goods, this);
		}

	/**
	 * Scroll callback from MyScrollView. It shows the return_title bar past layoutTop and hides
	 * the top button below half of it. For example, with layoutTop 600, scrollY 250 < 300 hides
	 * the button.
	 */
	@Override
	public void onScroll(int scrollY) {
		top = scrollY - layoutTop; 
		if(scrollY > layoutTop){
    		returnLayout.setVisibility(View.VISIBLE);
    	}else{
    		returnLayout.setVisibility(View.GONE);
    	}
		if(scrollY < layoutTop / 2){
			mq.id(R.id.top_btn).visibility(View.GONE);
    	}
	}
	
	/**
	 * Routes header and title bar clicks. The message entries need a token: an empty token opens
	 * the login instead of MessageActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_item:
			showPop();
			break;
		case R.id.scan_img:
			startActivity(new Intent(getActivity(), MipcaCaptureActivity.class));
			break;
		case R.id.scan_tv:
			startActivity(new Intent(getActivity(), MipcaCaptureActivity.class));
			break;
		case R.id.message_icon:
			if(Token.getToken(getActivity()).equals("")){
				showLogin(v);
			}else{
				startActivity(new Intent(getActivity(), MessageActivity.class));
			}
			break;
		case R.id.message_tv:
			if(Token.getToken(getActivity()).equals("")){
				showLogin(v);
			}else{
				startActivity(new Intent(getActivity(), MessageActivity.class));
			}
			break;
		case R.id.search_ly:
			// Search opens with temp "0" and an empty title.
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("temp", "0");
			intent.putExtra("title", "");
			startActivity(intent);
			break;
		case R.id.top_btn:
			// Jumps the grid to its first position, the header.
			home_high.setSelection(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new category popup on every call, using the high_adapter set by the "title"
	 * response. A picked category closes the popup, loads that category, checks its tab and
	 * scrolls the tab row so the tab's left edge sits a third of the screen width from the left.
	 * For example, width 1080 gives 360; tab left 900 and scrollX 200 give 700, so the row scrolls
	 * by 340.
	 */
	private void showPop(){
		View pop_view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_high_return, null);
		popWindow = new PopupWindow(pop_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        high_grid = (GridView)pop_view.findViewById(R.id.high_return_popgrid); 
        high_grid.setAdapter(high_adapter);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		@SuppressWarnings("deprecation")
		final int screenThird = d.getWidth() / 3;

        high_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popWindow.dismiss();
				getHighReturn(Integer.parseInt(high_list.get(position).getId()));
				for (int i = 0; i < radio_size; i++) {
					if (group.getChildAt(i) instanceof RadioButton) {
						RadioButton re = (RadioButton) group.getChildAt(i);
						// The tab ids are the category ids set in the "title" response, so the
						// picked id finds its tab.
						if(re.getId() == Integer.parseInt(high_list.get(position).getId())){
							re.setTextSize(16);
							re.setChecked(true);
							int scrollX=hScrollView.getScrollX(); 
							int left=re.getLeft(); 
							int leftScreen=left-scrollX; 
							hScrollView.smoothScrollBy(leftScreen-screenThird , 0);
							re.setTextColor(getActivity().getResources().getColor(R.color.red));
						}else{
							re.setTextSize(14);
							re.setTextColor(getActivity().getResources().getColor(R.color.title_color));
						}
					}
				}
			}
		});
        
        change_img = (ImageView)pop_view.findViewById(R.id.change_img);
        change_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
        // Returning false passes every touch on to the popup's normal handling.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
             public boolean onTouch(View v, MotionEvent event) {

             return false;

             }

            });
        
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
        // The popup gets a background drawable here before it is shown.
        popWindow.setBackgroundDrawable(new BitmapDrawable());  
		// Shows the popup anchored below pop_main.
		popWindow.showAsDropDown(pop_main);

	}
	

	/**
	 * Opens the SDK login screen. On success it sends the account to the server through
	 * getTaobaoLogin and saves user_id; on failure it shows the unlogin view.
	 */
	public void showLogin( final View view) {
		LoginService loginService = AlibabaSDK.getService(LoginService.class);
		loginService.showLogin(getActivity(), new LoginCallback() {

			@Override
			public void onSuccess(Session session) {
				L.i("msg",
						"-isLogin-" + session.isLogin() + "-UserId-"
								+ session.getUserId() + "-LoginTime-"
								+ session.getLoginTime() + "[user]:nick="
								+ session.getUser().nick + "头像" + session.getUser().avatarUrl+"---"+session.getUser());
				getTaobaoLogin(session.getUserId(), session.getUser().nick, session.getUser().avatarUrl);
    		    SPUtils.setPrefString(getActivity(), "user_id", session.getUserId());
			}

			@Override
			public void onFailure(int code, String message) {
				L.i("授权取消");
				mq.id(R.id.unlogin).visibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Posts the login details with type 2. The "taobao" response then saves the token, or opens
	 * LoginPhoneActivity when the account has no phone.
	 */
	private void getTaobaoLogin(String taobaoid, String nickname, String taobao_avatar_hd){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("taobaoid", taobaoid);
		map.put("user_nick_name_taobao", nickname);
		map.put("taobao_avatar_hd", taobao_avatar_hd);
		map.put("sign", Sign.getSign("type2", "taobaoid"+taobaoid, "user_nick_name_taobao"+nickname, "taobao_avatar_hd"+taobao_avatar_hd));
		mq.request().setParams(map).setFlag("taobao")
		.byPost(Urls.three_login,  this);
	}
	
	/**
	 * One callback for every request. Each call carries one flag, so only its matching branch
	 * runs. A parse error or missing field in any branch is caught below and printed, which leaves
	 * that branch's remaining updates undone.
	 */
	@Override
	public void onAccessComplete(boolean success, String response, VolleyError error, String flag) {
		try {
			if (flag.equals("banner")) {
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);  
					JSONArray jsarr = json.getJSONArray("data");
					// The first response shows the banners and caches the raw array in prefs.
					// Later ones rebuild the banner only when the array differs from that cached
					// string.
					if(banner == null){
						banner = (ArrayList<Banner>) JSON.parseArray(jsarr.toJSONString(), Banner.class);
						bannerimage.setImages(banner, 0);
						SPUtils.setPrefString(getActivity(), "banner", jsarr.toJSONString());
					}else{
						if(!SPUtils.getPrefString(getActivity(), "banner", "").equals(jsarr.toJSONString())){
							banner = (ArrayList<Banner>) JSON.parseArray(jsarr.toJSONString(), Banner.class);
							bannerimage.setImages(banner, 0);
						}
					}
				}
			}
			
			if (flag.equals("home_grid")) {
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);  
					JSONArray jsarr = json.getJSONArray("data");
					if(list == null){
						list = (ArrayList<HomeGrid>) JSON.parseArray(jsarr.toJSONString(), HomeGrid.class);
						adapter = new HomeGridAdapter(list, getActivity());
						home_grid.setAdapter(adapter);
					}
				}
			}
			
			if (flag.equals("title")) {
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);  
					JSONArray jsarr = json.getJSONArray("data");
					// Updated on every response, even when the tabs already exist.
					radio_size = jsarr.size();
					if(tempButton == null){
						// The first category is checked and styled red. Each tab's view id is its
						// category id, so checkedId in the tab listener equals a category id.
						for (int i = 0; i < jsarr.size(); i++) {
							JSONObject value = jsarr.getJSONObject(i);
							tempButton = new RadioButton(getActivity());
							tempButton.setButtonDrawable(android.R.color.transparent);
							tempButton.setPadding(25, 0, 25, 0);
							tempButton.setText(value.getString("category_name"));
							tempButton.setTextSize(14);
							tempButton.setTextColor(getActivity().getResources().getColor(R.color.title_color));
							if(i==0){
								tempButton.setTextSize(16);
								tempButton.setTextColor(getActivity().getResources().getColor(R.color.red));
								tempButton.setChecked(true);
							}
							tempButton.setId(value.getInteger("id"));
							group.addView(tempButton);
						}
						// With an empty array this get throws, and the exception is caught below.
						JSONObject first = jsarr.getJSONObject(0);
						getHighReturn(first.getInteger("id"));
						add_id = first.getInteger("id");
						high_list = JSON.parseArray(jsarr.toJSONString(), HighReturnGrid.class);
						high_adapter = new HotBrandGridAdapter(high_list, getActivity());
					}else{
						// On later loads the buttons are kept. The selected category is requested
						// again, and its button stays styled as selected.
						getHighReturn(add_id);
						for (int i = 0; i < radio_size; i++) {
							RadioButton re = (RadioButton) group.getChildAt(i);
							if(re.getId()==add_id){
								re.setTextSize(16);
								re.setTextColor(getActivity().getResources().getColor(R.color.red));
								add_id = re.getId();
							}else{
								re.setTextSize(14);
								re.setTextColor(getActivity().getResources().getColor(R.color.title_color));
							}
						}
					}
				}
			}
			
			if (flag.equals("high")) {
				// Called before the success check, so a failed request also closes the refresh
				// header.
				mPtrFrame.refreshComplete();
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);  
					JSONArray jsarr = json.getJSONArray("data");
					// Fewer than 20 items means the last page: the footer goes and is_remove stops
					// further loads.
					if(jsarr.size()  < 20){
						home_high.removeFooterView(loadMoreView);
						is_remove = true;
					}
					goods_list = JSON.parseArray(jsarr.toJSONString(), HomeHigh.class);
					goods_adapter = new HomeHighAdapter(goods_list, getActivity());
					home_high.setAdapter(goods_adapter);
					// For example, after a refresh high_count is 2 or more here, so the grid moves
					// to position 2 instead of staying at the top.
					if(high_count > 1){
						home_high.setSelection(2);
					}	
					high_count++;				
				}
			}
			
			if (flag.equals("add")) {
				// Cleared first so that a failed load can be retried on the next idle scroll.
				is_loading = false;
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);  
					JSONArray jsarr = json.getJSONArray("data");
					// An empty page only removes the footer. goods_list and the adapter are left
					// unchanged.
					if(jsarr.size() == 0){
						home_high.removeFooterView(loadMoreView);
						is_remove = true;
						}else{
						goods_list.addAll(JSON.parseArray(jsarr.toJSONString(), HomeHigh.class));
						if(jsarr.size()  < 20){
							home_high.removeFooterView(loadMoreView);
							is_remove = true;
						}
						goods_adapter.notifyDataSetChanged();	
					}
				}else{
					// The failed page number is given back, so the next attempt asks for the same
					// page.
					page = page - 1;
				}
			}
			
			if (flag.equals("send_order")){
				if(NetResult.isSuccess(getActivity(), success, response, error)){
					JSONObject json = JSONObject.parseObject(response); 
					L.i(json.getString("msg"));
				}
			}
			
			// Fills the three header panels from the first three entries. A shorter array throws
			// and is caught below.
			if(flag.equals("three")){
    			if(NetResult.isSuccess(getActivity(), success, response, error)){
    				JSONObject json = JSONObject.parseObject(response); 
					JSONArray jsarr = json.getJSONArray("data");
    				JSONObject data = jsarr.getJSONObject(0);
    			    aq.id(R.id.home_title1).text(data.getString("title"));
    			    aq.id(R.id.home_detail1).text(data.getString("description1"));
    			    Glide.with(getActivity()).load(data.getString("img")).dontAnimate().into(home_img1);
    			    // Remaining seconds: the server's time minus SystemTime.getTime().
    			    int time = data.getIntValue("time") - Integer.parseInt(SystemTime.getTime());
    			    L.i(time + "");
    			    // A time that has passed, or zero, shows 00:00:00 and starts no timer.
    			    if(time == 0 || time < 0){
    			    	hourView.setText("00");
						minuteView.setText("00");
						secondView.setText("00");
    			    }else{
    			    	if(fresh_time){
    			    		fresh_time = false;
    			    		// For example, 3725 seconds gives hour 1, minute 2 and second 5.
    			    		hour = time / 3600;
    			    		minute = (time / 60) % 60;
    			    		second = time % 60;
    			    		hourView.setText(hour + "");
							minuteView.setText(minute + "");
							secondView.setText(second + "");
    					
    					// Ticks every 1000 ms, starting at once, and posts message 0 to handler.
    					// The views are then updated on handler's thread, not the timer's.
    					timerTask = new TimerTask() {
							public void run() {
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							}
						};
						timer = new Timer();
						timer.schedule(timerTask, 0, 1000);
    			    	}
    			    }
    			    
    			    aq.id(R.id.home_ly1).clicked(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Intent intent = new Intent(getActivity(),
    								TodayShopActivity.class);
    						startActivity(intent);
    						
    					}
    				});
    			    
    			    JSONObject data2 = jsarr.getJSONObject(1);
    			    aq.id(R.id.home_title2).text(data2.getString("title"));
    			    aq.id(R.id.home_detail2).text(data2.getString("description1"));
    			    Glide.with(getActivity()).load(data2.getString("img")).dontAnimate().into(home_img2);
    			    aq.id(R.id.home_ly2).clicked(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Intent intent = new Intent(getActivity(),
    								HighReturnActivity.class);
    						intent.putExtra("title", "金牌秒杀");
							intent.putExtra("type_one", "8");
    						intent.putExtra("type_two", "5");
							intent.putExtra("item", "0");
    						startActivity(intent);
    					}
    				});
    			    
    			    JSONObject data3 = jsarr.getJSONObject(2);
    			    aq.id(R.id.home_title3).text(data3.getString("title"));
    			    aq.id(R.id.home_detail3).text(data3.getString("description1"));
    			    // The third panel also shows its goods_price after a ¥ sign.
    			    aq.id(R.id.home_ly_price).text("¥" + data3.getString("goods_price"));
    			    Glide.with(getActivity()).load(data3.getString("img")).dontAnimate().into(home_img3);
    			    aq.id(R.id.home_ly3).clicked(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Intent intent = new Intent(getActivity(),
    								HighReturnActivity.class);
    						intent.putExtra("title", "白菜馆 ");
							intent.putExtra("type_one", "1");
    						intent.putExtra("type_two", "6");
							intent.putExtra("item", "0");
    						startActivity(intent);
    						
    					}
    				});
    			}
    		}
			
			// The pager is built only while advPager is null, so later "ad" responses leave it as
			// it is.
			if(flag.equals("ad")){
    			if(NetResult.isSuccess(getActivity(), success, response, error)){
    				JSONObject json = JSONObject.parseObject(response); 
					JSONArray jsarr = json.getJSONArray("data");
    				if(advPager == null){
    					advPager = (DecoratorViewPager)header_view.findViewById(R.id.adv_pager);
    					advPics = new ArrayList<View>();
    					ad_urls = new ArrayList<String>();
    					// every ad is added four times over to the pager's views
    					for (int copy = 0; copy < 4; copy++) {
    					for (int i = 0; i < jsarr.size(); i++) {
							final JSONObject data  = jsarr.getJSONObject(i);		 
							ad_img = new ImageView(getActivity());
							Glide.with(getActivity()).load(data.getString("img")).dontAnimate().into(ad_img);
							ad_img.setPadding(16, 0, 16, 0);
							advPics.add(ad_img);
							// ad_urls keeps the same index as advPics. The click handler reads the
							// url from its captured entry.
							ad_urls.add(data.getString("url"));
							ad_img.setScaleType(ImageView.ScaleType.FIT_XY);
						     ad_img.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), WebActivity.class);
									intent.putExtra("url", data.getString("url"));
									startActivity(intent);
								}
							});
						}
    					}
    					
    					// Sized to all views, four times the ad count.
    					imageViews = new ImageView[advPics.size()];
    					AdvAdapter advAdapter = new AdvAdapter(advPics);
    					advPager.setAdapter(advAdapter);
    					advPager.setOnPageChangeListener(new GuidePageChangeListener());
    				}
    			}
    		}
			
			if (flag.equals("taobao")) {
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONObject json = JSONObject.parseObject(response);  
					JSONObject data = json.getJSONObject("data");
					// A missing phone sends the user to LoginPhoneActivity with the token.
					// Otherwise the token is saved in prefs.
					if(data.getString("phone")==null){
						Intent intent = new Intent(getActivity(), LoginPhoneActivity.class);
						intent.putExtra("token", data.getString("token"));
						startActivity(intent);
					}else{
						SPUtils.setPrefString(getActivity(), "token", data.getString("token"));
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Hands the result on to the SDK's CallbackContext, so the login flow started by showLogin
	 * gets its result.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Each message is one tick of one second. Seconds count down first, then borrow 59 from
	 * minutes, and minutes borrow 59 from hours. Values below 10 get a leading zero. For example,
	 * 1:00:00 becomes hour 0, minute 59, second 59, shown as 00 59 59. At 0:0:0 it shows zeros and
	 * cancels the timer.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// With hour at 0 the hour is always shown as "0" followed by the value.
			if(hour == 0){
				if(minute == 0){
					if(second == 0){	
						hourView.setText("0" + hour);
						minuteView.setText("0" + minute);
						secondView.setText("0" + second);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (timerTask != null) {
							    timerTask = null;
						}
					}else{
						second--;
						if(second >= 10){
							hourView.setText("0" + hour);
							minuteView.setText("0" + minute);
							secondView.setText(second + "");
						}else{
							hourView.setText("0" + hour);
							minuteView.setText("0" + minute);
							secondView.setText("0" + second);
						}
					}	
					
				}else{
					if(second == 0){
						second = 59;
						minute--;
						if(minute >= 10){
							hourView.setText("0" + hour);
							minuteView.setText(minute + "");
							secondView.setText(second + "");
						}else{
							hourView.setText("0" + hour);
							minuteView.setText("0" + minute);
							secondView.setText(second + "");
						}
					}else{
						second--;
						if(second >= 10){
							if(minute >= 10){
								hourView.setText("0" + hour);
								minuteView.setText(minute + "");
								secondView.setText(second + "");
							}else{
								hourView.setText("0" + hour);
								minuteView.setText("0" + minute);
								secondView.setText(second + "");
							}
						}else{
							if(minute >= 10){
								hourView.setText("0" + hour);
								minuteView.setText(minute + "");
								secondView.setText("0" + second);
							}else{
								hourView.setText("0" + hour);
								minuteView.setText("0" + minute);
								secondView.setText("0" + second);
							}
						}
					}	
				}
			}else{
				if(minute == 0){
					if(second == 0){
						minute = 59;
						hour--;
						second = 59;
						// Hours above 9 are shown as they are, and lower ones get a leading zero.
						if(hour > 9){
							hourView.setText(hour + "");
						}else{
							hourView.setText("0" + hour);
						}
						minuteView.setText(minute + "");
						secondView.setText(second + "");
					}else{
						second--;
						if(hour > 9){
							hourView.setText(hour + "");
						}else{
							hourView.setText("0" + hour);
						}
						minuteView.setText("0" + minute);
						if(second >= 10){
							secondView.setText(second + "");
						}else{
							secondView.setText("0" + second);
						}
					}	
					
				}else{
					if(second == 0){
						second = 59;
						minute--;
						if(minute >= 10){
							if(hour > 9){
								hourView.setText(hour + "");
							}else{
								hourView.setText("0" + hour);
							}
							minuteView.setText(minute + "");
							secondView.setText(second + "");
						}else{
							if(hour > 9){
								hourView.setText(hour + "");
							}else{
								hourView.setText("0" + hour);
							}
							minuteView.setText("0" + minute);
							secondView.setText(second + "");
						}
					}else{
						second--;
						if(second >= 10){
							if(minute >= 10){
								if(hour > 9){
									hourView.setText(hour + "");
								}else{
									hourView.setText("0" + hour);
								}
								minuteView.setText(minute + "");
								secondView.setText(second + "");
							}else{
								if(hour > 9){
									hourView.setText(hour + "");
								}else{
									hourView.setText("0" + hour);
								}
								minuteView.setText("0" + minute);
								secondView.setText(second + "");
							}
						}else{
							if(minute >= 10){
								if(hour > 9){
									hourView.setText(hour + "");
								}else{
									hourView.setText("0" + hour);
								}
								minuteView.setText(minute + "");
								secondView.setText("0" + second);
							}else{
								if(hour > 9){
									hourView.setText(hour + "");
								}else{
									hourView.setText("0" + hour);
								}
								minuteView.setText("0" + minute);
				    			secondView.setText("0" + second);
							}
						}
					}	
				}
			}
		}
	};

	/**
	 * Created in the "three" branch and cancelled in onPause, in onResume and when the countdown
	 * reaches zero.
	 */
	Timer timer;
	TimerTask timerTask;
	MainActivity.MyOnTouchListener myOnTouchListener;
	/**
	 * Touch points from DOWN and UP, compared on UP to find the swipe direction.
	 */
	float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
	private int top;
	/**
	 * Static, so they are shared by every instance. -1 means no countdown is running. onPause and
	 * onResume reset them.
	 */
	static int minute = -1;
	static int second = -1;
	static int hour = -1;
	
	/**
	 * Stops the timer so it does not tick while paused, and clears the countdown values.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		minute = -1;
		second = -1;
		hour = -1;
	}
	
	/**
	 * Clears any old timer and countdown, then sets fresh_time and calls refreshTime. The "three"
	 * response then works out the remaining time again and starts a new timer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		minute = -1;
		second = -1;
		hour = -1;
		fresh_time = true;
		refreshTime();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The activity outlives this view: its touch listener goes with the view.
		((MainActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
	}

	/**
	 * Does nothing when child has no parent.
	 */
	private void removeInParent(View child){
    	if(child.getParent()!=null){
    		ViewGroup parent=(ViewGroup) child.getParent();
    		parent.removeView(child);
    	}
    }
	
	/**
	 * Pager adapter over a fixed list of views, using the older overloads that take the container
	 * as a View.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = new ArrayList<View>();

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Removes the view that instantiateItem added for this position, found with the same
		 * modulo.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position
					% views.size()));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// The pager reports Integer.MAX_VALUE pages so it can be swiped forever; every
			// position is folded back onto the real views with position % views.size(). With no
			// views it has no pages, as modulo by zero throws.
			return views.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		/**
		 * For example, 3 ads give 12 views, so position 25 uses index 1. The view is added to the
		 * pager at child index 0 and returned as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			int index = position % views.size();
			((ViewPager) container).addView(views.get(index), 0);
			return views.get(index);
		}

		/**
		 * Pages are matched by identity, because instantiateItem returns the view itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No state is saved; restoreState does nothing either.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Stores the selected page folded onto the ad views. For example, with 12 views, position 14
	 * gives lastPosition 2.
	 */
	private final class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			lastPosition = position % imageViews.length;
		}
	}
	
}
