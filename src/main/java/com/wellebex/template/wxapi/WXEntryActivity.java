/*
 * Receives WeChat SDK results for login, sharing and mini-program launches, and forwards each one
 * by reflection to a widget or login class. onCreate reads the app key from the "share" module
 * config, or from "socialwechat" if that is absent. It then creates the API and lets it dispatch
 * the launching intent, and onNewIntent repeats this for later intents. onResp chooses the target
 * from the response type and error code, then closes the activity.
 */
package com.wellebex.template.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set only when the config holds a non-empty wechat_appKey. Otherwise api stays null and no
     * intent is ever dispatched.
     */
    private String WX_APPID;

    private JSONObject mAppIdConfig = null;
    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A null from loadGmuConfig for "share" leaves gmuConfig null, which sends control to
            // the "socialwechat" fallback below.
            GmuConfig gmuConfig = GmuManager.getInstance().loadGmuConfig("share") == null ? null : GmuManager.getInstance().parseGmuConfig("share", null, null);
            if (gmuConfig == null) {
                gmuConfig = GmuManager.getInstance().parseGmuConfig("socialwechat", null, null);
            }
            if (gmuConfig != null) {
                mAppIdConfig = gmuConfig.getConfig();
                if (mAppIdConfig.has("wechat_appKey") && mAppIdConfig.optString("wechat_appKey").length() > 0) {
                    WX_APPID = mAppIdConfig.optString("wechat_appKey");
                    if (api == null) {
                        api = WXAPIFactory.createWXAPI(this, WX_APPID, false);
                        api.handleIntent(this.getIntent(), this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    public void onReq(BaseReq req) {

    }

    public void onResp(BaseResp resp) {
        // Type 19 is a mini-program launch. The error code is passed as text, so 0 becomes "0",
        // along with errStr and the extMsg payload. The activity then finishes at once, and the
        // error-code switch below is skipped.
        if (resp.getType() == 19) {//ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM
            String miniAppResult = ((WXLaunchMiniProgram.Resp) resp).extMsg;
            try {
                Class aclass = Class.forName("com.wellebex.sharegmu.widget.WeiXinLaunchMiniAppWidget");
                Method method = aclass.getMethod("callBackFromWXEntryActivity", String.class, String.class, String.class);
                method.invoke(null, "" + resp.errCode, resp.errStr, miniAppResult);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException ne) {
                ne.printStackTrace();
            } catch (IllegalAccessException ie) {
                ie.printStackTrace();
            } catch (InvocationTargetException ie) {
                ie.printStackTrace();
            }
            finish();
            return;
        }

        // 错误码原样回传，未知错误码不回调
        switch (resp.errCode) {
            case 0:
                // Type 1 is a login response, and on success it carries an auth code for the login
                // class. A successful response of any other type counts as a share success.
                if(resp.getType() == 1) {//ConstantsAPI.COMMAND_SENDAUTH
                    String code = ((SendAuth.Resp)resp).code;
                    Class aclass;
                    try {
                        aclass = Class.forName("com.wellebex.sharegmu.login.WeiXinLogin");
                        Method method = aclass.getMethod("callBackFromWXEntryActivity", String.class);
                        method.invoke(null,code);
                    } catch (ClassNotFoundException e) {

                    } catch (NoSuchMethodException ne) {
                        ne.printStackTrace();
                    } catch (InvocationTargetException ie) {
                        ie.printStackTrace();
                    } catch (IllegalAccessException ie) {
                        ie.printStackTrace();
                    }
                }else{
                    callShareMethod(0);
                }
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
            // Unknown codes send no callback but still reach the delayed finish below.
            default:
                break;
        }
        // finish runs 100 ms later from a Timer thread rather than right away.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        new Timer().schedule(task, 100);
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
     * Notifies the chat share widget first, then the moments share widget, with the same code.
     * Both calls sit in one try block, so if the first class is missing the second is never tried.
     * A missing class is silent, and other failures print a stack trace.
     */
    private void callShareMethod(int modeInt) {
        Class aclass;
        try {
            aclass = Class.forName("com.wellebex.sharegmu.widget.WeiXinShareWidget");
            Method method = aclass.getMethod("callBackFromWXEntry", int.class);
            method.invoke(null, modeInt);

            aclass = Class.forName("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
            method = aclass.getMethod("callBackFromCircle", int.class);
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
