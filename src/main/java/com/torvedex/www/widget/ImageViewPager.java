/*
 * A banner carousel. The constructor puts a full-size ViewPager inside this frame. setImages
 * builds one ImageView per banner, loads each image with Glide and hands the views to
 * ImageAdapter. A tap calls the OnItemClick set through setOnclick with the tapped slide's index.
 * The listener is read at tap time, so it may be set before or after setImages.
 */
package com.torvedex.www.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torvedex.www.enty.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a ViewPager of images, one slide per Banner, reporting the tapped slide's index.
 */
public class ImageViewPager extends FrameLayout {

	public interface OnItemClick {
		void onClick(int index);
	}

	private ViewPager pager;

	/**
	 * Null until setOnclick is called; taps made before that are ignored.
	 */
	private OnItemClick onItemClick;

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setOnclick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	/** Shows one slide per banner, starting at slide {@code index}. */
	public void setImages(List<Banner> list, int index) {
		// Every call builds new views and a new adapter and drops the old slides. An empty list
		// gives an empty pager.
		List<ImageView> views = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			// Each slide's listener keeps its own index, so slide 2 always reports 2.
			final int position = i;
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			Glide.with(getContext()).load(list.get(i).getImg()).dontAnimate()
					.into(img);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClick != null) {
						onItemClick.onClick(position);
					}
				}
			});
			views.add(img);
		}
		pager.setAdapter(new ImageAdapter(views));
		// ViewPager clamps an index outside 0 to size-1.
		pager.setCurrentItem(index);
	}

	private static class ImageAdapter extends PagerAdapter {

		/**
		 * The views are made once in setImages and are only attached and detached here, so a page
		 * seen again reuses the same ImageView and its loaded image.
		 */
		private List<ImageView> views;

		ImageAdapter(List<ImageView> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its ImageView itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

}
