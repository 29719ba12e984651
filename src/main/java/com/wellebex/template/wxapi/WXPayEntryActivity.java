/*
 * Receives WeChat payment results and reports them to a JavaScript plugin callback as a status
 * string. The API and the callback are static fields, and setWXAPI and setPluginCallback must set
 * them before WeChat opens this activity. Without an API the activity finishes at once.
 */
package com.wellebex.template.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.wellebex.JSAPI.IPluginCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    private static IPluginCallback mPluginCallback;
    private static IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (wxapi == null) {
            finish();
            return;
        }
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (wxapi == null) {
            finish();
            return;
        }
        wxapi.handleIntent(intent, this);
    }

    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    public static void setWXAPI(IWXAPI wxapi) {
        WXPayEntryActivity.wxapi = wxapi;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Type 5 is a payment response. Responses of other types are not reported but still finish
        // the activity.
        if (resp.getType() == 5) {//ConstantsAPI.COMMAND_PAY_BY_WX
            if (mPluginCallback != null) {
                try {
                    JSONObject jsonData = new JSONObject();
                    String resultStatus = null;

                    // Code 0 maps to "1001", -2 to "1003" and -1 to "1005". Any other code leaves
                    // resultStatus null, and org.json's put removes the key for a null value, so
                    // an empty object is sent.
                    if (resp.errCode == 0) {// 支付成功
                        resultStatus = "1001";
                    } else if (-2 == resp.errCode) {// 用户取消
                        resultStatus = "1003";
                    } else if (-1 == resp.errCode) {// 支付失败
                        resultStatus = "1005";
                    }

                    jsonData.put("resultStatus", resultStatus);

                    // Every outcome goes through the success channel, and only the status string
                    // tells them apart.
                    mPluginCallback.sendSuccessInfoJavascript(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Finishes for every response, whether or not a callback was set.
        finish();
    }
}
