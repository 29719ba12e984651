/*
 * Shows a left-hand slide menu as a dimmed overlay window, built from a GMU config passed in a
 * bundle, and removes it on request. execute only sends a local broadcast on the current activity.
 * The menu itself goes through showSlideMenu: initViews inflates the layout, applies the style's
 * background colour and fills a list from the config's "menus" array, then showViews adds that
 * layout to the WindowManager. The layout view and WindowManager are kept in fields so that
 * hideViews, the outside-touch handler and the adapter's listener can remove the same window
 * later.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.IGMUAction;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class SlideMenuGMUAction implements IGMUAction {

	@Override
	public void execute(Context context, JSONObject object, Bundle bundle) {
		// Ignores its arguments and sends a broadcast with this action through the current
		// activity's LocalBroadcastManager.
		Intent intent = new Intent();
		intent.setAction("com.wellebex.SlideMenu");
		LocalBroadcastManager.getInstance(HybridCore.getInstance().getPageManager()
				.getCurrentActivity()).sendBroadcast(intent);
	}
	
	/**
	 * initViews must run first, because showViews adds the slideMenuLayout that it inflates.
	 */
	public void showSlideMenu(Context context, JSONObject object, Bundle bundle){
		initViews(context, object, bundle);
		showViews(context);
	}
	
	public void initViews(Context context, JSONObject object, Bundle bundle){
		try {
			slideMenuLayout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.hlgb_slidemenu, null);		
			slideMenuContainer = (SlideMenuLayout) slideMenuLayout.findViewById(R.id.slideMenuContainer);
			SlideMenuListener hideSlideMenu = new SlideMenuListener();
			
			// Without this bundle key the layout is inflated but gets no colour and no list.
			if (bundle != null && bundle.containsKey("bundle_key_gmu_config")) {
				mGmuConfig = (GmuConfig) bundle.getParcelable("bundle_key_gmu_config");
				if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
					JSONObject styleJson = mGmuConfig.getStyle();
					//get background-color
					if (styleJson != null) {
						String backgroundColor = styleJson.optString("backgroundColor", "");
						// An empty colour keeps the layout's own background, and an unparseable
						// one falls back to white.
						if (!TextUtils.isEmpty(backgroundColor)) {
							try {
								slideMenuContainer.setBackgroundColor(Color.parseColor(backgroundColor));
							} catch (Exception e) {
								slideMenuContainer.setBackgroundColor(Color.parseColor("#ffffff"));
							}
						}
					}
					// getJSONArray throws if "menus" is absent. The outer catch then prints the
					// error, leaving the layout inflated without a list.
					JSONArray jsonArray = mGmuConfig.getConfig().getJSONArray("menus");
					//传入菜单JSONArray
					if (jsonArray != null && jsonArray.length() > 0) {
						ListView listView = new ListView(context);
						// Passing hideSlideMenu lets the adapter close the menu through hideViews.
						listView.setAdapter(new SlideMenuAdapter(jsonArray, context, styleJson, hideSlideMenu));
						slideMenuContainer.addView(listView);
					} else {
						mGmuConfig.getConfig().getString("url");
					}
				} 
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showViews(Context context){
		

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		params = new WindowManager.LayoutParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		View view = HybridCore.getInstance().getPageManager()
				.getCurrentActivity().getWindow().getDecorView();
		// The width is 70% of the current activity's decor view, e.g. 1080 px gives 756 px.
		params.width = (int) (0.7 * ((double) view.getWidth()));
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		// Adding the frame's top offset makes the window reach from the screen top to the visible
		// bottom, e.g. top 72 plus height 2208 gives 2280.
		params.height = rect.height() + rect.top;
		params.x = 0;
		params.y = 0;

		params.dimAmount = 0.5f;
		params.windowAnimations = R.style.hlgb_slidemenu_animation;

		if (slideMenuLayout != null) {
			slideMenuLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_UP:
						int x = (int) event.getX();
						int y = (int) event.getY();
						Rect r = new Rect();
						slideMenuLayout.getGlobalVisibleRect(r);
						// A release outside the layout's global visible rect closes the menu.
						// Returning false leaves the touch unconsumed.
						if (!r.contains(x, y)) {
							hideViews();
						}
						break;
					}
					return false;
				}
			});
		}

		windowManager.addView(slideMenuLayout, params);
	}
	
	public void hideViews(){
		if (windowManager != null) {
			// Clearing the field makes a repeated call a no-op. Showing the menu again needs
			// initViews to inflate a new layout.
			if (slideMenuLayout != null && slideMenuLayout.getVisibility() == View.VISIBLE) {
				windowManager.removeView(slideMenuLayout);
				slideMenuLayout = null;
			}
		}
	}
	
	private LinearLayout slideMenuLayout = null;
	private SlideMenuLayout slideMenuContainer = null;
	private GmuConfig mGmuConfig = null;
	
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams params = null;
	
	/**
	 * Bridges the adapter's hide request to this instance's hideViews.
	 */
	class SlideMenuListener implements HideSlideMenuListener {

		@Override
		public void requestHideSLideMenu() {
			hideViews();
		}

	}
	
	public interface HideSlideMenuListener{
		public void requestHideSLideMenu();
	}

}
