/*
 * Page activity that previews a local file inside a TbsReaderView, taking the filePath and
 * isPreview values from its input parameters. Until the config key fileviewer_init is set, the
 * page shows a notice text instead of the reader. The first open swaps the notice out and sets the
 * key. Loading happens once, on the first window focus: the file extension is checked with
 * preOpen, and the file opens in the reader or falls back to the system viewer. The header's right
 * button acts as a share button; its visibility comes from page config and previewParam, and
 * clicking it calls a share manager through reflection. When isPreview is true, the file is
 * deleted on destroy.
 */
package com.wellebex.filegmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FileViewerActivity extends PageBaseActivity implements TbsReaderView.ReaderCallback{

    private TbsReaderView mTbsReaderView;
    private String filepath = "";
    /**
     * Passed to the reader as tempPath for its working files.
     */
    private final String TEMPPATH = AppConfig.QII_LOCAL_PATH + "fileViewer/temp";//file temp position
    private static final String NOTICE = "首次启动预览文件模块，初始化中请稍候......";
    private TextView mNoticeDiglog = null;
    /**
     * Mirrors whether fileviewer_init was set, and decides whether the content area holds the
     * reader or the notice.
     */
    private boolean mHasInit = false;
    /**
     * Makes sure the file is loaded only on the first focus gain.
     */
    private boolean mIsFirstTime = true; //初次加载

    private boolean mIsPreview = false;//filepath是否为临时预览文件，离开后需要进行删除操作

    /**
     * These defaults come from page config in onInitPage; previewParam can then override the
     * button flag.
     */
    private boolean mShowShareButton = false; // 标记是否显示分享
    private String mShareChannel = "";

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        mTbsReaderView = new TbsReaderView(this, this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mNoticeDiglog = new TextView(this);
        mNoticeDiglog.setText(NOTICE);
        mNoticeDiglog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mNoticeDiglog.setTextColor(Color.parseColor("#000000"));
        mNoticeDiglog.setGravity(Gravity.CENTER);

        String initFileViewer = AppConfig.getConfig("fileviewer_init");
        if(TextUtils.isEmpty(initFileViewer)){
            mHasInit = false;
        }else{
            mHasInit = true;
        }

        // Only one of the two views is added here; onWindowFocusChanged adds the reader later if
        // the notice was shown.
        if(mHasInit){
            mLayout.getContent().addView(mTbsReaderView, lp);
        }else{
            mLayout.getContent().addView(mNoticeDiglog, lp);
        }
    }

    @Override
    protected void onInitPage() {
        if (mGmuConfig != null) {
            JSONObject baseConfig = mGmuConfig.getConfig();
            if(baseConfig != null){
                mShowShareButton = baseConfig.optBoolean("showShareButton");
                mShareChannel = baseConfig.optString("shareChannel");
            }
        }

        // optString gives "" when previewParam is absent, and new JSONObject("") throws
        // JSONException, so previewParamJson then stays null.
        String previewParam = getGMUInputParam().optString("previewParam");
        try {
            previewParamJson = new JSONObject(previewParam);
            //初始化是否显示分享按钮
            if (previewParamJson.has("showShareButton")) {
                // An explicit showShareButton in previewParam wins over the page config, but only
                // a Boolean counts; any other type turns the button off.
                if (previewParamJson.get("showShareButton") instanceof  Boolean) {
                    mShowShareButton = previewParamJson.optBoolean("showShareButton");
                } else {
                    mShowShareButton = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the button state each time the page resumes.
        showShareButton(mShowShareButton, mShareChannel);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mIsFirstTime) {
            mIsFirstTime = false;
            JSONObject params = getGMUInputParam();
            if (params != null) {
                filepath = params.optString("filePath");
                mIsPreview = params.optBoolean("isPreview");
            }
            try {
                File file = new File(filepath);
                // A missing file only shows a toast, and the open attempt below still runs.
                if(!file.exists()){
                    Toast.makeText(FileViewerActivity.this,"预览文件不存在!",Toast.LENGTH_SHORT).show();
                }

                // The path must contain a dot. The extension is the text after the last dot, so
                // "/x/report.final.docx" gives "docx".
                if (!TextUtils.isEmpty(filepath) && filepath.contains(".")
                        && filepath.length() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", filepath);
                    bundle.putString("tempPath", TEMPPATH);
                    String fileExt = filepath.substring(filepath.lastIndexOf(".") + 1);
                    boolean preOpenResult = mTbsReaderView.preOpen(fileExt, false);
                    //移除通知页，显示阅读视图
                    if (!mHasInit) {
                        mLayout.getContent().removeView(mNoticeDiglog);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        mLayout.getContent().addView(mTbsReaderView, lp);
                    }
                    // 设置已经初始化
                    AppConfig.setConfig("fileviewer_init","yes");
                    mHasInit = true;
                    if (preOpenResult) {
                        mTbsReaderView.openFile(bundle);
                    }else{
                        //X5无法预览的文件调用系统所拥有的办法进行预览
                        FileTool.openSystemFileRead(filepath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        // Each reader callback schedules message 2020 on the main looper 100 ms later, rather than
        // changing views inside the callback.
        if (handler==null) {
            return;
        }
        Message msg = new Message();
        msg.what = 2020;
        handler.sendMessageDelayed(msg, 100);

    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Walks the reader's first child and that child's second child. If that inner
            // FrameLayout is visible and has children, its first child is removed; any missing
            // level ends the walk.
            if (msg.what == 2020) {
                if(mTbsReaderView==null){
                    return;
                }
                if((FrameLayout)mTbsReaderView.getChildAt(0)==null){
                    return;
                }
                if(((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)==null){
                    return;
                }
                if((((FrameLayout)
                        ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)).getChildCount() > 0)
                        &&(((FrameLayout)
                        ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)).getVisibility() == View.VISIBLE)){
                    ((FrameLayout)
                            ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)).removeViewAt(0);//移除视图布局
                }

            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reader before any preview file is deleted; a failed delete is ignored.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }

        if(mIsPreview) {
            try {
                File file = new File(filepath);
                file.delete();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Stays null when previewParam is missing or cannot be parsed, and getPreviewParam then
     * returns null.
     */
    private JSONObject previewParamJson;

    /**
     * isShow sets the first visibility. If previewParam gave showShareButton, that result is
     * final. Otherwise, when the page config has shareChannel, only "system" or "all" shows the
     * button. For example, isShow true with channel "custom" ends up GONE.
     */
    public void showShareButton(boolean isShow, String channel){
        if(null == getHeader()){
            return;
        }

        getHeader().getRightBtn1().setText("分享");
        if(isShow){
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
        }else{
            getHeader().getRightBtn1().setVisibility(View.GONE);
        }

        if (previewParamJson != null && previewParamJson.has("showShareButton")) {
            return;
        }

        JSONObject baseConfig = mGmuConfig != null ? mGmuConfig.getConfig() : null;
        if (baseConfig != null && baseConfig.has("shareChannel")) {
            if("system".equals(channel) || "all".equals(channel)){
                getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            }else{
                getHeader().getRightBtn1().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRight1ButtonClicked(View v) {
        super.onRight1ButtonClicked(v);
        try {
            Object shareMgr = null;
            Class<?> shareMgrCls = null;

            // Picks the new share manager class when a "share" config loads, and the old one
            // otherwise; both are expected to offer the same reflective methods.
            if(null != GmuManager.getInstance().loadGmuConfig("share")){//新的分享结构
                String className = "com.wellebex.sharegmu.manager.ShareManager";
                shareMgrCls = Class.forName(className);
            }else{//旧的分享结构
                String className = "com.wellebex.share.manager.ShareManager";
                shareMgrCls = Class.forName(className);
            }
            Method method = shareMgrCls.getMethod("getInstance");
            shareMgr = method.invoke(null);

            // The "system" channel goes through share with channel "system", the file path as the
            // fourth argument and type "file". Other channels only set share parameters.
            // showShareDialog is called in both cases.
            if ("system".equals(mShareChannel)) {
                method = shareMgrCls.getMethod("share", String.class,
                        Context.class, String.class, String.class, String.class,
                        Bitmap.class, String.class);
                method.invoke(shareMgr, "system", getActivity(),
                        null, filepath, null, null, "file");
            } else {
                method = shareMgrCls.getMethod("setShareParams",
                        Context.class, String.class, String.class,
                        String.class, Bitmap.class, String.class);
                method.invoke(shareMgr, getActivity(), null,
                        filepath, null, null, "file");
            }
            method = shareMgrCls.getMethod("showShareDialog");
            method.invoke(shareMgr);
        }catch (ClassNotFoundException e) {
           Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对业务暴露预览参数
     * @return 预览相关参数
     */
    public JSONObject getPreviewParam(){
       return previewParamJson;
    }
}
