/*
 * Hosts three tab fragments in R.id.main_content. Each fragment is created on its first selection
 * and is later only hidden and shown, so it keeps its state. Because of BaseActivity's order, the
 * layout is set before the tab listener is bound, and fragment 0 is shown last.
 */
package com.torvedex.www;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.fragment.HomeFragment;
import com.torvedex.www.fragment.MallOrderFragment;
import com.torvedex.www.fragment.TaobaoReturnFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: bottom tabs of the home, Taobao rebate and order fragments. Every touch the window
 * dispatches is handed to the listeners that the fragments register.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * dispatchTouchEvent ignores the returned boolean, so a listener cannot stop the event.
	 */
	public interface MyOnTouchListener {
		boolean onTouch(MotionEvent event);
	}

	private final List<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>();
	/**
	 * Slots 0, 1 and 2 hold the home, Taobao and order fragments; a slot stays null until its tab
	 * is first picked.
	 */
	private final Fragment[] fragments = new Fragment[3];
	/**
	 * -1 means nothing is shown yet, so the first show hides nothing.
	 */
	private int current = -1;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initData() {
		((RadioGroup) findViewById(R.id.main_tabs)).setOnCheckedChangeListener(this);
	}

	@Override
	public void initView() {
		show(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tab_home) {
			show(0);
		} else if (checkedId == R.id.tab_taobao) {
			show(1);
		} else if (checkedId == R.id.tab_order) {
			show(2);
		}
	}

	/**
	 * Picking the index already shown does nothing. From 0 to 2 on first use, it hides fragment 0,
	 * adds a new MallOrderFragment, commits, and sets current to 2.
	 */
	private void show(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (current >= 0) {
			transaction.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new HomeFragment()
					: index == 1 ? new TaobaoReturnFragment() : new MallOrderFragment();
			transaction.add(R.id.main_content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		current = index;
	}

	public void registerMyOnTouchListener(MyOnTouchListener listener) {
		onTouchListeners.add(listener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
		onTouchListeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners see every event before the views do, whatever the views later consume.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
