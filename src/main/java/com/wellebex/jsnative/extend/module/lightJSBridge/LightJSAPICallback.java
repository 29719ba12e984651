/*
 * Wraps a Weex JSCallback so plugin code can report results to JavaScript in one envelope. Each
 * send method builds an org.json object whose info holds error_code and error_message, plus
 * further error fields or a data entry. It converts the object to fastjson through its string form
 * and passes it to invoke, or to invokeAndKeepAlive when alive is true. Overloads without alive
 * delegate with false. A static list keeps each instance from construction until it sends with a
 * non-null callback.
 */
package com.wellebex.jsnative.extend.module.lightJSBridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import java.util.ArrayList;
import java.util.List;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPICallback implements IPluginCallback {
	private JSCallback mCallback;
	private String bundleUrl = null;
  /**
   * Shared across all instances: the constructor adds each one, and each send removes it after
   * calling a non-null callback, whether or not alive is set.
   */
  private static List<LightJSAPICallback> mInstances = new ArrayList<LightJSAPICallback>();
	
	public LightJSAPICallback(JSCallback callback) {
		this.mCallback = callback;
        mInstances.add(this);
	}

  /**
   * Only this constructor records a bundle URL; the single-argument form leaves getBundleUrl
   * returning null.
   */
  public LightJSAPICallback( JSCallback callback,WXSDKInstance instance) {
    this(callback);
    this.bundleUrl=instance.getBundleUrl();
  }
	public JSCallback getJSCallback(){
		return mCallback;
	}
	
	@Override
	public String getBundleUrl() {
		return bundleUrl;

	}

	@Override
	public void sendSuccessInfoJavascript(JSONObject logic) {
		sendSuccessInfoJavascript(logic, false);
	}

	@Override
	public void sendSuccessInfoJavascript(JSONArray array) {
		sendSuccessInfoJavascript(array, false);
	}

	@Override
	public void sendFailInfoJavascript(JSONObject data, String error_no, String error_extInfo) {
		sendFailInfoJavascript(data, error_no, error_extInfo, false);
	}

	@Override
	public void sendFailInfoJavascript(String error_code, String error_message, String error_no, String error_extInfo) {
		sendFailInfoJavascript(error_code, error_message, error_no, error_extInfo, false);
	}

	@Override
	public void sendFailInfoJavascript(String error_no, String error_message) {
		sendFailInfoJavascript(error_no, error_message, false);
	}

	@Override
	public void sendSuccessInfoJavascript(JSONObject logic, boolean alive) {
		JSONObject all = new JSONObject();
		JSONObject info;
		try {
			info = new JSONObject();
			info.put("error_code", "0");
			info.put("error_message", "success");
			all.put("info", info);
			if(logic != null){
				// An empty object is left out, so new JSONObject() yields
				// {"info":{"error_code":"0","error_message":"success"}} with no data key.
				if(!"{}".equals(logic.toString())){
					all.put("data", logic);
				}
			}
			if(mCallback != null){
				if(alive){
					// The string round-trip turns the org.json tree into a fastjson object before
					// it goes to the callback.
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invokeAndKeepAlive(obj);
				}else{
					mCallback.invoke(com.alibaba.fastjson.JSONObject.parseObject(all.toString()));
				}
          mInstances.remove(this);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void sendSuccessInfoJavascript(JSONArray logic, boolean alive) {
		JSONObject all = new JSONObject();
		JSONObject info;
		try {
			info = new JSONObject();
			info.put("error_code", "0");
			info.put("error_message", "success");
			all.put("info", info);
			if(logic != null){
				all.put("data", logic);
			}
			if(mCallback != null){
				if(alive){
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invokeAndKeepAlive(obj);
				}else{
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invoke(obj);
				}
          mInstances.remove(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendFailInfoJavascript(JSONObject logic, String error_no, String error_extInfo, boolean alive) {
		JSONObject all = new JSONObject();
		JSONObject info;
		try {
			// When a non-null logic comes with an empty extInfo, the fixed code 10004 is sent with
			// logic as error_info and its text as error_message. Otherwise error_no becomes the
			// code and the messages are looked up in JSErrors.ERROR_MAP.
			if(logic != null && TextUtils.isEmpty(error_extInfo)){
				info = new JSONObject();
				info.put("error_code", "10004");
				info.put("error_no", error_no);
				info.put("error_info", logic);
				info.put("error_message", logic.toString());
				info.put("error_extinfo", "API内部错误:API内部处理失败");
				all.put("info", info);
			}else{
				info = new JSONObject();
				info.put("error_code", error_no);
				info.put("error_no", error_no);
				// org.json's put with a null value removes the key, so an error_no missing from
				// the map leaves out error_info and error_message.
				info.put("error_info", JSErrors.ERROR_MAP.get(error_no));
				info.put("error_message", JSErrors.ERROR_MAP.get(error_no));
				info.put("error_extinfo", error_extInfo);
				all.put("info", info);
			}
			if(mCallback != null){
				if(alive){
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invokeAndKeepAlive(obj);
				}else{
					com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(all.toString());
					mCallback.invoke(obj);
				}
          mInstances.remove(this);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendFailInfoJavascript(String error_code, String error_message, String error_no, String error_extInfo, boolean alive) {
		JSONObject all = new JSONObject();
		JSONObject info;
		try {
			info = new JSONObject();
			info.put("error_code", error_code);
			info.put("error_no", error_no);
			info.put("error_info", error_message);
			// The caller's message fills both error_info and error_message, while error_code and
			// error_no stay separate.
			info.put("error_message", error_message);
			info.put("error_extinfo", error_extInfo);
			all.put("info", info);
			if(mCallback != null){
				if(alive){
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invokeAndKeepAlive(obj);
				}else{
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invoke(obj);
				}
          mInstances.remove(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendFailInfoJavascript(String error_no, String error_message, boolean alive) {
		JSONObject all = new JSONObject();
		JSONObject info;
		try {
			info = new JSONObject();
			// error_no doubles as error_code, and error_message fills info, message and extinfo.
			info.put("error_code", error_no);
			info.put("error_no", error_no);
			info.put("error_info", error_message);
			info.put("error_message", error_message);
			info.put("error_extinfo", error_message);
			all.put("info", info);
			if(mCallback != null){
				if(alive){
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invokeAndKeepAlive(obj);
				}else{
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(all.toString());
					mCallback.invoke(obj);
				}
          mInstances.remove(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
