/*
 * Provides a LinearLayout that can host a page, and can block all touches to its content.
 * setConfig reads a trimmed "url" and chooses one of two init methods based on its prefix. Each
 * init method adds a full-size FrameLayout with a generated id, then asks GmuManager to open the
 * URL into that container, with caching on and the page flag off. When touches are disabled,
 * dispatchTouchEvent consumes every event before any child sees it.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ResUtil;

import org.json.JSONObject;

@Deprecated
public class SlideMenuLayout extends LinearLayout {
	
	public SlideMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlideMenuLayout(Context context) {
		super(context);
	}
	
	public SlideMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private String mUrl = null;
	private FrameLayout mJSNPageView = null;
	
	/**
	 * Returns false for a null config or a blank url, and true once content has been requested.
	 * Every successful call adds another child frame.
	 */
	public boolean setConfig(JSONObject config){
		if (config != null) {
			mUrl = config.optString("url").trim();
			if (TextUtils.isEmpty(mUrl)) {
				return false;
			} else {
				if (!mUrl.startsWith("gmu://jsnative#") && !mUrl.startsWith("gmu://jsnative?")) {
					initWebView();
				} else {
					initJSNView();
				} 
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Touches reach the content unless setContentTouchAble(false) is called.
	 */
	private boolean mTouchAble = true;
	
	public void setContentTouchAble(boolean touchAble) {
		mTouchAble = touchAble;
	}
	
	public boolean getContentTouchAble() {
		return mTouchAble;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the event as handled here, so no child receives it.
		if (mTouchAble) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
		
	}
	
	private void initWebView() {
		// The generated id is passed as containerId so the opened content can find its host frame.
		mJSNPageView = new FrameLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mJSNPageView.setLayoutParams(lp);
		mJSNPageView.setId(ResUtil.generateId());
		addView(mJSNPageView);
		
		JSONObject config = new JSONObject();
		try {
			config.put("containerId", mJSNPageView.getId());
			// Differs from initJSNView only in this page id.
			config.put("pageid", "slidemenulayout.webpage");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		Bundle extras = new Bundle();
		// Caching is requested and the content is marked as not being a full page.
		extras.putBoolean("bundle_key_need_cache", true);
		extras.putBoolean("bundle_key_is_page", false);
		
		GmuManager.getInstance().openGmu(getContext(), mUrl, config, extras);
		
	}
	
	private void initJSNView() {
		mJSNPageView = new FrameLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mJSNPageView.setLayoutParams(lp);
		mJSNPageView.setId(ResUtil.generateId());
		addView(mJSNPageView);
		
		JSONObject config = new JSONObject();
		try {
			config.put("containerId", mJSNPageView.getId());
			config.put("pageid", "slidemenulayout.jsnpage");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		Bundle extras = new Bundle();
		extras.putBoolean("bundle_key_need_cache", true);
		extras.putBoolean("bundle_key_is_page", false);
		
		GmuManager.getInstance().openGmu(getContext(), mUrl, config, extras);
		
	}

}
