package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK's share builder: the content setters chain and are not sent
 * anywhere; share() reports success for the chosen platform to the listener at once.
 */
public class ShareAction {

	private SHARE_MEDIA platform;
	private UMShareListener listener;

	/**
	 * The activity is dropped; the Umeng class shares through it.
	 */
	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public void share() {
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}
