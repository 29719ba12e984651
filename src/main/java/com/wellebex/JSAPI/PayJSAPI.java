/*
 * Exposes two payment calls to hybrid pages, both reporting through IPluginCallback. pay checks
 * channel_id and orderInfo, loads the payment manager class for channel 021 or 022 by name through
 * ClassManager, gets its singleton by reflection and hands it the order and the callback.
 * paySelect shows a two-item action sheet, and the click listener reports the chosen channel_id
 * back without starting a payment. setPluginCallback must be called first, since every path
 * reports through the callback.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.imageacquisition.dao.ActionSheet;
import com.wellebex.plugin.ClassManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class PayJSAPI {

	private IPluginCallback mPluginCallback;

	private ActionSheet mActionSheet;

	public PayJSAPI() {
		mPluginCallback = null;
	}
	
	public void setPluginCallback(IPluginCallback pluginCallback) {
		mPluginCallback = pluginCallback;
	}

	public void pay(JSONObject params) {
		try {
			// Missing keys fail with 10001 and a blank or unsupported channel with 10002; only 021
			// and 022 are accepted.
			if (params == null || !params.has("channel_id") || !params.has("orderInfo")) {
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:");
				return;
			}
			
			String channel_id = params.getString("channel_id");
			if (TextUtils.isEmpty(channel_id) || TextUtils.isEmpty(channel_id.trim())) {
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[channel_id]");
				return;
			}
			
			if (!"021".equals(channel_id) && !"022".equals(channel_id)) {
				mPluginCallback.sendFailInfoJavascript(null,
						"10002", "channel_id现仅支持021和022");
				return;
			}
			
			if ("021".equals(channel_id)) {
				// For 021 the order is passed on as a raw string together with the sandbox flag,
				// which defaults to false.
				String orderInfo = params.getString("orderInfo");
				boolean isSandBox = params.optBoolean("isSandBox", false);
				Class<?> clazz = ClassManager.getClass("com.wellebex.paygmu.alipay.AlipayManager");
				Object singleton = clazz.getDeclaredMethod("getInstance").invoke(null);
				// The method is looked up by its exact signature (String, IPluginCallback,
				// boolean), so a different signature in the loaded class ends in the catch below
				// as error 10000.
				Method payMethod = singleton.getClass().getMethod("pay", String.class, IPluginCallback.class, boolean.class);
				payMethod.invoke(singleton, orderInfo, mPluginCallback, isSandBox);
			} else if ("022".equals(channel_id)) {
				String orderInfo = params.optString("orderInfo", "");
				if (TextUtils.isEmpty(orderInfo) || TextUtils.isEmpty(orderInfo.trim())) {
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[orderInfo]");
				} else {
					// For 022, orderInfo must itself be JSON text; invalid JSON throws and is
					// reported as 10000 with the parser's message.
					JSONObject obj = new JSONObject(orderInfo);
					Class<?> clazz = ClassManager.getClass("com.wellebex.paygmu.wxpay.WxpayManager");
					Object singleton = clazz.getDeclaredMethod("getInstance").invoke(null);
					Method payMethod = singleton.getClass().getMethod("pay", JSONObject.class, IPluginCallback.class);
					payMethod.invoke(singleton, obj, mPluginCallback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reflection and JSON errors from either branch arrive here and are reported with code
			// 10000 and the exception message.
			mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
		}
	}
	
	public void paySelect(JSONObject params) {
		FragmentActivity curActivity = (HybridCore.getInstance().getPageManager().getCurrentActivity());
		
		// The sheet is built once and reused, so it stays tied to whichever activity was current
		// at the first call.
		if (mActionSheet == null) {
			mActionSheet = new ActionSheet(curActivity);
			mActionSheet.addActionItem(new ActionSheet.ActionItem("支付宝", R.id.pay_alipay_button, mOnClickListener));
			mActionSheet.addActionItem(new ActionSheet.ActionItem("微信支付", R.id.pay_wechat_button, mOnClickListener));
		}
		mActionSheet.show();
		
	}

	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each item dismisses the sheet and returns its channel_id, 021 or 022, as a success
			// value the page can then pass to pay.
			if (v.getId() == R.id.pay_alipay_button) {
	            mActionSheet.dismiss();
				try {
					JSONObject payType = new JSONObject();
					payType.put("channel_id", "021");
					mPluginCallback.sendSuccessInfoJavascript(payType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (v.getId() == R.id.pay_wechat_button) {
                mActionSheet.dismiss();
                try {
                    JSONObject payType = new JSONObject();
                    payType.put("channel_id", "022");
                    mPluginCallback.sendSuccessInfoJavascript(payType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
		}
	};
}
