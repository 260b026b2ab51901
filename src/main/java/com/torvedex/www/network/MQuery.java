/*
 * Wraps either an activity or a root view and keeps one current view that id(..) sets. Every later
 * call acts on that view until the next id(..), so call order matters: a call made before any
 * id(..) finds the view null and does nothing. Images given by URL load through Glide with a
 * placeholder. request() starts a NetAccess bound to the same context.
 */
package com.torvedex.www.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvedex.www.R;

/**
 * Chained access to the views of an activity or of an inflated view: id(..) picks a view and the
 * calls after it act on that view. A view that is not there, or not of the kind a call needs, is
 * skipped.
 */
public class MQuery {
	private final Context context;
	private final Activity activity;
	private final View root;
	/**
	 * The view chosen by the last id(..); it is null when the id was not found, and every chained
	 * call uses it until the next id(..).
	 */
	private View view;

	public MQuery(Activity activity) {
		this.context = activity;
		this.activity = activity;
		this.root = null;
	}

	public MQuery(View root) {
		this.context = root.getContext();
		this.activity = null;
		this.root = root;
	}

	public MQuery id(int id) {
		// When a root view is given, the search covers only its subtree; otherwise the activity's
		// whole window is searched.
		view = root != null ? root.findViewById(id) : activity.findViewById(id);
		return this;
	}

	public MQuery id(View view) {
		this.view = view;
		return this;
	}

	public MQuery text(CharSequence text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return this;
	}

	public MQuery clicked(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	public MQuery visibility(int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
		return this;
	}

	public MQuery image(int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		}
		return this;
	}

	public MQuery image(String url) {
		if (view instanceof ImageView) {
			// dontAnimate shows the loaded image at once, with no fade from the placeholder.
			Glide.with(context).load(url).placeholder(R.drawable.bg_loading_image)
					.dontAnimate().into((ImageView) view);
		}
		return this;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MQuery adapter(Adapter adapter) {
		if (view instanceof AdapterView) {
			((AdapterView) view).setAdapter(adapter);
		}
		return this;
	}

	public MQuery itemClicked(AdapterView.OnItemClickListener listener) {
		if (view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(listener);
		}
		return this;
	}

	public NetAccess request() {
		return new NetAccess(context);
	}
}
