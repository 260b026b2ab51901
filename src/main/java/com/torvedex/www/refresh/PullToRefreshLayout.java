/*
 * The state moves from IDLE to REFRESHING or LOADING on a release past the threshold, then to DONE
 * when the finish call arrives. 500 ms later it returns to IDLE, and move(0) slides everything
 * home. Drags are ignored whenever the state is not IDLE. The header and footer are added after
 * the child and kept one height above and below the content by translation, so the layout's own
 * size never changes.
 */
package com.torvedex.www.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one content view (its only child in the layout). Pulling the content down while it is at
 * its top, or up while it is at its bottom, by at least the header height (60dp) and releasing
 * calls onRefresh or onLoadMore once; a header or footer text shows the state until
 * refreshFinish / loadmoreFinish returns it.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final int DONE = 3;

	private OnRefreshListener listener;

	private View content;
	private TextView header;
	private TextView footer;

	/**
	 * Pull threshold and header/footer height in pixels: 60dp times the density, for example 180
	 * px at density 3.
	 */
	private int height;
	/**
	 * The smallest movement, in pixels, that counts as a pull rather than a tap.
	 */
	private int touchSlop;
	private int state = IDLE;

	private float downY;
	private boolean pulling;
	/** 1 while pulling down, -1 while pulling up. */
	private int direction;
	/**
	 * Current translation of the content; on release it is compared with height to decide whether
	 * to refresh or load.
	 */
	private float offset;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		height = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so index 0 is the layout's own content.
		content = getChildAt(0);
		header = makeText(ALIGN_PARENT_TOP);
		footer = makeText(ALIGN_PARENT_BOTTOM);
		// Moves the header and footer just outside the top and bottom edges and sets their idle
		// texts.
		move(0);
	}

	private TextView makeText(int rule) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff666666);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		lp.addRule(rule);
		addView(tv, lp);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 0 = success, other = fail. */
	public void refreshFinish(int result) {
		// Ignored unless a refresh is running, so a late or repeated call cannot disturb a load or
		// a finished state.
		if (state == REFRESHING) {
			finish(header, result == 0 ? "刷新成功" : "刷新失败");
		}
	}

	/** 0 = success, other = fail. */
	public void loadmoreFinish(int result) {
		if (state == LOADING) {
			finish(footer, result == 0 ? "加载成功" : "加载失败");
		}
	}

	private void finish(TextView tv, String text) {
		state = DONE;
		tv.setText(text);
		// The result text stays visible for 500 ms; only then does the content slide back and new
		// pulls become possible.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				state = IDLE;
				move(0);
			}
		}, 500);
	}

	private void move(float y) {
		offset = y;
		if (content != null) {
			content.setTranslationY(y);
		}
		header.setTranslationY(y - height);
		footer.setTranslationY(y + height);
		// Texts change only while idle, so a running or finished state keeps its message. For
		// example, with height 180 px, a 200 px drag shows the release text.
		if (state == IDLE) {
			boolean over = Math.abs(y) >= height;
			header.setText(over ? "释放立即刷新" : "下拉刷新");
			footer.setText(over ? "释放立即加载" : "上拉加载更多");
		}
	}

	/** Whether the content can still scroll in that direction (-1 up, 1 down). */
	private boolean canScroll(int dir) {
		if (content instanceof AbsListView) {
			// For an AbsListView, canScrollList tests whether more rows lie in that direction.
			return ((AbsListView) content).canScrollList(dir);
		}
		return content.canScrollVertically(dir);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (content == null) {
			return super.dispatchTouchEvent(ev);
		}
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			pulling = false;
			// Keeps the whole gesture coming here even when no child takes the down.
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state != IDLE) {
				break;
			}
			float dy = y - downY;
			if (!pulling) {
				if (dy > 0 && canScroll(-1) || dy < 0 && canScroll(1)) {
					// The content scrolls first; a pull counts from where it stops.
					downY = y;
					break;
				}
				// A move within touchSlop still counts as a possible tap, so the children keep
				// receiving it.
				if (Math.abs(dy) <= touchSlop) {
					break;
				}
				pulling = true;
				// The first move past the slop fixes the direction for the rest of the gesture.
				direction = dy > 0 ? 1 : -1;
				// The children get a cancel copy, so a press or scroll they began ends before the
				// layout takes over the gesture; the copy is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// The offset is clamped to the pull's own side: with direction 1 and dy of -30, the
			// content moves to 0, not to a negative offset.
			move(direction > 0 ? Math.max(dy, 0) : Math.min(dy, 0));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				break;
			}
			pulling = false;
			// Only a real release at or past height triggers an action; a cancel or a shorter pull
			// springs back through move(0).
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(offset) >= height) {
				if (direction > 0) {
					state = REFRESHING;
					header.setText("正在刷新...");
					// Held at exactly one height, so the header stays fully visible until
					// refreshFinish.
					move(height);
					if (listener != null) {
						listener.onRefresh(this);
					}
				} else {
					state = LOADING;
					footer.setText("正在加载...");
					move(-height);
					if (listener != null) {
						listener.onLoadMore(this);
					}
				}
			} else {
				move(0);
			}
			return true;
		}
		// Moves made while not pulling, and the up after a tap, reach the children as usual.
		return super.dispatchTouchEvent(ev);
	}

}
