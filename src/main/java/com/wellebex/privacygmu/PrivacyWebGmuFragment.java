/*
 * Shows a privacy-policy web page and reports the user's choice back to the hosting activity.
 * Before the base view is built, it copies privacyUrl (as startPage), navBarType,
 * disableSwipeGestureBack and anim_in from the GMU config into mInputParam, preferring input
 * params over config, and sets the privacy-page flag in AppConfig. The fragment registers itself
 * with page script, so the page ends the flow by calling dismiss or exitApp. These store the
 * result in PrivacyManager, clear the flag and finish the activity shortly afterwards on the main
 * thread. The header back button is visible only while the web view has history to return to.
 */
package com.wellebex.privacygmu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;

public class PrivacyWebGmuFragment extends WebGMUFragment {
	private int mBackKeyPressedTimes = 0;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When either object is missing, the base view is built from mInputParam unchanged and the
		// privacy-page flag is not set.
		if (mGmuConfig != null && mInputParam != null) {
			try {
				String privacyUrl = null;
				// Input params win over config; when neither has the key, startPage is put with a
				// null value.
				if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("privacyUrl")) {
					privacyUrl = mGmuConfig.getInputParams().getString("privacyUrl");
				} else if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("privacyUrl")) {
					privacyUrl = mGmuConfig.getConfig().getString("privacyUrl");
				}
				mInputParam.remove("privacyUrl");
				mInputParam.put("startPage", privacyUrl);
				// Unlike privacyUrl and anim_in, navBarType is read only from input params, with 0
				// as the default.
				int navBarType = 0;
				if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("navBarType")) {
					navBarType = mGmuConfig.getInputParams().getInt("navBarType");
				}
				mInputParam.put("navBarType", navBarType);

				// Swipe-back is disabled unless input params say otherwise.
				boolean disableSwipeGestureBack = true;
				if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("disableSwipeGestureBack")) {
					disableSwipeGestureBack = mGmuConfig.getInputParams().getBoolean("disableSwipeGestureBack");
				}
				mInputParam.put("disableSwipeGestureBack", disableSwipeGestureBack);
				// The default is the literal four-letter string "null", not a null reference.
				String animIn = "null";
				if (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("anim_in")) {
					animIn = mGmuConfig.getInputParams().getString("anim_in");
				} else if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("anim_in")) {
					animIn = mGmuConfig.getConfig().getString("anim_in");
				}
				mInputParam.put("anim_in", animIn);
				// If any earlier read throws, for example getInt on a non-numeric navBarType, the
				// later keys are not copied and this flag stays unset.
				AppConfig.setPrivacyPage(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		View view = super.onCreateContentView(inflater, container, savedInstanceState);

		if (mRealWebView != null) {
			// One object is registered under two script names, so page code using either name
			// reaches the same @JavascriptInterface methods.
			mRealWebView.addJavascriptInterface(this, "privacy");
			mRealWebView.addJavascriptInterface(this, "hsbridge");
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only hides the button; it is made visible again in onBackButtonClicked.
		if (mRealWebView == null || !mRealWebView.canGoBack()) {
			getHeader().getBackBtn().setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackButtonClicked(View view) {
		// Without web history the click does nothing at all, and the base handler is not called.
		if (mRealWebView != null) {
			if (mRealWebView.canGoBack()) {
				mRealWebView.goBack();
				if (getHeader() != null) {
					if (mRealWebView.canGoBack()) {
						getHeader().getBackBtn().setVisibility(View.VISIBLE);
					} else {
						getHeader().getBackBtn().setVisibility(View.GONE);
					}
				}
				return;
			}
		}
	}

	@JavascriptInterface
	public void dismiss() {
		dismiss(true, true);
	}

	@JavascriptInterface
	public void dismiss(String isAcceptPrivacyPolicy) {
		// Any value except the exact string "false", including null or "False", counts as
		// accepted.
		dismiss(!"false".equals(isAcceptPrivacyPolicy), true);
	}

	@JavascriptInterface
	public void dismiss(String isAcceptPrivacyPolicy, String showPrivacyAgain) {
		// Both arguments follow the same rule: only "false" gives false.
		dismiss(!"false".equals(isAcceptPrivacyPolicy), !"false".equals(showPrivacyAgain));
	}

	@JavascriptInterface
	public String exec(String service, String action, String callbackId, String params) {
		return null;
	}

	/**
	 * The result is stored and the flag cleared right away, before the delayed finish.
	 */
	private void dismiss(final boolean isAcceptPrivacyPolicy, final boolean showPrivacyAgain) {
		PrivacyManager.getInstance().setPrivacyResult(isAcceptPrivacyPolicy);
		PrivacyManager.getInstance().setPrivacyShowPopAgain(showPrivacyAgain);
		AppConfig.setPrivacyPage(false);

		// Script-interface calls run off the UI thread, so finishing the activity is posted to the
		// main looper, here with a 10 ms delay.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the activity is already gone when the post runs, no result code is set.
				if (getActivity() != null) {
					getActivity().setResult(isAcceptPrivacyPolicy ? PrivacyManager.PRIVACY_RESULT_AGREE : PrivacyManager.PRIVACY_RESULT_DISAGREE);
					getActivity().finish();
					// Passing 0, 0 turns off the closing animation.
					getActivity().overridePendingTransition(0, 0);
				}
			}
		}, 10);
	}


	@JavascriptInterface
	public void exitApp(String callback) {
		// Leaving the app counts as not accepted and asks for the prompt again; the AppConfig flag
		// is cleared only inside the posted task, so it stays set if the activity is gone.
		PrivacyManager.getInstance().setPrivacyResult(false);
		PrivacyManager.getInstance().setPrivacyShowPopAgain(true);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					AppConfig.setPrivacyPage(false);
					getActivity().setResult(PrivacyManager.PRIVACY_RESULT_EXITAPP);
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);
				}
			}
		}, 10);
	}

	@JavascriptInterface
	public void exitApp() {
		// The callback argument is not used, so an empty string is passed.
		exitApp("");
	}
}
