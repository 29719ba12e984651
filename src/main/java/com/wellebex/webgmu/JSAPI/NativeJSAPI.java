/*
 * Exposes native device, page and storage features to JavaScript pages. Each public method takes a
 * JSON parameter object, checks it, does its work through HybridCore's page manager, AppConfig or
 * Android services, and answers through mPluginCallback with a success object or a failure code
 * and message. setPluginCallback must be called first, because every reply goes through that field
 * and many methods skip replying when it is null. Work that touches views or pages is posted to
 * the main looper. fetchURL downloads on an AsyncTask and returns its outcome to the handler field
 * by message code. writeData, readData and deleteData share helpers that either reply directly or,
 * with multi_param, return per-item objects that are collected into one array reply.
 */
package com.wellebex.webgmu.JSAPI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.bean.MobilePhoneState;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.JsApiParamsCheckUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PhoneStateManager;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class
 * 类描述: 提供native 原生能力的插件<br>
 */
public class NativeJSAPI {
	// 回调函数
	private IPluginCallback mPluginCallback = null;
	/**
	 * Matches a string made only of ASCII digits, and also the empty string because of the star.
	 * switchTab uses it to reject indices such as "-1", "1.5" or "a" before parsing them.
	 */
	private static Pattern NUMBER_PATTERN = Pattern.compile("[0-9]*");
	/**
	 * Cached status bar height in pixels. A value of zero means it has not been resolved yet, so
	 * getStatusBarHeight looks it up again on every call until a positive value is found.
	 */
	private int mStatusBarHeight = 0;
	private JSONObject imgJsonObj;

	/**
	 * 设置回调函数
	 * @param callback  <DL>
	 *                   <DT><B>param: </B></DT>
	 *                   <DD>callback  回调函数</DD> 
	 *                  </DL>
	 */ 
	public void setPluginCallback(IPluginCallback callback) {
		// Posted runnables and handler messages read this field when they run, not when they were
		// created, so replacing the callback redirects replies that are still pending from earlier
		// asynchronous calls.
		this.mPluginCallback = callback;
	}

	/**
	 * Main-thread handler that turns the messages posted by MyAsyncTask into JavaScript replies.
	 * msg.what selects the case, and msg.obj must match the cast in that case: Integer for 10002,
	 * JSONObject for 10003, String for 10004. Messages that arrive while no callback is set are
	 * dropped.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (mPluginCallback == null)
				return;

			switch (msg.what) {

			// Posted when the URL protocol is neither http nor https. It carries no payload and
			// replies with failure code 10002.
			case 10001:
				mPluginCallback
						.sendFailInfoJavascript(
								null,
								"10002",
								"参数格式不正确:[url]不是有效的http/https地址!");
				break;

			// Posted for a response status other than 200. The status is appended to the message,
			// so a 204 response gives a message that ends in 204.
			case 10002:
				int resCode = (Integer) msg.obj;
				mPluginCallback.sendFailInfoJavascript(null, "10004",
						"API内部错误:连接问题,服务器返回:"
								+ resCode);
				break;

			// Posted on success with an object that holds MIMEType and result (the body text),
			// which is forwarded unchanged.
			case 10003:
				JSONObject jobj = (JSONObject) msg.obj;
				mPluginCallback.sendSuccessInfoJavascript(jobj);
				break;

			// Posted when the download or JSON building throws. Its payload is the exception
			// message, which can be null and then appears as the text null.
			case 10004:
				String message = (String) msg.obj;
				mPluginCallback.sendFailInfoJavascript(null, "10004",
						"API内部错误:"
								+ message);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取网络连接类型
	 */
	public void getNetworkStatus(JSONObject params) {
		// Starts as noNetwork, so a missing or unavailable active network reports that value.
		String type = "noNetwork";
		try {
			// Gets the connectivity service from the application context held by HybridCore, not
			// from the current activity.
			ConnectivityManager connectivityManager = (ConnectivityManager) HybridCore.getInstance().getContext().getApplicationContext().
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
			
			if(networkInfo == null || !networkInfo.isAvailable()) {
				type = "noNetwork";
			}else {
				// Only a type name equal to WIFI, ignoring case, reports WIFI. Any other available
				// network, such as one whose type name is MOBILE, reports WWAN.
				if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName())) {
					type = "WIFI";
				}else {
					// 其他情况均认为返回的是移动数据网络
					type = "WWAN";
				}
			}
			// Without a callback the type is worked out but never sent.
			if (mPluginCallback != null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", type);
				mPluginCallback.sendSuccessInfoJavascript(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mPluginCallback != null)
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
		}
	}

    /**
     * 设置当前页面屏幕方向(小程序)
     * 
     * @param params <DL>
     *            <DT><B>param: </B></DT>
     *            <DD>eg:setScreenOrientation</DD>
     *            </DL>
     */
    @SuppressWarnings("deprecation")
	public void setScreenOrientation(final JSONObject params) {

        // Returns here when the utility rejects the screenOrientation parameter. The utility is
        // given the callback, and any reply for that case comes from it.
        if (!JsApiParamsCheckUtil.checkStringParams(params, mPluginCallback, "screenOrientation")) {
            return;
        }
        try {

            // Only a PageBaseFragment is changed. For any other current page the method returns
            // without sending a reply.
            final Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
            if(page instanceof PageBaseFragment){
                //是否要隐藏底部虚拟按键,默认false
                boolean hideVirtualKey = JsApiParamsCheckUtil.getBooleanParamWithDefault(params, "hideVirtualKey", false);
                ((PageBaseFragment)page).supportHideVirtualKey = hideVirtualKey;
	            // The value picks a branch below. landscape_right and landscape_left map to their
	            // landscape modes, and every other string, including unknown ones, takes the
	            // portrait branch.
	            String screenOrientation = params.optString("screenOrientation", "portrait");

	            // Success is reported before the orientation actually changes, because the change
	            // itself runs later on the main thread.
	            if (mPluginCallback != null)
		            mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);

	            // landscape_right requests SCREEN_ORIENTATION_LANDSCAPE and landscape_left
	            // requests SCREEN_ORIENTATION_REVERSE_LANDSCAPE. Both hide the virtual keys, while
	            // the portrait branch shows them again.
	            if ("landscape_right".equals(screenOrientation)) {
		            // Runs the change on the main thread, because setRequestedOrientation and the
		            // virtual key calls act on the activity window.
		            Handler handler = new Handler(Looper.getMainLooper());
		            handler.post(new Runnable() {
			            @Override
			            public void run() {
				            PageBaseFragment fragment = (PageBaseFragment) page;
				            if (fragment.getActivity() != null && fragment.getActivity() instanceof PageBaseActivity) {
					            ((PageBaseActivity) fragment.getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					            // hideVirtualKey
					            fragment.hideVirtualKey((PageBaseActivity) fragment.getActivity());
				            }

				            // Recorded on the fragment even when its activity is missing or of
				            // another type. In that case only this field changes.
				            fragment.screenOrientationFromJSAPI = "landscape_right";
			            }
		            });
	            }

	            else if (screenOrientation.equals("landscape_left")) {
		            Handler handler = new Handler(Looper.getMainLooper());
		            handler.post(new Runnable() {
			            @Override
			            public void run() {
				            PageBaseFragment fragment = (PageBaseFragment) page;
				            if (fragment.getActivity() != null && fragment.getActivity() instanceof PageBaseActivity) {
					            ((PageBaseActivity) fragment.getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					            // hideVirtualKey
					            fragment.hideVirtualKey((PageBaseActivity) fragment.getActivity());
				            }

				            fragment.screenOrientationFromJSAPI = "landscape_left";
			            }
		            });
	            }

	            else {
		            Handler handler = new Handler(Looper.getMainLooper());
		            handler.post(new Runnable() {
			            @Override
			            public void run() {
				            PageBaseFragment fragment = (PageBaseFragment) page;
				            if (fragment.getActivity() != null && fragment.getActivity() instanceof PageBaseActivity) {
					            ((PageBaseActivity) fragment.getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					            // showVirtualKey
					            fragment.showVirtualKey((PageBaseActivity) fragment.getActivity());
				            }

				            // portrait is recorded for every value that is not one of the two
				            // landscape names, matching the orientation that was actually
				            // requested.
				            fragment.screenOrientationFromJSAPI = "portrait";
			            }
		            });
	            }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }

    }

	/**
	 * 设置当前页面支持方向(小程序)
	 *
	 * @param params <DL>
	 *            <DT><B>param: </B></DT>
	 *            <DD>setSupportScreenOrientation</DD>
	 *            </DL>
	 */
	public void setSupportScreenOrientation(JSONObject params) {
		// A missing key fails with 10001. A key whose value is not a JSON array still gets the
		// success reply below and then changes nothing.
		if (params == null || !params.has("supportScreenOrientation")){
			if (mPluginCallback != null)
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[supportScreenOrientation]");
			return;
		}

		// The reply is sent before the page is updated on the main thread, so it does not confirm
		// that the change took place.
		if (mPluginCallback != null)
			mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);

		if(params == null) return;

		final JSONArray supportScreenOrientationJSONArray = params.optJSONArray("supportScreenOrientation");

		if(supportScreenOrientationJSONArray == null) return;

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The current page is read when the runnable runs, so the page in front at that
				// moment is the one updated.
				Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
				// hideVirtualKey defaults to false, as in setScreenOrientation, and is stored
				// before the supported list is applied.
				if(page instanceof PageBaseFragment){
					((PageBaseFragment) page).supportHideVirtualKey = params.optBoolean("hideVirtualKey", false);
					((PageBaseFragment) page).setSupportScreenOrientationList(supportScreenOrientationJSONArray);
				}
			}
		});
	}
    /**
     * 获取当前版本
     */
	public void version(JSONObject params) {
		try {
			// Reads the versionName of the app's own package through the current activity. appId
			// comes from AppConfig. A missing activity ends in the 10004 handler below.
			Context context = HybridCore.getInstance().getPageManager().getCurrentActivity();
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("version", version);
			jsonObj.put("appId",AppConfig.getAppId());
			mPluginCallback.sendSuccessInfoJavascript(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
		}
	}

    /**
     * 获取状态栏高度
     */
    public void getStatusBarHeight(JSONObject jo) {
        JSONObject jsonObj = new JSONObject();
        // Delegates to the cached lookup, so the reported height is in pixels and is 0 when the
        // system dimension is not found.
        int jHeight = getStatusBarHeight();
        try {
            jsonObj.put("height", jHeight);
            mPluginCallback.sendSuccessInfoJavascript(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004",
                    "API内部错误:" + e.getMessage());
        }
    }
    /**
     * 获得设备的相关信息
     */
    public void getSystemInfo(JSONObject jo) {

        try {

            JSONObject jsonObj = new JSONObject();
            Context context = HybridCore.getInstance().getPageManager().getCurrentActivity();
            // Gathers model, density, window size, app version, OS release, a fixed platform name
            // and the device ID into one reply object.
            jsonObj.put("model", android.os.Build.MODEL);
            // density is the dp-to-pixel factor. For example, a 480 dpi screen gives 3.0, because
            // one dp is three pixels there.
            jsonObj.put("pixelRatio", context.getResources().getDisplayMetrics().density);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // 获取屏幕对象
            Point outSize = new Point();
            // getSize reports the usable window area. This can leave out system decoration such as
            // a navigation bar, so windowHeight can be smaller than the physical screen height.
            display.getSize(outSize);
            // 获取到屏幕的宽度
            int windowWidth = outSize.x;
            // 获取到屏幕的高度
            int windowHeight = outSize.y;
            jsonObj.put("windowWidth", windowWidth);
            jsonObj.put("windowHeight", windowHeight);

            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            jsonObj.put("version", version);
            jsonObj.put("systemVersion", Build.VERSION.RELEASE);
            jsonObj.put("platform", "Android");
            jsonObj.put("UDID", AppConfig.getDeviceID());
            mPluginCallback.sendSuccessInfoJavascript(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004",
                    "API内部错误:" + e.getMessage());
        }
    }

	/**
	 * 获取设备ID
	 */
	public void getUDID(JSONObject params) {
		try {
			JSONObject jsonObj = new JSONObject();
			// The device ID comes from AppConfig and is sent as UDID, the same key getSystemInfo
			// uses.
			jsonObj.put("UDID", AppConfig.getDeviceID());
			mPluginCallback.sendSuccessInfoJavascript(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
		}
	}

	/**
	 * Reads a text file line by line and joins the lines with no separator, so line breaks are
	 * dropped: a two-line file holding a and b yields "ab". Returns null on any IOException and an
	 * empty string for an empty file.
	 */
	public static String readFileContentStr(String filePath) {
	    StringBuilder sb = new StringBuilder();
	    try {

	        BufferedReader br = new BufferedReader(new FileReader(filePath));// 构造一个BufferedReader类来读取文件

	        String line = null;
	        /* 读取文件每行的内容 */
	        while ((line = br.readLine()) != null) {
	            sb.append(line);
	        }

	        br.close();
	    } catch (IOException e) {
	        return null;
	    }
	    return sb.toString();
	}

	/**
	 * 返回上一个页面
	 * 传入number时回退指定的页面层数
	 */
	public void back(final JSONObject params){
		try {
			// All navigation runs on the main thread. Replies about a bad number are also sent
			// from there, so the caller hears back only after the runnable runs.
			Handler handler = new Handler(Looper.getMainLooper());
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
					// number stays 0 when no number is given. The no-number paths below then make
					// a single back step.
					int number = 0;
	            	if(params != null && params.has("number")){
	            		try {
							// getInt accepts an integer or a numeric string such as "2". Anything
							// else throws and is reported as a format error with 10002.
							number = params.getInt("number");
							// Negative values fail with 10002. Zero returns quietly without any
							// reply.
							if(number < 0){
								if (mPluginCallback != null) {
									mPluginCallback.sendFailInfoJavascript(null, "10002",
											"参数格式不正确:number必须为字符串或整数类型的数字");
								}
								return;
							}else if(number == 0){//number为0则什么都不做
								return;		
							}
						} catch (JSONException e1) {
							if (mPluginCallback != null) {
								mPluginCallback.sendFailInfoJavascript(null, "10002",
										"参数格式不正确:number必须为字符串或整数类型的数字");
							}
							return;
						}
	            	}
					// 动画，默认为true
	            	boolean animated = true;
	            	// animated is honoured only when given as a real boolean. A string such as
	            	// "false" leaves the default of true.
	            	if(params != null && params.has("animated") && (params.opt("animated") instanceof Boolean)){
	            		animated = params.optBoolean("animated", true);
	            	}
	            	// Success is sent before navigating, so it does not confirm that a back step
	            	// happened.
	            	if(mPluginCallback != null) {
	                    mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
	                 }
	    			Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
	    			// On a web page, the web view's own browser history is used up before the page
	    			// stack is popped.
	    			if(page instanceof WebGMUFragment){
	    				IWebviewInterface webView = ((WebGMUFragment)page).getWebView();
	    				if(webView != null){
	    					if(params != null && params.has("number")){
	    		    			if(webView.canGoBack()){
	    		    				// i is the requested count and h its negative, which is the
	    		    				// offset goBackOrForward expects. If the history holds enough
	    		    				// entries, the web view alone handles the request and the
	    		    				// method returns.
	    		    				int i = params.optInt("number", 0);
	    		    				int h = -i;
	    		    				if(webView.canGoBackOrForward(h)){
	    		    					webView.goBackOrForward(h);
	    		    					return;
	    		    				}
	    		    				// 网页历史不足时，先回退到网页历史的最前面，剩余层数交给页面管理回退
	    		    				do {
	    		    					i--;
	    		    					h = -i;
	    		    				} while(!webView.canGoBackOrForward(h));
	    		    				// The loop has shrunk i to the deepest reachable step.
	    		    				// Example: number 5 with 3 history entries tries -5, then -4,
	    		    				// then -3, which succeeds. number becomes 5 - 3 = 2, and the
	    		    				// page manager pops those 2 pages below.
	    		    				number -= i;
	    		    				webView.goBackOrForward(h);
	    		    			}
	    		    		}else{
	    		    			// Without a number, one web history step is preferred. Only when
	    		    			// the web view cannot go back does the page manager pop a page.
	    		    			if(webView.canGoBack()){
	    		    				webView.goBack();
	    		    				return;
	    		    			}
	    		    		}
	    				}
	    				
	    			}
	            	PageManager pageManager = HybridCore.getInstance().getPageManager();
	        		// With a number, the page manager steps back by whatever the web history did
	        		// not cover. Without one, it pops a single page with the chosen animation.
	        		if(params != null && params.has("number")){
	            		HybridCore.getInstance().getPageManager().backForward(number, animated);
	            	}else{
	            		pageManager.back(animated);
	            	}
	            }
	        });
		} catch (Exception e) {
			// Only a failure while posting reaches this handler. Failures inside the runnable are
			// not caught here.
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
		}
	}

	/**
	 * 关闭当前页面，返回上一个页面
	 */
	public void close(JSONObject params) {
		try {
        	// Success is sent first. The page manager then pops one page on the main thread, with
        	// no animation flag and without using web history, unlike back.
        	mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
        	Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                	HybridCore.getInstance().getPageManager().back();
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
		
		}
	}

	/**
	 * 切换tab，跳转到index指定的tab页面
	 * @param tab  <DL>
	 *             <DT><B>param: </B></DT>
	 *             <DD>{"index":"1"}</DD> 
	 *             </DL>
	 */ 
	public void switchTab(JSONObject tab) {
		if (tab == null || !tab.has("index")) {
			if (mPluginCallback != null)
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[index]");
			return;
		}
		
		// Only the exact empty string and a single space are rejected here. Other blank or
		// non-numeric values are caught later by NUMBER_PATTERN on the main thread.
		boolean switchIndexIsEmpty = "".equals(tab.optString("index"))
				|| " ".equals(tab.optString("index"));
		if (switchIndexIsEmpty) {
			if (mPluginCallback != null)
				mPluginCallback.sendFailInfoJavascript(null, "10002",
						"参数格式不正确:[index]不能为空或空格");
			return;
		}
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {

				try {
					
					// optString turns a numeric index 2 into "2", so both a number and a digit
					// string pass. Values such as "-1", "1.5" and "a" fail with 10002.
					if (!NUMBER_PATTERN.matcher(tab.optString("index")).matches()) {
						if (mPluginCallback != null)
							mPluginCallback.sendFailInfoJavascript(null, "10002",
									"参数格式不正确:[index]须为字符串或整数类型的数字");
						return;
					}
					int index = tab.getInt("index");

					JSONArray mainMenus = GmuManager.getInstance().getMainMenus();
					if (mainMenus != null) {
						// An index equal to or above the number of main menus fails. When
						// getMainMenus returns null, no upper bound is checked.
						if(index > (mainMenus.length() - 1)){
							if(mPluginCallback != null){
								mPluginCallback.sendFailInfoJavascript(null,
										"10002","参数格式不正确:[index]超出已有的Tab个数" );
							}
							return ;
						}
					}
					
					// 标记本次切换由jsapi发起
					AppConfig.setConfig("switchTabByJSAPI", "true");
					// A GMUActivity switches at once. Otherwise the target index and the
					// action_stfs flag are only stored in AppConfig.
					FragmentActivity c = HybridCore.getInstance()
							.getPageManager().getCurrentActivity();
					
					if(c instanceof GMUActivity){
						((GMUActivity)c).switchTab(index);
					}else{
						AppConfig.setConfig("switchTabIndex", index + "");
						AppConfig.setConfig("action_stfs", "true");
					}
					// Success is reported in both branches, including when the switch was only
					// stored.
					mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
				} catch (JSONException e) {
					e.printStackTrace();
					mPluginCallback.sendFailInfoJavascript(null,
							"10004",
							"API内部错误:" + e.getMessage());
				}

			}
		});
	}

	/**
	 * 写入数据缓存
	 * @param params  <DL>
	 *                 <DT><B>param: </B></DT>
	 *                 <DD>{"key": "string", 
	 *                               "domain": "file",
	 *                               "scope": "global",
	 *                               "encrypted": false,
	 *                               "value": "string"
	 *                               }</DD> 
	 *                 </DL>
	 */ 
	public void writeData(JSONObject params) {
		try {
			// With multi_param, each array item is written in multi mode and the per-item objects
			// are sent together as one array reply. An empty or non-array multi_param sends no
			// reply at all.
			if(params != null && params.has("multi_param")){
				JSONArray multiParams = params.optJSONArray("multi_param");
				if(multiParams != null && multiParams.length() > 0){
					JSONArray result = new JSONArray();
					for(int i=0;i<multiParams.length();i++){
						Object object = writeDataHelper(multiParams.optJSONObject(i), true);
						// An item that completes in multi mode returns a JSONObject, so the result
						// array keeps the input order.
						if(object instanceof JSONObject){
							result.put(object);
						}
					}
					if (mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(result);
					};
				}
			}else{
				// Single mode: the helper sends its own reply and its return value is not used.
				writeDataHelper(params, false);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
		}
	}
	
	/**
	 * Checks and stores one key/value pair. With isMulti false it replies through the callback
	 * itself. With isMulti true, an empty key or missing value is returned as {"info": error}, and
	 * a successful write returns {"data": {"result": "success"}}.
	 */
	public Object writeDataHelper(JSONObject params, final boolean isMulti) throws Exception{
		// This early check runs only in single mode with a callback set. A missing key takes
		// priority over a missing value when choosing the message.
		if(!isMulti && ( params==null || !params.has("key") || !params.has("value")) && mPluginCallback != null){//缺少参数key或value
			if (params == null || !params.has("key")) {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[key]");
			} else if (!params.has("value")) {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:[value]");
			} else {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
						"缺少必要的参数:");
			}
			return new JSONObject();
		}
		
		JSONObject errorObj = new JSONObject();
		
		String key = "";
		
		// An explicit JSON null key sends a failure reply even in multi mode. It then continues
		// with an empty key, which the emptiness check below also handles.
		if (params.isNull("key")) {
			key = "";
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
					"缺少必要的参数:[key]");
			}
		} else {
			key = params.optString("key", "");
		}
		// value keeps its JSON type. The memory domain stores its toString form, while the file
		// domain receives the object itself.
		Object value = params.opt("value");
		String scope = params.optString("scope", "");
		boolean encrypted = false;
		// encrypted counts only when it is a real boolean. Anything else leaves it false.
		if(params.opt("encrypted") instanceof Boolean){
			encrypted = params.optBoolean("encrypted");
		}
		//存储scope ， global 全局  local(default) 局部
		String component_scope = params.optString("component_scope", "");
		
		// Any domain other than memory, compared ignoring case, is treated as file storage.
		String domain = "file";
		if (params.has("domain")) {
			domain = params.getString("domain");
		}
		// An empty or whitespace-only key, or a missing value, skips storage. Single mode sends
		// one format error worded for the key and returns. Multi mode records the key error first
		// and, failing that, the missing-value error.
		if(TextUtils.isEmpty(key.trim()) || value == null ){//key或value不能为空
			if(!isMulti){
				if(mPluginCallback != null){
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
				}
				return errorObj;
			}else{
				if(TextUtils.isEmpty(key.trim())){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error_code", "10002");
					jsonObject.put("error_no", "10002");
					jsonObject.put("error_info", "参数格式不正确");
					jsonObject.put("error_extinfo", "参数格式不正确:[key]不能为空");
					errorObj.put("info", jsonObject);
				}else if(value == null){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error_code", "10001");
					jsonObject.put("error_no", "10001");
					jsonObject.put("error_info", "缺少必要的参数");
					jsonObject.put("error_extinfo", "缺少必要的参数:[value]");
					errorObj.put("info", jsonObject);
				}
			}
		}else{
			// scope is appended to the key with an underscore, so key token with scope user is
			// stored as token_user. Reads and deletes build the same name.
			if(!TextUtils.isEmpty(scope)){
				key = key + "_" + scope ;
			}
			if ("memory".equalsIgnoreCase(domain)) {
				HybridCore.getInstance().writeMemoryConfig(key, value.toString());
			} else {
				// Only the exact value global selects Scope_type.Component_global. Every other
				// value, including an absent one, uses Scope_type.Component.
				Scope_type scope_type = Scope_type.Component;
				if("global".equals(component_scope)){
					scope_type = Scope_type.Component_global;
				}
				// getBundleUrl passes the caller's bundle URL, or null when the callback has none,
				// along with the file write.
				HybridCore.getInstance().writeObject(key, value, encrypted, scope_type, getBundleUrl());
				
			}
		}
		// In single mode success is reported, and errorObj is returned still empty.
		if(!isMulti){
			if(mPluginCallback != null){
				JSONObject successObj = new JSONObject();
				successObj.put("result", "success");
				mPluginCallback.sendSuccessInfoJavascript(successObj);
			}
			return errorObj;
		}else{
			// data holds errorObj by reference, so adding result afterwards still appears inside
			// data.
			JSONObject data = new JSONObject();
			if(!errorObj.has("info")){
				data.put("data", errorObj);
				errorObj.put("result", "success");
			}
			if(errorObj.has("info")){
				return errorObj;
			}else{
				return data;
			}
		}
		
	
	}
	
	/**
	 * 读取数据缓存
	 * @param params  <DL>
	 *                 <DT><B>param: </B></DT>
	 *                 <DD>{"key": "string", 
	 *                               "domain": "file",
	 *                               "scope": "global",
	 *                               }</DD> 
	 *                 </DL>
	 */ 
	public void readData(JSONObject params) {
		try {
			// Unlike writeData, an empty or non-array multi_param fails here with 10002.
			if(params != null && params.has("multi_param")){
				JSONArray multiParams = params.optJSONArray("multi_param");
				if(multiParams != null && multiParams.length() > 0){
					JSONArray result = new JSONArray();
					for(int i=0;i<multiParams.length();i++){
						Object object = readDataHelper(multiParams.optJSONObject(i), true);
						// Null results are skipped, but in multi mode the helper returns an object
						// for each item.
						if(object != null && object instanceof JSONObject){
							result.put(object);
						}
					}
					if (mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(result);
					};
				}else{
					if (mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[multi_param]");
					};
				}
			}else{
				readDataHelper(params, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mPluginCallback != null)
				mPluginCallback.sendFailInfoJavascript(null, "10004",
						"API内部错误:" + e.getMessage());
			
		}
	}
	/**
	 * Reads one value from memory or file storage under the key, with the same scope suffix as the
	 * write path. Single mode replies itself: success as {"result": value}, 10002 for an empty
	 * key, 10003 when nothing is stored. Multi mode returns {"data": {"result": value}} or
	 * {"info": error}.
	 */
	public Object readDataHelper(JSONObject params, final boolean isMulti) throws Exception{
		if(!isMulti && (params == null || !params.has("key"))) {//缺少参数key
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10001",
					"缺少必要的参数:[key]");
				return new JSONObject();
			}
		}
		
		JSONObject errorObj = new JSONObject();
		String key = "";
		String scope = "";
		
		if (params.isNull("key")) {
			key = "";
			mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
		} else {
			key = params.optString("key", "");
		}
		String component_scope = params.optString("component_scope", "");
		scope = params.optString("scope", "");
		
		// storeKey is the name that is looked up and also the one quoted in the 10003 message. For
		// example, key a with scope b gives a_b.
		String storeKey = key;
		if(!TextUtils.isEmpty(scope)){
			storeKey = key + "_" + scope;
		}
		// In multi mode an empty key is recorded, but the lookup below still runs. A not-found
		// result then replaces the info entry with the 10003 error.
		if(TextUtils.isEmpty(key.trim())){//key不能为空
			if(!isMulti){
				if(mPluginCallback != null){
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
				}
				return null;
			}else{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error_code", "10002");
				jsonObject.put("error_no", "10002");
				jsonObject.put("error_info", "参数格式不正确");
				jsonObject.put("error_extinfo", "参数格式不正确:[key]不能为空");
				errorObj.put("info", jsonObject);
			}
		}

		Object resultValue = null;
		String domain = "file";
		if (params.has("domain")) {
			domain = params.getString("domain");
		}
		if ("memory".equalsIgnoreCase(domain)) {
			// Memory values are read back as written by writeMemoryConfig. The memory and file
			// domains are separate, so a key written to one is not found in the other.
			resultValue = HybridCore.getInstance().readMemoryConfig(storeKey);
		} else {
			
			Scope_type scope_type = Scope_type.Component;
			if("global".equals(component_scope)){
				scope_type = Scope_type.Component_global;
			}
			
			resultValue = HybridCore.getInstance().readObject(storeKey, scope_type, getBundleUrl());
		}
		
		// A null result from storage counts as not found, whatever the cause.
		if(resultValue == null){
			// 如果为null，添加No Data信息
			if(!isMulti){
				if(mPluginCallback != null){
					mPluginCallback.sendFailInfoJavascript(null,
							"10003",
							"没有找到符合条件的数据:[key:" + storeKey + "]" );
				}
				return null;
			}else{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error_code", "10003");
				jsonObject.put("error_no", "10003");
				jsonObject.put("error_info", "没有找到符合条件的数据");
				jsonObject.put("error_extinfo", "没有找到符合条件的数据:[key:" + storeKey + "]" );
				errorObj.put("info", jsonObject);
			}
		}
		JSONObject data = new JSONObject();
		// Single mode sends the value wrapped as {"result": value}. The returned errorObj is empty
		// and is not used by readData.
		if(!isMulti){
			if(mPluginCallback != null){
				JSONObject successObj = new JSONObject();
				successObj.put("result", resultValue);
				mPluginCallback.sendSuccessInfoJavascript(successObj);
			}
			return errorObj;
		}else{
			if(errorObj != null && !errorObj.has("info")){
				data.put("result", resultValue);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("data", data);
				return jsonObject;
			}else{
				return errorObj;
			}
		}
		
	}
	/**
	 * 删除缓存数据
	 * @param params  <DL>
	 *                 <DT><B>param: </B></DT>
	 *                 <DD>{
	 *                               "key": "string", 
	 *                               "domain": "file",
	 *                               "scope": "global",
	 *                               }</DD> 
	 *                 </DL>
	 */ 
	public void deleteData(JSONObject params) {
		try {
			// As in writeData, an empty or non-array multi_param sends no reply.
			if(params != null && params.has("multi_param")){
				JSONArray multiParams = params.optJSONArray("multi_param");
				if(multiParams != null && multiParams.length() > 0){
					JSONArray result = new JSONArray();
					for(int i=0;i<multiParams.length();i++){
						Object object = deleteDataHelper(multiParams.optJSONObject(i), true);
						if(object instanceof JSONObject){
							result.put(object);
						}
					}
					if (mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(result);
					};
				}
			}else{
				deleteDataHelper(params, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
		}
	}
	/**
	 * Deletes one key from memory or file storage, using the same scope suffix and component_scope
	 * choice as the write path. In single mode it replies itself, returning blean (false) on
	 * errors and an empty JSONObject on success. In multi mode it returns {"info": error} or
	 * {"data": {"result": "success"}}.
	 */
	public Object deleteDataHelper(JSONObject params, boolean isMulti) throws Exception{
		
		JSONObject errorObj = new JSONObject();
		Boolean blean = false;
		if(params != null && params.has("key") ) {
			String key = "";
			String scope = "";
			
			if (params.isNull("key")) {
				key = "";
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
			} else {
				// The key is trimmed before the scope suffix is added, so " a " with scope s
				// becomes a_s.
				key = params.optString("key", "").trim();
			}
	
			scope = params.optString("scope", "");
			String component_scope = params.optString("component_scope", "");
			String domain = "file";
			if (params.has("domain")) {
				domain = params.getString("domain");
			}
	
			// An empty key fails with 10002. A missing key is handled in the outer else and fails
			// with 10001 instead.
			if(TextUtils.isEmpty(key)){//key为空
				if(!isMulti){
					if(mPluginCallback != null){
						mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
					}
					return blean;
				}else{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error_code", "10002");
					jsonObject.put("error_no", "10002");
					jsonObject.put("error_info", "参数格式不正确");
					jsonObject.put("error_extinfo", "参数格式不正确:[key]不能为空");
					errorObj.put("info", jsonObject);
				}
	
			}else{
				if(!TextUtils.isEmpty(scope)){
					key = key + "_" + scope;
				}
				if ("memory".equalsIgnoreCase(domain)) {
					HybridCore.getInstance().deleteMemoryConfig(key);
				} else {
					Scope_type scope_type = Scope_type.Component;
					if("global".equals(component_scope)){
						scope_type = Scope_type.Component_global;
					}
					// The file delete uses the same bundle URL and scope type that writeDataHelper
					// would pick for the same parameters.
					HybridCore.getInstance().deleteConfig(key, scope_type, getBundleUrl());
				}
			}
		}else
		{ 
			
			if(!isMulti){
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001","缺少必要的参数:[key]");
				}
				return blean;
			}else{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error_code", "10001");
				jsonObject.put("error_no", "10001");
				jsonObject.put("error_info", "缺少必要的参数");
				jsonObject.put("error_extinfo", "缺少必要的参数:[key]");
				errorObj.put("info", jsonObject);
			}
		}
		// Single mode reports success even when the key was never stored, because deletion returns
		// nothing that is checked.
		if(!isMulti){
			if(mPluginCallback != null){
				JSONObject successObj = new JSONObject();
				successObj.put("result", "success");
				mPluginCallback.sendSuccessInfoJavascript(successObj);
			}
			return errorObj;
		}else{
			JSONObject data = new JSONObject();
			if(!errorObj.has("info")){
				data.put("data", errorObj);
				errorObj.put("result", "success");
			}

			if(errorObj.has("info")){
				return errorObj;
			}else{
				return data;
			}
		}
		
	}
	
	/**
     * 获取系统剪贴板的内容
	 */
	public void getClipBoardContent(JSONObject result) {
        // Reads the clipboard through the current activity's system service.
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        ClipDescription des = cmb.getPrimaryClipDescription();
        String clipContent = "";
        try { 
        	JSONObject jsonObj = new JSONObject();
        	// The reply always has type text. An empty clipboard, a clip whose description lacks
        	// text/plain, or an item without text all give an empty result string.
        	if(clipData == null || clipData.getItemCount() == 0){
        		clipContent = "";
        	}else {
        		// Only the first item of the clip is read. Later items are ignored.
        		ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
        		if (!des.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
        				item.getText() == null) {
        			clipContent = "";
        		}else {
            		clipContent = item.getText().toString();
        		 }
        	
        	 }
        	 jsonObj.put("type", "text");
             jsonObj.put("result", clipContent); 
             mPluginCallback.sendSuccessInfoJavascript(jsonObj);
         } catch (JSONException  e) {
        	 mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
			 e.printStackTrace();
         }
	}
	/**
     * 向剪贴板中添加指定文本内容
	 * @param <DL>
	 *             <DT><B>param: </B></DT>
	 *             <DD>{"value": "string"}</DD> 
	 *             </DL>
	 */
	public void setClipBoardContent(JSONObject params) {
		if (params == null || !params.has("value")) {
			mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[value]");
			return;
		}
		try {
			// The value is trimmed before use, so " hi " is copied as "hi" and a value made only
			// of spaces fails with 10002.
			String text = params.optString("value").trim();
			if (TextUtils.isEmpty(text)) {
				mPluginCallback.sendFailInfoJavascript(null, "10002",
						"参数格式不正确:[value]不能为空或者空格!");
				return;
			}
			Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
			ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
			// The plain-text clip is labelled text and replaces whatever the clipboard held.
			ClipData clipData = ClipData.newPlainText("text", text);
			clipboardManager.setPrimaryClip(clipData);
			mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
		}
     }

	/**
	 * 获取服务器资源
     * @param <DL>
     *             <DT><B>param: </B></DT>
     *             <DD>{"url":"https://www.example.com/image.jpg"}</DD> 
     *             </DL>
	 */
	public void fetchURL(JSONObject params) {
		try {
			// Only the checks reply from here. The download result arrives later through
			// MyAsyncTask and the handler, so the JavaScript reply is asynchronous.
			if (!params.has("url")) {
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[url]");
				return;
			}

			String url = params.getString("url");

			if (TextUtils.isEmpty(url.trim())) {
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[url]不能为空");
				return;
			}
			// A new task is created for each call, because an AsyncTask instance can run only
			// once.
			MyAsyncTask task = new MyAsyncTask();
			task.execute(url);
		} catch (JSONException e) {
			mPluginCallback.sendFailInfoJavascript(null, "10004",
					"API内部错误:" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
     * 展示或隐藏角标(底部导航TabBar)
	 */
	public void badge(JSONObject json){
		FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
		// Requests without both badgeId and type are ignored. This method never replies through
		// the callback, on any path.
		if (json.has("badgeId")&&json.has("type")) {
			try {
				if (json.getString("type").equals("show")) {
					AppConfig.setConfig("showbadgetype", "show");
					// For badgeId tab_2 the per-badge key is showbadge2. It holds tab_2 when shown
					// and hidentab_2 when hidden. An id without an underscore uses the whole id as
					// the suffix, because lastIndexOf returns -1.
					AppConfig.setConfig("showbadge", json.getString("badgeId"));
					// 取badgeId最后一个下划线后面的部分作为key后缀
					AppConfig.setConfig(
							"showbadge"+json.getString("badgeId").substring(json.getString("badgeId")
									.lastIndexOf("_") + 1),
									json.getString("badgeId"));
					
					// Announces the change by local broadcast, which only receivers registered
					// with LocalBroadcastManager in this process get.
					Intent intent = new Intent();
			        intent.setAction("change.navi.redpoint");
			        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					
				} else {
					// Any type other than show, not only hide, stores the hidden marker.
					AppConfig.setConfig("showbadgetype", "hiden");
					AppConfig.setConfig("showbadge", json.getString("badgeId"));
					// 取badgeId最后一个下划线后面的部分作为key后缀
					AppConfig.setConfig(
							"showbadge"+json.getString("badgeId").substring(json.getString("badgeId")
									.lastIndexOf("_") + 1),
									"hiden"+json.getString("badgeId"));
					
					Intent intent = new Intent();
			        intent.setAction("change.navi.redpoint");
			        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 发送广播
	 * @param json：<DL>
	 *    		          param:{
	 * 			    				"action":"com.wellebex.relogin",  //广播名称
	 * 		                        “content”:”重新登录”             //广播的具体内容
	 * 				             }	
	 *		    </DL>
	 */
	public void sendContentBroadcast(JSONObject params) {
		try {
			// Success is sent before broadcasting, and failures are only printed, so the caller
			// never hears of a failed broadcast.
			if(mPluginCallback != null)
				mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
			String action = "";
			String msg = "";
			if (params != null) {
				msg = params.optString("content", "");
				action = params.optString("action", "");
			}
			
			// Unlike the badge and tab calls, this is a system-wide broadcast sent from the
			// activity. It uses the action from JavaScript and puts the content string in the
			// content extra. Missing fields become empty strings.
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("content", msg);
			
			Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
			activity.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 展示当前activity页面的返回键
	 */
	public void showBackButtonOnCurrentActivity(JSONObject jsonObject) {
		Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
		// Only a PageBaseActivity is changed, on the main thread. The method sends no reply in any
		// case.
		if (activity instanceof PageBaseActivity) {
			final PageBaseActivity pageBaseActivity = (PageBaseActivity) activity;

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					pageBaseActivity.getHeader().getBackBtn().setVisibility(View.VISIBLE);
				}
			});

		}
	}

	/**
	 * 全局设置终端可用的缓存空间大小。
	 */
	@Deprecated
	public void setMaxCacheSize(JSONObject jsonObject) {
		try {
			if (jsonObject == null || !jsonObject.has("maxCacheSize")) {
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[maxCacheSize]参数不存在");
				return;
			}

			// optLong falls back to -1 for values that are not numbers, so those fail just like
			// negative numbers. Zero is accepted.
			long maxCacheSize = jsonObject.optLong("maxCacheSize", -1);
			// 参数不合法
			if (maxCacheSize < 0) {
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[maxCacheSize]参数格式不正确");
				return;
			}

			// The size goes to the space manager for conversion, and its limit check is then run
			// with true.
			WebResourceSpaceManager.getInstance().spaceUnitConvert2Byte(maxCacheSize);
			WebResourceSpaceManager.getInstance().widgetMaxCacheSpaceJudge(true);

			if (mPluginCallback != null)
				mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
		} catch (Exception e) {
			e.printStackTrace();
			if (mPluginCallback != null)
				mPluginCallback.sendFailInfoJavascript(null, "10004",
						"API内部错误:" + e.getMessage());
		}
	}

	/**
	 * 获取当前H5容器性能信息
	 */
	public void getPerformanceInfo(JSONObject jsonObject) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Replies only when the web_perfor runtime config holds valid JSON. An empty value
				// or bad JSON sends nothing.
				String value = AppConfig.getRuntimeConfig("web_perfor");
				if (!TextUtils.isEmpty(value)) {
					try {
						JSONObject jsonObject = new JSONObject(value);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

    /**
     * Maps a language request to a gmu resource path and reloads from it on the main thread.
     * system derives the path from the device locale, default uses gmu, and zh-Hans, zh-Hant, ja
     * and en map to gmu- plus that code. Anything else fails with 10002.
     */
    public void setMutipleLanguages (final JSONObject jsonObject){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jsonObject != null) {
                    String path = "";
                    // A missing or empty language fails with 10001, with path named in the
                    // message.
                    if(jsonObject.has("language")){
                        path = jsonObject.optString("language");
                    }
                    if (TextUtils.isEmpty(path)) {
                        if (mPluginCallback != null)
                            mPluginCallback.sendFailInfoJavascript(null, "10001",
                                    "缺少必要的参数:[path]");
                        return;
                    }
                    String gmuPath;
                    if("system".equals(path)) {
                        // 获取系统描述
                        String locale = Locale.getDefault().toString();
                        // 获取国家
                        String country = Locale.getDefault().getCountry();
                        // A Chinese locale becomes zh-Hans when it carries the Hans script or
                        // country CN, and zh-Hant otherwise. For example, zh_TW gives gmu-zh-Hant
                        // and zh_CN_#Hans gives gmu-zh-Hans.
                        if (locale.toUpperCase().contains("ZH")) {
                            // 简体中文
                            if (locale.toUpperCase().contains("HANS")||country.toUpperCase().contains("CN")){
                                locale = "zh-Hans";
                            }else {
                                locale = "zh-Hant";
                            }
                        } else {
                            // In Locale.toString, a # marks script information. For example,
                            // sr_RS_#Latn gives sr-Latn, while en_US has no # and gives just en.
                            int index = (locale.indexOf("#"));
                            // 带有脚本信息(#)时，拼接语言与#后面的部分
                            if (index != -1) {
                                locale = Locale.getDefault().getLanguage() + "-" + locale.substring(index + 1);
                            } else {
                                locale = Locale.getDefault().getLanguage();
                            }
                        }
                        gmuPath = "gmu-" + locale;
                    } else if ("default".equals(path)) {
                        gmuPath = "gmu";
                    }else if ("zh-Hans".equals(path) || "zh-Hant".equals(path)
                            || "ja".equals(path) || "en".equals(path)){
                        gmuPath = "gmu-" + path;
                    }else{
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002",
                                    "参数格式不正确:[" + path + "]解析失败");
                        }
                        return;
                    }

                    LogUtils.d("native","setGMUPath="+gmuPath);
                    // The boolean from reloadGMU decides between a success reply and a 10004
                    // failure.
                    boolean isSuccess = GmuManager.getInstance().reloadGMU(gmuPath);

                    if (mPluginCallback != null) {

                        if(isSuccess){
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                        }else {
                            mPluginCallback.sendFailInfoJavascript(null, "10004",
                                    "API内部错误:加载gmu文件失败!");
                        }
                    }

                } else {
                    if (mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript(null, "10001",
                                "缺少必要的参数:[language]");
                }

            }
        });
    }
    /**
     * Reports whether system location services are on, as authorizationStatus 3 when enabled and 2
     * when off. It checks only the device setting, not whether this app holds a location
     * permission.
     */
    public void getLocationStatus(JSONObject jso) {
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        int locationMode = 0;
        boolean locationEnable = false ;
        // From API 19 the LOCATION_MODE setting is read. If it is missing, locationMode stays 0,
        // which equals LOCATION_MODE_OFF, so the status is off. Older versions treat any non-empty
        // allowed-providers list as enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            locationEnable = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnable = !TextUtils.isEmpty(locationProviders);
        }
        try{
            JSONObject jsonObject = new JSONObject();
            if (locationEnable) {//定位服务已开启
                jsonObject.put("authorizationStatus",3);
                if(mPluginCallback != null){
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } else {//定位服务未开启
                jsonObject.put("authorizationStatus",2);
                if(mPluginCallback != null){
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:" + e.getMessage());
            }
        }
    }
    /**
	 * 异步请求远程资源
	 */
	private class MyAsyncTask extends AsyncTask<String, String, Integer> {

		/**
		 * The lifecycle overrides only call their super methods. Results reach JavaScript through
		 * handler messages from doInBackground, not through onPostExecute.
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(Integer result) {

			super.onCancelled(result);
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		/**
		 * Downloads params[0] on a background thread and posts one handler message. It sends 10001
		 * for a URL that is not http(s), 10002 with the status for a response other than 200,
		 * 10003 with MIMEType and body on success, and 10004 with an exception message.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			Message msg = null;
			try {
				// A malformed URL throws here before msg is obtained, so the outer catch builds a
				// fresh Message.
				URL localURL = new URL(params[0]);
				msg = handler.obtainMessage();
				// 协议判断
				if (!localURL.getProtocol().equalsIgnoreCase("http")
						&& !localURL.getProtocol().equalsIgnoreCase("https")) {
					msg.what = 10001;
					handler.sendMessage(msg);
					return 0;
				}

				HttpURLConnection httpUrl = null;
				httpUrl = (HttpURLConnection) localURL.openConnection();
				// 浏览器信息
				httpUrl.setRequestProperty("User-Agent",
						"(" + "LightOS" + "/Native)");

				// getInputStream throws for HTTP error statuses, so such responses arrive through
				// the outer catch as 10004. A status such as 204 reaches the 10002 branch.
				InputStream is = httpUrl.getInputStream();
				int resCode = httpUrl.getResponseCode();

				if (resCode != HttpURLConnection.HTTP_OK) {
					msg.what = 10002;
					msg.obj = resCode;
					handler.sendMessage(msg);
					return 0;
				}
				// The body is gathered in 1024-byte chunks until read returns no more bytes.
				ByteArrayOutputStream baops = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int c = 0;
				while (true) {
					try {
						c = is.read(buff);
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					}
					if (c > 0) {
						baops.write(buff, 0, c);
					} else {
						break;
					}
				}
				
				// 返回数据
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("MIMEType", httpUrl.getContentType());
					// toString decodes the bytes with the platform default charset, whatever
					// charset the Content-Type names.
					jsonObj.put("result", baops.toString());

					msg.what = 10003;
					msg.obj = jsonObj;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					msg.what = 10004;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			} catch (Exception e) {
				msg = new Message();
				msg.what = 10004;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * 设置底部tab的角标
	 * 
	 * @param json
	 *            ：<DL>
	 *            index:tab下标(整数)
	 *            type:0(默认) value为空串或null时隐藏角标，否则显示角标
	 *            type:1 value为空串或null时隐藏角标，否则显示value内容的角标
	 * <DD>{"index": <number>, "type": <number>, "value": <string>}</DD>
	 *            </DL>
	 */
	public void setTabBarBadge(JSONObject json) {
		FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
		int tabBarItemIndex = 0 ;
		try {
			if (json == null || !json.has("index")) {
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10001",
							"缺少必要的参数:[index]");
				return;
			}
			if (json.isNull("index")) {
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[index]");
				return;
			}
			// index must be a JSON integer. A string such as "1" or a fractional number fails with
			// 10002.
			if (!(json.get("index") instanceof Integer)){
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[index]");
				return;
			}
			tabBarItemIndex = json.optInt("index");
			// getTabLength returns -1 when the tab count can't be read, and then every
			// non-negative index fails this range check.
			int tabBarCount = getTabLength();
			if(tabBarItemIndex >= tabBarCount){
				if (mPluginCallback != null)
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[index]必须在tab个数范围内");
				return;
			}

			if (json.has("type")) {
				if (json.isNull("type")) {
					if (mPluginCallback != null)
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[type]");
					return;
				}
				if (!(json.get("type") instanceof Integer)){
					if (mPluginCallback != null)
						mPluginCallback.sendFailInfoJavascript(null, "10002",
								"参数格式不正确:[type]");
					return;
				}
			}
			
			// type defaults to 0. An integer other than 0 or 1 falls through the switch with no
			// reply.
			int type = 0;
			if (json.has("type"))
				type = json.optInt("type");
			
			switch(type){
			// Type 0 shows a plain badge. A null or empty value removes it, and any other string
			// or an absent value adds it without text.
			case 0:

				if (json.has("value")) {
					if (json.isNull("value")) {
						Intent intent = new Intent();
						intent.putExtra("tabIndex", tabBarItemIndex);
						intent.setAction("com.wellebex.remove_tabbarBadge");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
						}
						return;

					}
					if (!(json.get("value") instanceof String)){
						if (mPluginCallback != null)
							mPluginCallback.sendFailInfoJavascript(null, "10002",
									"参数格式不正确:[value]");
						return;
					}
					if ("".equals(json.optString("value"))) {
						Intent intent = new Intent();
						intent.putExtra("tabIndex", tabBarItemIndex);
						intent.setAction("com.wellebex.remove_tabbarBadge");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
						}
						return;


					} else {
						Intent intent = new Intent();
						intent.putExtra("tabIndex", tabBarItemIndex);
						intent.setAction("com.wellebex.add_tabbarBadge");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
						}
						return;
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("tabIndex", tabBarItemIndex);
					intent.setAction("com.wellebex.add_tabbarBadge");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					if (mPluginCallback != null) {
						mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
					}
					return;
				}
			// Type 1 shows the value as text. Unlike type 0, it needs value and fails with 10001
			// when value is absent.
			case 1:
				if(json.has("value")){
					if(json.isNull("value")){
						Intent intent = new Intent();
						intent.putExtra("tabIndex",tabBarItemIndex);
						intent.setAction("com.wellebex.remove_tabbarBadge");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
						}
						return;
					}
					if (!(json.get("value") instanceof String)){
						if (mPluginCallback != null)
							mPluginCallback.sendFailInfoJavascript(null, "10002",
									"参数格式不正确:[value]");
						return;
					}
					String bageValue = json.optString("value");
					if ("".equals(bageValue)) {
						Intent intent = new Intent();
						intent.putExtra("tabIndex", tabBarItemIndex);
						intent.setAction("com.wellebex.remove_tabbarBadge");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
						}
						return;
					}else{
						Intent intent = new Intent();
						intent.putExtra("tabIndex", tabBarItemIndex);
						// Only this branch adds bageValue, which carries the text to show on the
						// tab badge.
						intent.putExtra("bageValue", bageValue);
						intent.setAction("com.wellebex.add_tabbarBadge");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						if (mPluginCallback != null) {
							mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
						}
						return;
					}
				}else{
					if (mPluginCallback != null)
						mPluginCallback.sendFailInfoJavascript(null, "10001",
								"缺少必要的参数:[value]");
					return;
				}
			}
		}catch(JSONException e){
			mPluginCallback.sendFailInfoJavascript(null, "10004","API内部错误:" + e.getMessage());
		}
	}

	/**
	 * 获取到页面堆栈
	 */
	public void getCurrentPages(JSONObject jsonObject) {	
		JSONArray jsonArray = new JSONArray();
		ArrayList<PageInfoItem> history = null;
		// The page manager's history supplies the stack, from first to last as it stores them.
		history = HybridCore.getInstance().getPageManager().getHistory();
			
		if(history != null && history.size() != 0){
			int historySize = history.size();
			for(int i=0; i<historySize; i++){
				PageInfoItem item = history.get(i);
				// Each page reports its url, or its gmuurl when url is empty. Entries that fail to
				// serialise are skipped.
				String gmuurl = item.getUrl();
				if(TextUtils.isEmpty(gmuurl)){
					gmuurl = item.getGmuurl();
				}
				JSONObject urlStr = new JSONObject();
				try {
					urlStr.put("url", gmuurl);
					jsonArray.put(urlStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (mPluginCallback != null) {
				mPluginCallback.sendSuccessInfoJavascript(jsonArray);
			}
		}else{
			// An empty or null history fails with 10003.
			if(mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:" +
						"获取不到页面堆栈信息！");
			}
			
		}
	}
	
	/**
	 * 获取tab的个数，获取不到时返回-1
	 */
	private int getTabLength(){
		// Reads the tab list from the main gmu config in one of two layouts. When homepage's
		// action contains menu_tab, the tab array comes from the menu_tab config page whose pageid
		// is homepage. Without homepage, it comes from main's menus array. A homepage action
		// without menu_tab, or any parse failure, leaves the count at -1.
		int len = -1;
		JSONObject mainConfig = GmuManager.getInstance().loadGmuConfig("main");
		JSONArray navItems = null;
		if(mainConfig != null && mainConfig.has("homepage")){
			JSONObject homeObj = mainConfig.optJSONObject("homepage");
			if(homeObj.optString("action").contains("menu_tab") 
					&& GmuManager.getInstance().loadGmuConfig("menu_tab") != null 
					&& GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages")
					&& GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages")){
				try {
					JSONArray mainPageList = GmuManager.getInstance().loadGmuConfig("menu_tab").getJSONArray("pages");
					int mainPageSize = mainPageList.length();
					for(int i=0; i<mainPageSize; i++){
						JSONObject mainPage = mainPageList.optJSONObject(i);
						if("homepage".equals(mainPage.getString("pageid").toString())){
							navItems = mainPage.getJSONObject("config").getJSONArray("tab");
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				navItems = mainConfig.getJSONArray("menus");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(navItems != null){
			len = navItems.length();
		}
		return len;
	}

	/**
	 * 打开侧滑菜单
	 */
	public void openSlideMenu(JSONObject jsonObject) {
		// Only local broadcast receivers get the open request. Success is sent once the broadcast
		// is queued, not after the menu opens.
		Intent intent = new Intent();
		intent.setAction("com.wellebex.openSlideMenu");
		Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		if(mPluginCallback != null){
			mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
		}

	}

	/**
	 * 关闭侧滑菜单
	 */
	public void closeSlideMenu(JSONObject jsonObject) {
		// Mirrors openSlideMenu with the close action. The success reply likewise does not confirm
		// that the menu closed.
		Intent intent = new Intent();
		intent.setAction("com.wellebex.closeSlideMenu");
		Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

		if(this.mPluginCallback != null) {
			mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
		}
	}

    // 得到状态栏高度
    public int getStatusBarHeight() {
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        // Looks up the framework dimen status_bar_height. A missing resource keeps 0, so the
        // lookup is tried again on the next call.
        if (mStatusBarHeight <= 0) {
            mStatusBarHeight = 0;
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0){
                mStatusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return mStatusBarHeight;
    }

	/**
	 * Returns the callback's bundle URL, or null without a callback. It is passed to every
	 * file-domain read, write and delete.
	 */
	private String getBundleUrl() {
		if (mPluginCallback != null && mPluginCallback.getBundleUrl() != null) {
			return mPluginCallback.getBundleUrl();
		}
		return null;
	}

	/**
	 * 获取网络状态
	 */
	public void getNetworkType(JSONObject jsonObject) {
		
		// Only a null parameter object is rejected. An empty object is enough.
		if(jsonObject == null){
			if(mPluginCallback != null){
				mPluginCallback.sendFailInfoJavascript(null, 
						"10001", "缺少必要的参数:unknow");
			}
			return ;
		}
		
		// The result comes through the PhoneStateManager callback, so the reply can arrive after
		// this method returns.
		PhoneStateManager.getInstance().getMobilePhoneState(HybridCore.getInstance().getContext(), new PhoneStateManager.GetMobileNetInfoCallback() {

			@Override
			public void onGetMobileNetInfoResult(MobilePhoneState state) {
				try{
					JSONObject json = new JSONObject();

					String networkType = state.getNetworkType();
					json.put("networkType", networkType);
					// signalStrength is left out when networkType is none. hasSystemProxy is
					// always included.
					if(!networkType.equals("none")){
					 json.put("signalStrength", state.getSignalStrength());
					}
					json.put("hasSystemProxy",state.isHasSystemProxy() );
					
					if(mPluginCallback != null){
						mPluginCallback.sendSuccessInfoJavascript(json);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	
}
