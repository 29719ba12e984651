/*
 * Receives the DingTalk share SDK's result, passes its error code to a share widget through a
 * reflective static call, then closes itself. onCreate builds an API object and hands it the
 * launching intent, and the SDK answers through onResp.
 */
package com.wellebex.template.ddshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 钉钉回调
 */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    // IDDAPIEventHandler
    public void onReq(BaseReq req) {
    }

    /**
     * Codes 0 to -5 go to the widget unchanged, so a result of -2 arrives as -2. Any other code is
     * dropped without a callback.
     */
    public void onResp(BaseResp resp) {

        // 错误码原样回传，未知错误码不回调
        switch (resp.mErrCode) {
            case 0:
                callShareMethod(0);
                break;
            case -1:
                callShareMethod(-1);
                break;
            case -2:
                callShareMethod(-2);
                break;
            case -3:
                callShareMethod(-3);
                break;
            case -4:
                callShareMethod(-4);
                break;
            case -5:
                callShareMethod(-5);
                break;
            default:
                break;
        }

        // Runs for every code, including unknown ones, so the activity does not stay open after a
        // result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No app id is passed here. handleIntent parses the intent and dispatches it to onReq or
        // onResp on this activity.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(this, null, false);
        api.handleIntent(getIntent(), this);
    }


    /**
     * 弹出Toast消息
     *
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 20);//设置toast位置
        toast.show();
    }


    /**
     * Looks the widget class up by name at run time and calls a static method on it, hence the
     * null receiver. A missing class is ignored silently, while a missing method or a failing call
     * only prints a stack trace.
     */
    private void callShareMethod(int modeInt) {
        Class aclass;
        try {
            aclass = Class.forName("com.wellebex.sharegmu.widget.DingDingShareWidget");
            Method method = aclass.getMethod("callBackFromDD", int.class);
            method.invoke(null, modeInt);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException ne) {
            ne.printStackTrace();
        } catch (InvocationTargetException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        }
    }
}
