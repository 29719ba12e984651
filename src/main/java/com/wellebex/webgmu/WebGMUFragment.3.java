package com.wellebex.webgmu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.ValueCallback;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.update.GmuOfflinePackManager;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {
    private static IPluginCallback mPluginCallback;

    private  Boolean observeScreenShot;

    private BadgeRedView[] mRedPointView;
    private long mResumePeriod;
    private String mCustomLeftButtonTitle;
    private String mCustomLeftButtonTitle2;

    private String mCustomRightButtonTitle;
    private String mCustomRightButtonTitle2;

    private Bitmap mCustomLeftButtonBitmap;
    private Bitmap mCustomLeftButtonBitmap2;

    private Bitmap mCustomRightButtonBitmap;
    private Bitmap mCustomRightButtonBitmap2;

    private String mCustomLeftButtonAction;
    private String mCustomLeftButtonAction2;

    private String mCustomRightButtonAction;
    private String mCustomRightButtonAction2;

    private RedPointerManager mRedPointerManager;

    private HybridCore.IAppStateCallback mAppStateCallback; //APP生命周期
    
    /**
     * 截屏监听器
     */
    private final ScreenShotListenManager.DefaultOnScreenShotListener onScreenShotListener;

    private String hasRecordPageInOfflineId;

    private Boolean schemeflag;

    private OnPageLoadListener pageLoadListener;
    
    private void schemeCallback() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final SharedPreferences sharedPrefer = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
        String scheme = sharedPrefer.getString("fromscheme", "");
        if(TextUtils.isEmpty(scheme)){
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(SchemeUtils.getmCallBackList() == null){
                    return;
                }

                String url = HybridCore.getInstance().readMemoryConfig("url");
                JSONObject schemeExtras = AppConfig.getSchemeExtras();
                if(!TextUtils.isEmpty(url)){
                    for(int i= 0,count = SchemeUtils.getmCallBackList().size(); i< count; i++){
                        ((ISchemeCallBack) SchemeUtils.getmCallBackList().get(i)).onResult(url,null);
                    }
                    HybridCore.getInstance().writeMemoryConfig("url","");
                }

                if(schemeExtras != null && !schemeflag){
                    schemeflag = true;

                    for(int i= 0,count = SchemeUtils.getmCallBackList().size(); i< count; i++){
                        ((ISchemeCallBack) SchemeUtils.getmCallBackList().get(i)).onResult(url, schemeExtras);
                    }
                }

                SharedPreferences.Editor editor = sharedPrefer.edit();
                editor.remove("fromscheme");
                editor.apply();
            }
        },1000);
    }

    /**
     * 从小程序退出后，通知页面
     */
    private void notityPageAppear() {
        String exitMiniInfo = MultiProcessDataHelper.getInstance().get("exitMiniInfo");
        JSONObject obj = null;
        try {
            if (!TextUtils.isEmpty(exitMiniInfo)) {
                JSONObject extraData = new JSONObject(exitMiniInfo);
                obj = new JSONObject();
                obj.put("extraData",extraData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String evaStr = obj == null ? "": obj.toString();
        MultiProcessDataHelper.getInstance().delete("exitMiniInfo");
        String jsToDispatchevent = "try{LightJSBridge.onPageAppear(" + evaStr + ");}catch(e){}";

        if (Build.VERSION.SDK_INT >= 19) {
            mRealWebView.evaluateJavascript(jsToDispatchevent, (ValueCallback) null);
        } else {
            mRealWebView.loadUrl(jsToDispatchevent);
        }
    }
    
    @Override
    public void onInVisible() {
        try {
            if(mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("noWebCache") && "true".equals(mGmuConfig.getInputParams().getString("noWebCache")) &&
                    mRealWebView != null && mRealWebView.canGoBack()) {
                mRealWebView.getWebSettings().setCacheMode(1);
                int count = mRealWebView.copyWebBackForwardList().getSize();
                mRealWebView.goBackOrForward(-(count - 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        String flagStfs = AppConfig.getConfig("action_stfs");

        if(!TextUtils.isEmpty(flagStfs) && (getActivity() instanceof FragmentGroup.ITabBarCallback)) {
            AppConfig.setConfig("action_stfs", "");
        }

        if(getActivity() instanceof PageBaseActivity && !HybridCore.getInstance().getPageManager().isHiddenPage(this)) {
            if(getActivity() instanceof PageBaseActivity && !((PageBaseActivity) getActivity()).isStartedActivity() && (TextUtils.isEmpty(flagStfs) || getActivity() instanceof FragmentWrapperActivity)) {
                mRealWebView.loadUrl("javascript:try{LightJSBridge.onPageDisappear();}catch(e){}");
            }
        }

        super.onInVisible();
        if(mRedPointerManager != null) {
            mRedPointerManager.setViewAppear(false);
            mRedPointerManager.hideRedPointer();
        }

        if(observeScreenShot){
            ScreenShotListenManager.getInstance().unRegisterScreenShotListening(onScreenShotListener);
        }

        if(getActivity() instanceof PageBaseActivity && !isPreLoad()){
            ((PageBaseActivity)getActivity()).setBackButtonClickListener(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mRealWebView.loadUrl("javascript:try{LightJSBridge.onAppResume(" + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumePeriod = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GmuOfflinePackManager.getInstance().recordOfflinePageOut(hasRecordPageInOfflineId);
        if(mRealWebView!=null){
            mRealWebView.loadUrl("about:blank");
        }
        if(mPluginCallback != null) {
            mPluginCallback = null;
        }

        unregistEventBroadCast();
        HybridCore.getInstance().removeAppStateCallBacks(mAppStateCallback);
        if(mRedPointerManager != null) {
            mRedPointerManager.unRegister();
        }
    }

    public void addLeftButton(JSONObject buttonJson, String markTag, String text, Bitmap background, String action) {
        if(getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
            this.mCustomLeftButtonTitle = text;
            this.mCustomLeftButtonBitmap = background;
            this.mCustomLeftButtonAction = action;
            if(mCustomLeftButtonBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomLeftButtonBitmap);
                getHeader().getLeftBtn1().setBackgroundDrawable(drawable);
                getHeader().getLeftBtn1().setText(null);
            } else if(mCustomLeftButtonTitle != null) {
                getHeader().getLeftBtn1().setText(mCustomLeftButtonTitle);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,2);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),2,markTag);
                if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(2);
                getHeader().getLeftBtn1().setTag(mCustomLeftButtonAction);
            }
            getHeader().getLeftBtn1().requestLayout();
        } else {
            if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
            this.mCustomLeftButtonTitle2 = text;
            this.mCustomLeftButtonBitmap2 = background;
            this.mCustomLeftButtonAction2 = action;

            if(mCustomLeftButtonBitmap2 != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomLeftButtonBitmap2);
                getHeader().getLeftBtn2().setBackgroundDrawable(drawable);
                getHeader().getLeftBtn2().setText(null);
            } else if(mCustomLeftButtonTitle2 != null) {
                getHeader().getLeftBtn2().setText(mCustomLeftButtonTitle2);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,3);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),3,markTag);
                if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(3);
                getHeader().getLeftBtn2().setTag(mCustomLeftButtonAction2);
            }
            getHeader().getLeftBtn2().requestLayout();
        }
    }

    public void addRightButton(JSONObject buttonJson, String markTag, String text, Bitmap background, String action) {
        if(getHeader().getRightBtn1().getVisibility() == View.GONE) {
            if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            this.mCustomRightButtonTitle = text;
            this.mCustomRightButtonBitmap = background;
            this.mCustomRightButtonAction = action;
            if(mCustomRightButtonBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomRightButtonBitmap);
                getHeader().getRightBtn1().setBackgroundDrawable(drawable);
                getHeader().getRightBtn1().setText(null);
            } else if(mCustomRightButtonTitle != null) {
                getHeader().getRightBtn1().setText(mCustomRightButtonTitle);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,0);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),0,markTag);
                if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(0);
                getHeader().getRightBtn1().setTag(mCustomRightButtonAction);
            }
        } else {
            if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
            this.mCustomRightButtonTitle2 = text;
            this.mCustomRightButtonBitmap2 = background;
            this.mCustomRightButtonAction2 = action;
            if(mCustomRightButtonBitmap2 != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomRightButtonBitmap2);
                getHeader().getRightBtn2().setBackgroundDrawable(drawable);
                getHeader().getRightBtn2().setText(null);
            } else if(mCustomRightButtonTitle2 != null) {
                getHeader().getRightBtn2().setText(mCustomRightButtonTitle2);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,1);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),1,markTag);
                if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(1);
                getHeader().getRightBtn2().setTag(mCustomRightButtonAction2);
            }
        }
    }

    @Override
    public void onLeft2ButtonClicked(View view) {
        String action = mCustomLeftButtonAction2 != null ? mCustomLeftButtonAction2 : (String) view.getTag();
        if(action != null) {
            if(action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("javascript:")) {
                mRealWebView.loadUrl(action);
            }
            informationCollect(action, "navi_left_1");
        }else {
            super.onLeft2ButtonClicked(view);
        }
    }

    @Override
    public void onRight2ButtonClicked(View view) {
        String action = mCustomRightButtonAction2 != null ? mCustomRightButtonAction2 : (String) view.getTag();
        if(action != null) {
            if(action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("javascript:")) {
                mRealWebView.loadUrl(action);
            } else {
                super.onRight2ButtonClicked(view);
            }
            informationCollect(action, "navi_right_1");
        } else {
            super.onRight2ButtonClicked(view);
        }
    }

    public void removeLeftButton() {
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            this.mCustomLeftButtonTitle = null;
            this.mCustomLeftButtonBitmap = null;
            this.mCustomLeftButtonAction = null;
            mRedPointerManager.deleteRedPointer(3);
        } else {
            String tag = (String)getHeader().getLeftBtn1().getTag();
            String pointerTag = mRedPointView[2] != null ? (String) mRedPointView[2].getTag(ResUtil.getID(getActivity(), "markTag")) : null;
            if(tag == null && pointerTag == null) {
                return;
            }
            getHeader().getLeftBtn1().setVisibility(View.GONE);
            getHeader().getLeftBtn1().setText(null);
            getHeader().getLeftBtn1().setBackgroundDrawable(null);
            this.mCustomLeftButtonTitle = null;
            this.mCustomLeftButtonBitmap = null;
            this.mCustomLeftButtonAction = null;
            mRedPointerManager.deleteRedPointer(2);
        }
    }

    public void removeRightButton() {
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            this.mCustomRightButtonTitle2 = null;
            this.mCustomRightButtonBitmap2 = null;
            this.mCustomRightButtonAction2 = null;
            mRedPointerManager.deleteRedPointer(1);
        } else {
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn1().setText(null);
            getHeader().getRightBtn1().setBackgroundDrawable(null);
            this.mCustomRightButtonTitle = null;
            this.mCustomRightButtonBitmap = null;
            this.mCustomRightButtonAction = null;
            mRedPointerManager.deleteRedPointer(0);
        }
    }

    @Override
    public IWebviewInterface getWebView() {
        return mRealWebView;
    }

    @Override
    public Map<String, String> outputParams() {
        Map<String, String> inputParamsMap = new HashMap<String, String>();
        String urlParams = getWebView().getUrl();
        String[] params = urlParams.split("\\?");
        if (params.length > 1) {
            String[] inputParams = params[1].split("&");
            for (String value : inputParams) {
                String[] temp = value.split("=");
                if (temp.length > 1) {
                    inputParamsMap.put(temp[0], URLDecoder.decode(temp[1]));
                } else {
                    inputParamsMap.put(temp[0], "");
                }
            }
        }
        return inputParamsMap;
    }

    @Override
    public void setPageLoadingListener(OnPageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    private void setAPPStateListener() {
        HybridCore.getInstance().registerAppStateCallbacks(mAppStateCallback);
    }
    
    private String prurl(){
        if(!TextUtils.isEmpty(mUrl)){
            return mUrl;
        }else{
            if(mInputParam == null){
                return null;
            }
            String startPage = mInputParam.optString("startPage");
            String result = mRealWebView.composeUrl(startPage, mGmuConfig);
            if (result != null) {
                registerInputDisplayAdapter();
                mUrl = result;
                return mUrl;
            } else {
                return null;
            }
        }
    }

    /**
     * 判断相机权限
     */
    private boolean checkCameraPermission() {
        return HybridCore.getInstance().getContext().getPackageManager()
                .checkPermission(Manifest.permission.CAMERA,  HybridCore.getInstance().getContext().getPackageName()) ==  0;
    }

    /**
     * 相机
     * @param activity activity
     * @param uri uri
     * @param requestCode 请求码
     */
    public static void takePicture(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

}
