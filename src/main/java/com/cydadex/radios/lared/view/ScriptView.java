/*
 * Renders a body item's HTML in a WebView, choosing a base URL from markers in the content so
 * Instagram, Twitter or Facebook embeds load against that site. The constructor hides both
 * scrollbars and enables JavaScript and DOM storage before any content is loaded.
 */
package com.cydadex.radios.lared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydadex.radios.lared.network.api.model.BodyItem;

public class ScriptView extends WebView {

	public ScriptView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	/**
	 * A null item or null content throws here.
	 */
	public void setBodyItem(BodyItem bodyItem) {
		String content = bodyItem.getContent();
		// Markers are checked in order and are case-sensitive, so content holding both
		// "instagram-media" and "twitter-tweet" gets the Instagram base.
		if (content.contains("instagram-media")) {
			loadDataWithBaseURL("https://www.instagram.com", bodyItem.getContent(), "text/html", null, null);
		} else if (content.contains("twitter-tweet") || content.contains("twitter-video")) {
			loadDataWithBaseURL("https://twitter.com", bodyItem.getContent(), "text/html", null, null);
		} else if (content.contains("facebook") || content.contains("twitter-video")) {
			loadDataWithBaseURL("https://facebook.com", bodyItem.getContent(), "text/html", null, null);
		} else {
			// Without a base URL the content is still taken as it is, so '#' and '%' stay text.
			loadDataWithBaseURL(null, bodyItem.getContent(), "text/html", null, null);
		}
	}
}
