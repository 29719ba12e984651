package com.wellebex.frameworkgmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ImageTool;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SlideMenuAdapter extends BaseAdapter {

	/**
	 * The context is held weakly, so the adapter does not keep an activity alive. The listener may
	 * be null, in which case a click only opens the action.
	 */
	public SlideMenuAdapter(JSONArray slideMenuJSONArray, Context context, JSONObject style, SlideMenuGMUAction.HideSlideMenuListener listener){
		mContext = new WeakReference<Context>(context);
		dataJSONArray = slideMenuJSONArray;
		styleJSONObject = style;
		hideSlideMenuListener = listener;
	}
	
	private JSONArray dataJSONArray = null;
	private WeakReference<Context> mContext = null;
	private SlideMenuGMUAction.HideSlideMenuListener hideSlideMenuListener = null;
	private JSONObject styleJSONObject = null;
	@Override
	public int getCount() {
		// A null array counts as an empty menu of zero rows.
		if (dataJSONArray != null) {
			return dataJSONArray.length();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw element, which may be any JSON type. An out-of-range position throws
		// JSONException, which is printed and turned into null.
		try {
			if (dataJSONArray != null) {
				return dataJSONArray.get(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound in place; otherwise a new one is inflated from the weakly held
		// context.
		View v = convertView;
		if (v == null) {
			v = View.inflate(mContext.get(), R.layout.hlgb_slidemenu_item, null);
		}
		TextView textView = null;
		View separatorLine = null;
		ImageView imageView = null;
		JSONObject jsonObject = null;
		try {
			textView = (TextView) v.findViewById(R.id.text);
			separatorLine = v.findViewById(R.id.separatorLine);
			imageView = (ImageView) v.findViewById(R.id.image);
			// With no array, or an element that is not an object, the view is returned without
			// being rebound.
			if (dataJSONArray == null) {
				return v;
			}
			jsonObject = dataJSONArray.optJSONObject(position);
			if (jsonObject == null) {
				return v;
			}
			textView.setText(jsonObject.optString("title", ""));

			if (styleJSONObject != null) {
				// Colours apply only when the style has a non-empty value. "#ff0000" gives red,
				// while a string Color.parseColor rejects falls back to black.
				String menuTitleColor = styleJSONObject.optString("menuTitleColor", "");
				if (!TextUtils.isEmpty(menuTitleColor)) {
					try {
						textView.setTextColor(Color.parseColor(menuTitleColor));
					} catch (Exception e) {
						textView.setTextColor(Color.parseColor("#000000"));
					}
				}

				String separatorColor = styleJSONObject.optString("separatorColor", "");
				if (!TextUtils.isEmpty(separatorColor)) {
					try {
						separatorLine.setBackgroundColor(Color.parseColor(separatorColor));
					} catch (Exception e) {
						separatorLine.setBackgroundColor(Color.parseColor("#000000"));

					}

				}
			}

			// The action string travels in the row's tag, so the click listener reads it from the
			// clicked view at click time.
			v.setTag(jsonObject.optString("action", ""));
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The prefix "http" also matches https. Other actions, including an empty one,
					// are not opened, but the menu still closes.
					if (v.getTag() != null && (v.getTag().toString().startsWith("gmu://") || v.getTag().toString().startsWith("http"))) {
						GmuManager.getInstance().openGmu(mContext.get(), v.getTag().toString());
					}
					// hide slidemenu
					if (hideSlideMenuListener != null) {
						hideSlideMenuListener.requestHideSLideMenu();
					}
				}
			});

			String iconString = jsonObject.optString("icon", "");
			if (!TextUtils.isEmpty(iconString)) {
				// The tag is set before loading starts, because the handler compares it against
				// the URL when the download finishes.
				imageView.setTag(iconString);
				// Plain http and https URLs are fetched in the background. Any other string is
				// looked up by name in the icon folder, synchronously, through the current
				// activity.
				if (iconString.startsWith("http:") || iconString.startsWith("https://")) {
					getImageFromServer(imageView, iconString);
				} else {
					Bitmap bm = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), iconString);
					if (bm != null) {
						imageView.setBackgroundDrawable(new BitmapDrawable(bm));
					}
				}

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
        return v;
	}
	
	/**
	 * Starts a new thread on every call, with no cache. A null bitmap or an exception means
	 * nothing is posted.
	 */
	public void getImageFromServer(final View view, final String url) {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						bitmap = ImageTool.getImageFromUrl(url);
						if (bitmap != null) {
							Entry entry = new Entry();
							entry.image = view;
							entry.url = url;
							entry.bitmap = bitmap;
							// The bitmap is handed to the handler rather than set here, because
							// views must only be touched on the UI thread.
							Message message = handler.obtainMessage();
							message.obj = entry;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Bundles the target view with the URL it was requested for, so the handler can check the view
	 * still wants it.
	 */
	class Entry{
		public View image;
		public String url;
		public Bitmap bitmap;
	}
	
	// applies a downloaded icon only if the view still shows the same url
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			Entry entry = (Entry) msg.obj;
			// Example: a row bound to icon A is recycled for icon B, so its tag becomes B's URL.
			// When A's download arrives, equals fails and A's bitmap is dropped.
			if (entry.image.getTag() != null && entry.image.getTag().equals(entry.url)) {
				entry.image.setBackgroundDrawable(new BitmapDrawable(entry.bitmap));
			}
		}
	};
	

}
