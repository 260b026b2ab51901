package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's image by url; the stand-in share sends nothing, so nothing is kept. */
public class UMImage {

	public UMImage(Context context, String url) {
	}
}
