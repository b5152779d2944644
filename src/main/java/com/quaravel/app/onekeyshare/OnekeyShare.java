/*
 * Collects share parameters in a string-keyed map through setters, then show builds a plain-text
 * ACTION_SEND chooser from them. Setters may be called in any order before show. A second call for
 * the same key overwrites the first. show reads title, text and url.
 */
package com.quaravel.app.onekeyshare;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 一键分享：收集分享内容，show时用系统的分享选择框分享标题、文字和链接
 */
public class OnekeyShare {
	/**
	 * Values are stored boxed by type (Integer, Float, Boolean or String), so a reader must cast
	 * to the type the matching setter stored.
	 */
	private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();

	/**
	 * 分享时通知栏的图标和文字
	 */
	public void setNotification(int icon, String title) {
		shareParamsMap.put("notifyIcon", icon);
		shareParamsMap.put("notifyTitle", title);
	}

	public void setAddress(String address) {
		shareParamsMap.put("address", address);
	}

	public void setTitle(String title) {
		shareParamsMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setImagePath(String imagePath) {
		shareParamsMap.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public void setComment(String comment) {
		shareParamsMap.put("comment", comment);
	}

	public void setSite(String site) {
		shareParamsMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParamsMap.put("siteUrl", siteUrl);
	}

	public void setLatitude(float latitude) {
		shareParamsMap.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		shareParamsMap.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		shareParamsMap.put("silent", silent);
	}

	/**
	 * 打开分享选择框。文字里没有链接时把链接加在文字后面
	 */
	public void show(Context context) {
		String title = (String) shareParamsMap.get("title");
		String text = (String) shareParamsMap.get("text");
		String url = (String) shareParamsMap.get("url");
		// A missing text becomes empty so that contains() and the concatenation below never act on
		// null.
		if (text == null) {
			text = "";
		}
		// Example: text "Hi" with url U becomes "Hi U", and a text that already contains U is left
		// as is. With no text at all the result is " U", with a leading space.
		if (url != null && !text.contains(url)) {
			text = text + " " + url;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The title serves as both the subject extra and the chooser's heading.
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser makes the picker appear even if the user has set a default app for
		// plain-text sends.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
