/*
 * Shows goods for three dates, one ListView page per date inside a ViewPager, with three text
 * labels above the pager acting as tabs. initView builds the pages and listeners and then asks the
 * classify endpoint for the dates. That response sets the label texts, stores each tab's time_id
 * and loads the first tab, while the other tabs load the first time they are selected by swipe or
 * by label click. Scrolling a list down to its footer requests that tab's next page. Each response
 * is routed by its flag ("classify", "get" plus the tab, or "add" plus the tab) to the matching
 * list.
 */
package com.torvedex.www.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.HomeTodayAdapter;
import com.torvedex.www.adapter.TodayAdapter;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.enty.HomeToday;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TodayShopActivity extends BaseActivity implements View.OnClickListener,NetAccess.NetAccessListener{
	/**
	 * The selected label gets a red background with white text, and the other two get black with
	 * gray.
	 */
	private TextView today1,today2,today3;
	private MQuery mq;
	private ViewPager viewPager;
	/**
	 * Pager pages, each inflated from the same layout, so each one's list has to be found inside
	 * that page view.
	 */
	private View view1,view2,view3;
	private TodayAdapter adapter;
	private List<View> lists=new ArrayList<View>();
	private ListView today_list_1;
	private ListView today_list_2;
	private ListView today_list_3;
	/**
	 * Footer rows that mark where load-more triggers, one per list; each is removed once a reply
	 * brings fewer than 20 items.
	 */
	private View loadMoreView,loadMoreView2,loadMoreView3;
	private List<HomeToday> list1,list2,list3;
	private HomeTodayAdapter adapter1,adapter2,adapter3;
	/**
	 * Per-tab date ids from the classify reply; they stay null until that reply succeeds, and
	 * every goods request for a tab sends its id.
	 */
	private String time_id1,time_id2,time_id3;
	/**
	 * switch_page is the selected tab index, 0 to 2. "get" and "add" requests carry the index of
	 * the tab they load in their flag, and their responses go to that tab's list.
	 */
	private int page1=1,page2=1,page3=1,switch_page=0;
	/**
	 * Tabs 2 and 3 load on first selection once the dates are in, or with tab 1 after the
	 * "classify" response when picked before it.
	 */
	private boolean init_list2=false,init_list3=false;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_today_shop);
	}

	@Override
	public void initData() {
		mq=new MQuery(this);
		mq.id(R.id.title).text("今日必抢");
		mq.id(R.id.back).clicked(this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	public void initView() {
		view1=LayoutInflater.from(this).inflate(R.layout.item_today_shop, null);
		view2=LayoutInflater.from(this).inflate(R.layout.item_today_shop, null);
		view3=LayoutInflater.from(this).inflate(R.layout.item_today_shop, null);
		today1=(TextView)findViewById(R.id.today_one);
		today2=(TextView)findViewById(R.id.today_two);
		today3=(TextView)findViewById(R.id.today_three);
		
		loadMoreView=getLayoutInflater().inflate(R.layout.load_more_test, null);
		loadMoreView2=getLayoutInflater().inflate(R.layout.load_more_test, null);
		loadMoreView3=getLayoutInflater().inflate(R.layout.load_more_test, null);
		// These lists are looked up in their own page views because the pages are not yet part of
		// the activity's layout.
		today_list_1=(ListView)view1.findViewById(R.id.today_list);
		today_list_2=(ListView)view2.findViewById(R.id.today_list);
		today_list_3=(ListView)view3.findViewById(R.id.today_list);
		
		today_list_1.addFooterView(loadMoreView);
		today_list_1.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int visibleLastIndex=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits one position past the last item, so with 20 items itemsLastIndex
				// is 19 and lastIndex is 20. More is requested only when scrolling stops with the
				// footer as the last visible row.
				int itemsLastIndex=adapter1.getCount()-1;
				int lastIndex=itemsLastIndex+1;
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&visibleLastIndex==lastIndex){
					addData(time_id1,0);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Updated on every scroll so that the idle check sees the last row shown when
				// motion ends.
				visibleLastIndex=firstVisibleItem+visibleItemCount-1;
			}
		});
		
		today_list_2.addFooterView(loadMoreView2);
		// Same footer check as the first list, loading more for tab 1.
		today_list_2.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int visibleLastIndex=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex=adapter2.getCount()-1;
				int lastIndex=itemsLastIndex+1;
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&visibleLastIndex==lastIndex){
					addData(time_id2,1);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex=firstVisibleItem+visibleItemCount-1;
			}
		});
		
		today_list_3.addFooterView(loadMoreView3);
		// Same footer check as the first list, loading more for tab 2.
		today_list_3.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int visibleLastIndex=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex=adapter3.getCount()-1;
				int lastIndex=itemsLastIndex+1;
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&visibleLastIndex==lastIndex){
					addData(time_id3,2);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex=firstVisibleItem+visibleItemCount-1;
			}
		});
		
		// The dates are requested before the pager is built; a tab selected before the reply
		// arrives is caught up when the classify reply is handled.
		getDate();
		lists.add(view1);
		lists.add(view2);
		lists.add(view3);
		adapter=new TodayAdapter(lists);
		viewPager=(ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		// Keeps switch_page and the label colours in step with swipes. A label click does the same
		// work and then moves the pager, which brings the pager's selection back here when the
		// page changes.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int position) {
				switch_page=position;
				switch (position) {
				case 0:
					today1.setBackgroundResource(R.color.red);
					today2.setBackgroundResource(R.color.black);
					today3.setBackgroundResource(R.color.black);
					today1.setTextColor(getResources().getColor(R.color.white));
					today2.setTextColor(getResources().getColor(R.color.gray));
					today3.setTextColor(getResources().getColor(R.color.gray));
					break;
				case 1:
					today1.setBackgroundResource(R.color.black);
					today2.setBackgroundResource(R.color.red);
					today3.setBackgroundResource(R.color.black);
					today1.setTextColor(getResources().getColor(R.color.gray));
					today2.setTextColor(getResources().getColor(R.color.white));
					today3.setTextColor(getResources().getColor(R.color.gray));
					// The flag is set before the request, so reselecting the tab never refetches,
					// even after a failed load. Before the dates are in, the tab waits for them.
					if(!init_list2&&time_id2!=null){
						init_list2=true;
						getData(time_id2,1);
					}
					break;
				case 2:
					today1.setBackgroundResource(R.color.black);
					today2.setBackgroundResource(R.color.black);
					today3.setBackgroundResource(R.color.red);
					today1.setTextColor(getResources().getColor(R.color.gray));
					today2.setTextColor(getResources().getColor(R.color.gray));
					today3.setTextColor(getResources().getColor(R.color.white));
					if(!init_list3&&time_id3!=null){
						init_list3=true;
						getData(time_id3,2);
					}
					break;

				default:
					break;
				}
			}
		});
		// Tab 0 needs no lazy load, because the classify reply requests its first page.
		today1.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				switch_page=0;
				today1.setBackgroundResource(R.color.red);
				today2.setBackgroundResource(R.color.black);
				today3.setBackgroundResource(R.color.black);
				today1.setTextColor(getResources().getColor(R.color.white));
				today2.setTextColor(getResources().getColor(R.color.gray));
				today3.setTextColor(getResources().getColor(R.color.gray));
				viewPager.setCurrentItem(0);			
				}
		});
		
		today2.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				switch_page=1;
				today1.setBackgroundResource(R.color.black);
				today2.setBackgroundResource(R.color.red);
				today3.setBackgroundResource(R.color.black);
				today1.setTextColor(getResources().getColor(R.color.gray));
				today2.setTextColor(getResources().getColor(R.color.white));
				today3.setTextColor(getResources().getColor(R.color.gray));
				// Setting init_list2 here stops the page selection that follows from sending a
				// second request.
				if(!init_list2&&time_id2!=null){
					init_list2=true;
					getData(time_id2,1);
				}
				viewPager.setCurrentItem(1);
			}
		});
		
		today3.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				switch_page=2;
				today1.setBackgroundResource(R.color.black);
				today2.setBackgroundResource(R.color.black);
				today3.setBackgroundResource(R.color.red);
				today1.setTextColor(getResources().getColor(R.color.gray));
				today2.setTextColor(getResources().getColor(R.color.gray));
				today3.setTextColor(getResources().getColor(R.color.white));
				if(!init_list3&&time_id3!=null){
					init_list3=true;
					getData(time_id3,2);
				}
				viewPager.setCurrentItem(2);
			}
		});
	}
	
	/**
	 * Requests the dates with the fixed type "6", signed the same way as the other requests: each
	 * parameter name joined to its value.
	 */
	private void getDate(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "6");
		map.put("sign", Sign.getSign("type6"));
		mq.request().setFlag("classify")
		.setParams(map).byPost(Urls.classify, this);
	}
	
	/**
	 * Loads a tab's first page: no "p" parameter is sent, and the flag, for example "get1", tells
	 * the handler which list to rebuild.
	 */
	private void getData(String id,int tab){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_id", id);
		map.put("type","4" );
		map.put("sort","1" );
		map.put("sign", Sign.getSign("time_id" + id, "type4", "sort1"));
		mq.request().setFlag("get"+tab)
				.setParams(map).byPost(Urls.goods, this);
	}
	
	private void addData(String id,int tab){
		// Counters start at 1 and rise before the request, so the first load-more asks for page 2.
		// A failed request takes its rise back.
		int page=1;
		// A tab outside 0 to 2 leaves page at 1 and changes no counter.
		if(tab==0){
			page1++;
			page=page1;
		}else if(tab==1){
			page2++;
			page=page2;
		}else if(tab==2){
			page3++;
			page=page3;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("time_id", id);
		// For example, the second load-more on tab 2 sends p=3, and "p3" is the last part given to
		// the sign.
		map.put("p", page+"");
		map.put("type","4" );
		map.put("sort","1" );
		map.put("sign", Sign.getSign("time_id" + id, "type4", "sort1", "p" + page));
		mq.request().setFlag("add"+tab)
				.setParams(map).byPost(Urls.goods, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {
		try {
			// The reply is parsed before the flag checks, so all branches share it. Any parse or
			// lookup error goes to the catch at the end and is only printed.
			JSONObject json=JSONObject.parseObject(response);
			if(flag.equals("classify")){
				if(NetResult.isSuccess(this, success, response, error)){
					JSONArray jsarr=json.getJSONArray("data");
					// The first three entries fill tabs 0, 1 and 2 in order. With fewer entries,
					// the missing index throws, and handling stops with the later tabs unset.
					JSONObject data1=jsarr.getJSONObject(0);
					time_id1=data1.getString("time_id");
					today1.setText(data1.getString("date"));
					JSONObject data2=jsarr.getJSONObject(1);
					time_id2=data2.getString("time_id");
					today2.setText(data2.getString("date"));
					JSONObject data3=jsarr.getJSONObject(2);
					time_id3=data3.getString("time_id");
					today3.setText(data3.getString("date"));
					// Tab 0 is loaded as soon as its id is known, since it is the page shown
					// first.
					getData(time_id1,0);
					// A tab picked before the dates came loads now.
					if(switch_page==1&&!init_list2){
						init_list2=true;
						getData(time_id2,1);
					}
					if(switch_page==2&&!init_list3){
						init_list3=true;
						getData(time_id3,2);
					}
				}
			}
			if(flag.startsWith("get")){
				// The digits after the three-letter prefix give the tab, so "get2" gives 2.
				int tab=Integer.parseInt(flag.substring(3));
				if(NetResult.isSuccess(this, success, response, error)){
					JSONArray jsarr=json.getJSONArray("data");
					if(tab==0){
						// A page of fewer than 20 items is taken as the last one. Once the footer
						// is removed, the last visible position can no longer equal the item
						// count, so the load-more check stops firing.
						if(jsarr.size()<20){
							today_list_1.removeFooterView(loadMoreView);
						}
						// A first load replaces the tab's list and adapter; later load-more
						// replies append to this list.
						list1=JSON.parseArray(jsarr.toJSONString(),HomeToday.class);
						adapter1=new HomeTodayAdapter(list1,this);
						today_list_1.setAdapter(adapter1);
					}
					if(tab==1){
						if(jsarr.size()<20){
							today_list_2.removeFooterView(loadMoreView2);
						}
						list2=JSON.parseArray(jsarr.toJSONString(),HomeToday.class);
						adapter2=new HomeTodayAdapter(list2,this);
						today_list_2.setAdapter(adapter2);
					}
					if(tab==2){
						if(jsarr.size()<20){
							today_list_3.removeFooterView(loadMoreView3);
						}
						list3=JSON.parseArray(jsarr.toJSONString(),HomeToday.class);
						adapter3=new HomeTodayAdapter(list3,this);
						today_list_3.setAdapter(adapter3);
					}
				}
			}
			if(flag.startsWith("add")){
				int tab=Integer.parseInt(flag.substring(3));
				if(NetResult.isSuccess(this, success, response, error)){
					JSONArray jsarr=json.getJSONArray("data");
					if(tab==0){
						if(jsarr.size()<20){
							today_list_1.removeFooterView(loadMoreView);
						}
						// New items are added to the list the adapter already holds, and the
						// adapter is told to redraw instead of being replaced.
						list1.addAll(JSON.parseArray(jsarr.toJSONString(),HomeToday.class));
						adapter1.notifyDataSetChanged();
					}
					if(tab==1){
						if(jsarr.size()<20){
							today_list_2.removeFooterView(loadMoreView2);
						}
						list2.addAll(JSON.parseArray(jsarr.toJSONString(),HomeToday.class));
						adapter2.notifyDataSetChanged();
					}
					if(tab==2){
						if(jsarr.size()<20){
							today_list_3.removeFooterView(loadMoreView3);
						}
						list3.addAll(JSON.parseArray(jsarr.toJSONString(),HomeToday.class));
						adapter3.notifyDataSetChanged();
					}
				}else if(tab==0){
					page1--;
				}else if(tab==1){
					page2--;
				}else{
					page3--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
