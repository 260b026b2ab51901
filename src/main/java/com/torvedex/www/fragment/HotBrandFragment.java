/*
 * Shows brands for one category at a time in a pull-to-refresh list with a load-more footer.
 * initView asks for the category list first. The "classify" reply builds one radio tab per
 * category, loads the first category's brands and prepares the grid adapter that the category
 * popup uses. Tabs, popup picks and pull-to-refresh all pass a category id to getData, which
 * restarts paging. Scrolling to the footer calls addData for the next page of the remembered
 * last_id. Each request's flag picks its branch in onAccessComplete, and is_remove and is_loading
 * carry the footer and paging state between those branches.
 */
package com.torvedex.www.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.adapter.HotBrandAdapter;
import com.torvedex.www.adapter.HotBrandGridAdapter;
import com.torvedex.www.dao.BaseFragment;
import com.torvedex.www.enty.HighReturnGrid;
import com.torvedex.www.enty.HotBrand;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.ui.BrandDetailActivity;
import com.torvedex.www.utils.Sign;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

public class HotBrandFragment extends BaseFragment implements
		NetAccess.NetAccessListener, View.OnClickListener {

	private View view;
	private MQuery mq;

	/**
	 * getData resets this to 1, and addData raises it before each next-page request. A failed
	 * next page lowers it again.
	 */
	private int page;
	private RadioGroup group;
	/**
	 * Category id of the current tab. It is seeded from the first category in the classify reply,
	 * then set by a tab check or a popup pick, and refresh and load-more reuse it.
	 */
	private int last_id;

	private HotBrandAdapter adapter;
	private List<HotBrand> list;
	/**
	 * The classify data parsed a second time as grid items for the popup. Their ids are strings
	 * and are parsed to int when picked.
	 */
	private List<HighReturnGrid> high_list;

	// ListView加载更多view
	private View loadMoreView;
	/**
	 * Set by the first pull-to-refresh. From then on getData sends its brand request without the
	 * showDialog(false) call.
	 */
	private boolean is_refresh = false;
    /**
     * Set when a short first page or an empty next page removed the footer: paging stops, and the
     * next refresh or full first page adds the footer back exactly once.
     */
    private boolean is_remove = false;
    /** Set while a next-page request is out, so no second one is sent before its reply. */
    private boolean is_loading = false;

	private ListView all_list;

	private View pop_main;

	private PopupWindow popWindow;
	private GridView high_grid;
	private ImageView change_img;
	private HotBrandGridAdapter high_adapter;

	private RadioButton tempButton;

	private HorizontalScrollView scrollView;

	/**
	 * Number of category tabs built from the classify reply. Both tab-restyling loops walk this
	 * many children of the group.
	 */
	private int radio_size;

	PtrClassicFrameLayout mPtrFrame;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_hot_brand, container, false);
		return view;
	}

	@Override
	public void initData() {
		mq = new MQuery(view);
		pop_main = view.findViewById(R.id.pop_main);
		mq.id(R.id.change_item).clicked(this);
		group = (RadioGroup) view.findViewById(R.id.hot_radio);
		scrollView = (HorizontalScrollView) view
				.findViewById(R.id.h_scrollview);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Restyles every tab. The checked one becomes 16sp red and starts a first-page
				// load for its id, and the rest return to 14sp in the title colour.
				for (int i = 0; i < radio_size; i++) {

					if (group.getChildAt(i) instanceof RadioButton) {
						RadioButton re = (RadioButton) group.getChildAt(i);
						if (re.getId() == checkedId) {
							re.setTextSize(16);
							re.setTextColor(getActivity().getResources()
									.getColor(R.color.red));
							last_id = re.getId();
							getData(re.getId());
						} else {
							re.setTextSize(14);
							re.setTextColor(getActivity().getResources()
									.getColor(R.color.title_color));
						}

					}
				}
			}
		});
		all_list = (ListView) view.findViewById(R.id.hot_brand_list);
		loadMoreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more_test, null);
		// The footer is added before any adapter is set. Later replies toggle it with
		// removeFooterView and addFooterView as paging ends or resumes.
		all_list.addFooterView(loadMoreView);
		all_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Fires only when scrolling has stopped and the footer, as the last row, is
					// visible, with no next-page request out.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && !is_remove && !is_loading) {

						addData(last_id);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mPtrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.rotate_header_grid_view_frame);
		initPullToRefresh();
		mq.id(R.id.hot_brand_list).itemClicked(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								BrandDetailActivity.class);
						// position indexes list directly. The percent extra is built as 最高返 plus
						// the rate plus %, so a returnbili of 8 gives 最高返8%.
						intent.putExtra("title", list.get(position).getName());
						intent.putExtra("img", list.get(position).getBanner());
						intent.putExtra("dp_id", list.get(position).getDp_id());
						intent.putExtra("type", "1");
						intent.putExtra("percent", "最高返"+list.get(position).getReturnbili()+"%");
						
						startActivity(intent);
					}
				});
	}

	private void initPullToRefresh() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh turns paging back on, so a footer removed after a short or empty page
                // is restored before page 1 is requested again.
                if (is_remove) {
                    is_remove = false;
                    all_list.addFooterView(loadMoreView);
                }
                is_refresh = true;
                getData(last_id);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// Finger movement is damped by 1.7. Releasing past 1.2 times the header height starts a
		// refresh, and with setPullToRefresh(false) the refresh starts on release rather than on
		// reaching that height.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
	}

	@Override
	public void initView() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		params.put("sign", Sign.getSign("type2"));
		// No brands load until this reply arrives, because it supplies the first category id.
		mq.request().setParams(params).setFlag("classify").byPost(Urls.classify, this);
	}

	/**
	 * Starts a category from page 1 by asking for 4 brands with sort 1 and no p parameter, and the
	 * "brand" reply replaces the whole list. Sign gets each parameter as name plus value, so
	 * cate_id 12 contributes "cate_id12". Once is_refresh is set, the request skips
	 * showDialog(false).
	 */
	private void getData(int id) {
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("limit", "4");
		map.put("sort", "1");
		map.put("cate_id", id + "");
		map.put("sign", Sign.getSign("limit4", "sort1", "cate_id" + id));
		if (is_refresh) {
			mq.request().setParams(map).setFlag("brand")
			.byPost(Urls.brand, this);
		} else {
			mq.request().setParams(map).setFlag("brand").showDialog(false)
			.byPost(Urls.brand, this);
		}
	}

	/**
	 * Asks for the next 4-brand page of category id, and the "add" reply appends it to list. Right
	 * after getData, the first call sends p=2 and signs with "p2".
	 */
	private void addData(int id) {
		page++;
		is_loading = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("limit", "4");
		map.put("sort", "1");
		map.put("cate_id", id + "");
		map.put("p", page + "");
		map.put("sign", Sign.getSign("limit4", "sort1", "cate_id" + id, "p" + page));
		mq.request().setParams(map).setFlag("add")
				.byPost(Urls.brand, this);
	}

	@Override
	public void onAccessComplete(boolean success, String response,
			VolleyError error, String flag) {

		try {
			if (flag.equals("brand")) {
				// The header closes before the success check, so a failed request does not leave
				// the refresh spinner showing.
				mPtrFrame.refreshComplete();
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONArray jsarr = JSONObject.parseObject(response)
							.getJSONArray("data");

					// Fewer than the 4 asked for removes the footer; a full page brings it back.
					// The list and adapter are then replaced, so earlier pages are discarded.
					if (jsarr.size() < 4) {
						is_remove = true;
						all_list.removeFooterView(loadMoreView);
					} else if (is_remove) {
						is_remove = false;
						all_list.addFooterView(loadMoreView);
					}
					list = JSON.parseArray(jsarr.toJSONString(),
							HotBrand.class);
					adapter = new HotBrandAdapter(list, getActivity());
					mq.id(R.id.hot_brand_list).adapter(adapter);
				}
			}
			if (flag.equals("add")) {
				// Cleared before anything else, whatever the outcome, so a later scroll to the
				// footer can send another request.
				is_loading = false;
				if (NetResult.isSuccess(getActivity(), success, response, error)) {
					JSONArray jsarr = JSONObject.parseObject(response)
							.getJSONArray("data");
					if (jsarr != null && jsarr.size() != 0) {
						// New brands go onto the same list the adapter holds, so
						// notifyDataSetChanged is enough to show them.
						list.addAll(JSON.parseArray(
								jsarr.toJSONString(),
								HotBrand.class));
						adapter.notifyDataSetChanged();
					} else {
                        is_remove = true;
						all_list.removeFooterView(loadMoreView);
					}
				} else {
					// A failed page is asked for again on the next try.
					page--;
				}
			}
			// One RadioButton per category uses the server id as its view id, so checkedId in the
			// tab listener is the category id. The first tab is styled as selected, and its brands
			// are loaded directly rather than through the listener.
			if (flag.equals("classify")) {
				if (NetResult.isSuccess(getActivity(), success, response, error)) {// 分类
					JSONArray jsarr = JSONObject.parseObject(response)
							.getJSONArray("data");
					radio_size = jsarr.size();
					for (int i = 0; i < jsarr.size(); i++) {
						JSONObject value = jsarr.getJSONObject(i);
						tempButton = new RadioButton(getActivity());
						// A transparent button drawable hides the radio circle, so only the text
						// shows as a tab, padded 25px on each side.
						tempButton.setButtonDrawable(android.R.color.transparent);
						tempButton.setPadding(25, 0, 25, 0);
						tempButton.setText(value.getString("category_name"));
						tempButton.setTextSize(14);
						tempButton.setTextColor(getActivity().getResources()
								.getColor(R.color.title_color));
						if (i == 0) {
							tempButton.setTextSize(16);
							tempButton.setTextColor(getActivity()
									.getResources().getColor(R.color.red));
						}
						tempButton.setId(value.getInteger("id"));
						group.addView(tempButton);
					}
					// The first category's id seeds both the first brand load and last_id.
					JSONObject v = jsarr.getJSONObject(0);
					getData(v.getInteger("id"));
					last_id = v.getInteger("id");
					// This adapter is built once here, and each showPop reuses it for its fresh
					// grid.
					high_list = JSON.parseArray(
							jsarr.toJSONString(), HighReturnGrid.class);
					high_adapter = new HotBrandGridAdapter(high_list,
							getActivity());
				}
			}
		} catch (Exception e) {
			// A failure while handling any reply is printed and swallowed, so the screen keeps
			// what it last showed.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_item:// 切换分类
			showPop();
			break;
		}
	}

	/**
	 * Builds a new focusable popup on every call, fills it with the category grid and shows it
	 * below pop_main. A grid pick or a tap on change_img dismisses it.
	 */
	private void showPop() {
		View pop_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_high_return, null);
		popWindow = new PopupWindow(pop_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		high_grid = (GridView) pop_view.findViewById(R.id.high_return_popgrid);

		high_grid.setAdapter(high_adapter);

		Display d = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// screenThird is a third of the display width. For example, 1080 px wide gives 360.
		final int screenThird = d.getWidth() / 3;

		high_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A pick dismisses the popup, loads page 1 of that category, then restyles the
				// tabs, checks the matching one and scrolls the strip to it.
				popWindow.dismiss();
				last_id = Integer.parseInt(high_list.get(position).getId());
				getData(Integer.parseInt(high_list.get(position).getId()));
				for (int i = 0; i < radio_size; i++) {
					if (group.getChildAt(i) instanceof RadioButton) {
						RadioButton re = (RadioButton) group.getChildAt(i);

						if (re.getId() == Integer.parseInt(high_list
								.get(position).getId())) {
							re.setTextSize(16);
							re.setChecked(true);
							int scrollX = scrollView.getScrollX();

							int left = re.getLeft();

							// Scroll so the tab's left edge lands screenThird from the screen's
							// left. For example, left 900 and scrollX 200 give 700, which scrolls
							// by 340.
							int leftScreen = left - scrollX;
							scrollView.smoothScrollBy(leftScreen
									- screenThird, 0);

							re.setTextColor(getActivity().getResources()
									.getColor(R.color.red));
						} else {
							re.setTextSize(14);
							re.setTextColor(getActivity().getResources()
									.getColor(R.color.title_color));
						}
					}
				}
			}
		});
		change_img = (ImageView) pop_view.findViewById(R.id.change_img);
		change_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false lets every touch go on to the popup's normal handling.
				return false;
			}
		});
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup spans the full width and is anchored just below pop_main.
		popWindow.showAsDropDown(pop_main);
	}
}
