/*
 * Bridges web page events to the native host: it draws a thin loading bar over the web view, moves
 * video into full screen, answers file-upload requests and decides camera and microphone
 * permission requests. At construction it finds the hosting PageBaseActivity and records the
 * status bar and header visibility, which onGmuHideCustomView later restores. File uploads keep
 * the page's ValueCallback in uploadMessageAboveL. A bottom sheet or a system picker is then
 * launched, and the activity result comes back through mFileChooseResult, which must first be
 * registered on the activity. The callback is answered once with a Uri array or with null, then
 * cleared.
 */
package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.wellebex.imageacquisition.dao.ActionSheet;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.webview.IPermissionRequest;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.ValueCallback;
import com.wellebex.gmubase.webview.chromeclient.GmuWebViewChromeClientProxy;
import com.wellebex.gmubase.webview.chromeclient.IWebChromeClient;

import java.util.Arrays;
import java.util.List;

/**
 * Holds two groups of state: progress-bar and full-screen fields, set up in the constructors, and
 * the file-chooser fields declared further down, which live across the activity round trip.
 */
public class LightWebChromeClient extends GmuWebViewChromeClientProxy {

    protected IWebviewInterface webView;
    private boolean showProgressBar;
    private ProgressBar mProgressBar;
    private PageBaseActivity pageBaseActivity;
    private int progressBarColor;
    private int progressBarDrawableId;
    /**
     * Non-null only while a full-screen view is shown, so it also acts as the "already in full
     * screen" flag checked by onShowLightCustomView.
     */
    private View mVideoView;
    private ViewGroup fullScreenParentView;
    private IWebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Both hold View visibility constants captured once in the constructor; they stay 0
     * (View.VISIBLE) if no PageBaseActivity was found.
     */
    protected int statusBar;
    protected int titleBarStatus;

    public LightWebChromeClient(IWebviewInterface webviewInterface, boolean showProgressBar, int progressBarDrawableId, ViewGroup fullScreenParentView) {
        // Passes a color of 0, which initProgressBarView treats as "use the default blue".
        this(webviewInterface, showProgressBar, progressBarDrawableId, 0, fullScreenParentView);
    }

    public LightWebChromeClient(IWebviewInterface iWebviewInterface, boolean showProgressBar, int progressBarDrawableId, int progressBarColor, ViewGroup fullScreenParentView) {
        this.showProgressBar = showProgressBar;
        this.webView = iWebviewInterface;
        this.progressBarColor = progressBarColor;
        this.progressBarDrawableId = progressBarDrawableId;
        this.fullScreenParentView = fullScreenParentView;
        // 初始化加载进度条
        if (this.showProgressBar) {
            // Runs before the activity lookup because it needs only the web view's context; with
            // showProgressBar false no bar exists and onProgressChanged does nothing.
            initProgressBarView();
        }
        // 获取当前页面所在的 PageBaseActivity
        if (HybridCore.getInstance().getCurrentActivity() instanceof PageBaseActivity) {
            // Tries HybridCore's current activity first, then the page manager's current activity,
            // then the web view's own context; the first one that is a PageBaseActivity wins,
            // otherwise pageBaseActivity stays null and every bar and header change is skipped.
            pageBaseActivity = (PageBaseActivity) HybridCore.getInstance().getCurrentActivity();
        } else if (HybridCore.getInstance().getPageManager() != null && HybridCore.getInstance().getPageManager().getCurrentActivity() instanceof PageBaseActivity) {
            pageBaseActivity = (PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity();
        } else if (iWebviewInterface.getContext() instanceof PageBaseActivity) {
            pageBaseActivity = (PageBaseActivity) iWebviewInterface.getContext();
        }
        if (pageBaseActivity != null) {
            // Snapshot of the chrome state before any full-screen change, so hiding a video puts
            // back what the page had rather than forcing everything visible.
            statusBar = pageBaseActivity.getBaseLayout().getStatusbarContent().getVisibility();
            titleBarStatus = pageBaseActivity.getHeader().getVisibility();
        }
    }

    /**
     * 初始化加载进度条
     */
    private void initProgressBarView() {
        // The null check makes repeat calls harmless, for example from setShowProgressBar, so only
        // one bar is ever added to the web view.
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(webView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // A drawable id of 0 keeps the platform's horizontal progress drawable; the color
            // filter below is applied in either case.
            if (progressBarDrawableId != 0) {
                mProgressBar.setProgressDrawable(webView.getContext().getResources().getDrawable(progressBarDrawableId));
            }
            // Height is 3 dp converted to pixels and truncated to an int; on a screen with density
            // 2.0 this gives 6 px, and on 2.75 it gives 8 px.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * webView.getContext().getResources().getDisplayMetrics().density));
            // Caches the default into the field, so getProgressBarColor returns the real color
            // afterwards rather than 0.
            if (progressBarColor == 0) {
                progressBarColor = Color.parseColor("#3F8EF0");
            }
            mProgressBar.getProgressDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
            mProgressBar.setLayoutParams(layoutParams);
            webView.addView(mProgressBar);
        }
    }

    @Override
    public void onProgressChanged(IWebviewInterface iWebviewInterface, int newProgress) {
        // 如果需要显示加载进度条，则更新进度条
        if (showProgressBar && mProgressBar != null) {
            // At 100 the bar is hidden without updating its progress value; any lower value shows
            // it again, so a reload makes it reappear.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, IWebChromeClient.CustomViewCallback callback) {
        // The boolean from onShowLightCustomView is dropped here; only direct callers can see
        // whether the view was accepted.
        onShowLightCustomView(view, callback);
    }

    public boolean onShowLightCustomView(View view, IWebChromeClient.CustomViewCallback callback) {
        // 已有全屏视图时，直接通知本次回调隐藏
        if (mVideoView != null) {
            // A second request while one view is still showing is refused at once, so the new
            // callback is released and the current full-screen view stays.
            callback.onCustomViewHidden();
            return false;
        }
        mVideoView = view;
        // Forces the supplied view to fill its parent; with a null fullScreenParentView it is
        // stored but never attached.
        mVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fullScreenParentView != null) {
            fullScreenParentView.addView(mVideoView);
        }
        // Kept so onGmuHideCustomView can tell the web engine the view has gone away.
        mCustomViewCallback = callback;
        if (pageBaseActivity != null){
            // 全屏播放时进入沉浸模式，并隐藏标题栏和占位视图
            pageBaseActivity.setImmersiveMode(true);
            pageBaseActivity.getHeader().setVisibility(View.GONE);
            pageBaseActivity.getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            // GMUActivity 中同时隐藏底部栏，获取失败时忽略
            if ("GMUActivity".equals(HybridCore.getInstance().getCurrentActivity().getClass().getSimpleName())){
                try {
                    pageBaseActivity.getFooter().setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return true;
    }


    @Override
    public void onGmuHideCustomView() {
        if (mCustomViewCallback != null) {
            // The engine is notified first, then the view is detached and the field cleared, so a
            // later onShowLightCustomView is accepted again.
            mCustomViewCallback.onCustomViewHidden();
        }
        mVideoView.setVisibility(View.GONE);
        if (fullScreenParentView != null) {
            fullScreenParentView.removeView(mVideoView);
        }
        mVideoView = null;
        if (pageBaseActivity != null){
            // Immersive mode is left on if the status bar was not visible when this client was
            // built, which keeps a page that started without a status bar that way.
            if (statusBar == View.VISIBLE){
                pageBaseActivity.setImmersiveMode(false);
            }
            pageBaseActivity.getHeader().setVisibility(titleBarStatus);
            // The placeholder view takes the header's recorded visibility, not its own, so the two
            // always come back together.
            pageBaseActivity.getBaseLayout().getfillEmptyPostionView().setVisibility(titleBarStatus);

            // Mirrors the footer hiding in onShowLightCustomView, but always sets the footer
            // VISIBLE rather than restoring a recorded state.
            if ("GMUActivity".equals(HybridCore.getInstance().getCurrentActivity().getClass().getSimpleName())){
                try {
                    pageBaseActivity.getFooter().setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        // Turning the flag off does not remove an existing bar; onProgressChanged simply stops
        // updating it and it keeps its last visibility.
        this.showProgressBar = showProgressBar;
        // 初始化加载进度条
        if (this.showProgressBar) {
            initProgressBarView();
        }
    }

    public IWebviewInterface getWebView() {
        return webView;
    }

    public void setWebView(IWebviewInterface webView) {
        // Only the reference changes; a bar already created stays where it was added, and a bar
        // created later uses this view's context.
        this.webView = webView;
    }

    public int getProgressBarColor() {
        return progressBarColor;
    }

    public void setProgressBarColor(int progressBarColor) {
        // Re-tints a bar that already exists; with none yet, the value is used when
        // initProgressBarView creates it, and 0 there becomes the default blue.
        this.progressBarColor = progressBarColor;
        if (mProgressBar != null) {
            mProgressBar.getProgressDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public int getProgressBarDrawableId() {
        return progressBarDrawableId;
    }

    public void setProgressBarDrawableId(int progressBarDrawableId) {
        // Takes effect only if the bar has not been created yet, because initProgressBarView skips
        // everything once mProgressBar exists.
        this.progressBarDrawableId = progressBarDrawableId;
    }

    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ActionSheet fileChooseActionSheetDialog;
    private Uri imageUri;
    private Uri videoUri;
    /**
     * The three request codes tell mFileChooseResult which launch produced an activity result, and
     * whether to answer with imageUri, videoUri or the picked data Uri.
     */
    private static final int INTENT_REQUEST_IMAGE_CAPTURE = 10000;
    private static final int INTENT_REQUEST_FILE_SELECT = 10001;
    private static final int INTENT_REQUEST_VIDEO_CAPTURE = 10002;

    /**
     * 文件选择
     */
    @Override
    public boolean onShowFileChooser(IWebviewInterface iWebviewInterface, ValueCallback<Uri[]> filePathCallback, IWebChromeClient.FileChooserParams fileChooserParams) {
        // Stored before any UI appears, because the reply is delivered later from a dialog, a
        // permission callback or the activity result.
        uploadMessageAboveL = filePathCallback;
        String type = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the first accept type is used; below Lollipop, or with an empty array, type
            // stays empty and a plain file chooser is opened.
            if (fileChooserParams.getAcceptTypes().length > 0) {
                type = fileChooserParams.getAcceptTypes()[0];
            }
        }
        // Returning true tells the engine this client will answer filePathCallback itself.
        openFileChooseByType(type);
        return true;
    }

    /**
     * 按类型打开选择方式
     */
    private void openFileChooseByType(String type) {
        if (TextUtils.isEmpty(type)) {
            fileChoose();
        } else if (type.startsWith("video/")) {
            videoChoose();
        } else if (type.startsWith("image/")) {
            imageChoose();
        } else {
            fileChoose();
        }
    }

    /**
     * 选择视频
     */
    private void videoChoose() {
        final Activity currentActivity = HybridCore.getInstance().getCurrentActivity();
        if (currentActivity instanceof PageBaseActivity) {
            PageBaseActivity pageBaseActivity = (PageBaseActivity) currentActivity;
            // Registers the result handler on the activity; if the current activity is not a
            // PageBaseActivity, nothing is registered here to deliver the result back.
            pageBaseActivity.setIActivityEvent(mFileChooseResult);
        }
        fileChooseActionSheetDialog = new ActionSheet(currentActivity);
        ActionSheet.ActionItem recordActionItem = new ActionSheet.ActionItem("\u5f55\u50cf", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsHelper.checkPermission(currentActivity, new String[]{Manifest.permission.CAMERA}, new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle bundle) {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // A new empty MediaStore video entry is created and passed as
                        // EXTRA_OUTPUT, so the recorder writes into it; the result handler returns
                        // this Uri and never reads the returned Intent.
                        videoUri = currentActivity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                        currentActivity.startActivityForResult(intent, INTENT_REQUEST_VIDEO_CAPTURE);
                    }

                    @Override
                    public void onFailed(Bundle bundle) {
                        Toast.makeText(currentActivity, "\u7f3a\u5c11\u76f8\u673a\u6743\u9650!", Toast.LENGTH_LONG).show();
                        // Dismissing the sheet fires its dismiss listener, which gives the page a
                        // null answer.
                        fileChooseActionSheetDialog.dismiss();
                    }
                });
            }
        });
        ActionSheet.ActionItem fileActionItem = new ActionSheet.ActionItem("\u9009\u62e9\u89c6\u9891", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system document picker limited to video types, with the storage
                // permission check inside fileChoose.
                fileChoose("video/*");
            }
        });
        fileChooseActionSheetDialog.addActionItem(recordActionItem);
        fileChooseActionSheetDialog.addActionItem(fileActionItem);
        fileChooseActionSheetDialog.show();
        // Any dismissal with a pending callback answers null. After a normal result the handler
        // clears uploadMessageAboveL before dismissing, so the page is not answered twice.
        fileChooseActionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            }
        });
    }


    /**
     * 选择图片
     */
    private void imageChoose() {
        final Activity currentActivity = HybridCore.getInstance().getCurrentActivity();
        if (currentActivity instanceof PageBaseActivity) {
            PageBaseActivity pageBaseActivity = (PageBaseActivity) currentActivity;
            pageBaseActivity.setIActivityEvent(mFileChooseResult);
        }
        fileChooseActionSheetDialog = new ActionSheet(currentActivity);
        ActionSheet.ActionItem takePhotoActionItem = new ActionSheet.ActionItem("\u62cd\u7167", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsHelper.checkPermission(currentActivity, new String[]{Manifest.permission.CAMERA}, new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle bundle) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // As with video, an empty image entry is inserted first so the camera
                        // saves the photo there; this Uri, not the Intent data, becomes the
                        // result.
                        imageUri = HybridCore.getInstance().getCurrentActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        currentActivity.startActivityForResult(intent, INTENT_REQUEST_IMAGE_CAPTURE);
                    }

                    @Override
                    public void onFailed(Bundle bundle) {
                        Toast.makeText(currentActivity, "\u7f3a\u5c11\u76f8\u673a\u6743\u9650!", Toast.LENGTH_LONG).show();
                        fileChooseActionSheetDialog.dismiss();
                    }
                });
            }
        });
        ActionSheet.ActionItem chooseImageActionItem = new ActionSheet.ActionItem("\u9009\u62e9\u7167\u7247", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileChoose("image/*");
            }
        });
        fileChooseActionSheetDialog.addActionItem(takePhotoActionItem);
        fileChooseActionSheetDialog.addActionItem(chooseImageActionItem);
        fileChooseActionSheetDialog.show();
        fileChooseActionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            }
        });
    }

    /**
     * 选择所有文件
     */
    private void fileChoose() {
        fileChoose("*/*");
    }

    private void fileChoose(final String mime) {
        final Activity currentActivity = HybridCore.getInstance().getCurrentActivity();
        if (currentActivity instanceof PageBaseActivity) {
            PageBaseActivity pageBaseActivity = (PageBaseActivity) currentActivity;
            pageBaseActivity.setIActivityEvent(mFileChooseResult);
        }
        // On success the picker is started for INTENT_REQUEST_FILE_SELECT; the reply arrives in
        // mFileChooseResult.
        PermissionsHelper.checkPermission(currentActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallBack() {
            @Override
            public void onSucessed(Bundle bundle) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mime);
                currentActivity.startActivityForResult(intent, INTENT_REQUEST_FILE_SELECT);
            }

            @Override
            public void onFailed(Bundle bundle) {
                Toast.makeText(currentActivity, "\u7f3a\u5c11\u5b58\u50a8\u6743\u9650!", Toast.LENGTH_LONG).show();
                // When a sheet is showing, dismissing it sends the null answer through its dismiss
                // listener; otherwise null is sent directly, so the page is answered on both
                // paths.
                if (fileChooseActionSheetDialog != null && fileChooseActionSheetDialog.isShowing()) {
                    fileChooseActionSheetDialog.dismiss();
                } else if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
            }
        });
    }

    /**
     * Shared by all three launch paths. Each branch acts only when a callback is still pending,
     * sends one value and then clears the field, so later results for the same request code are
     * ignored.
     */
    private PageBaseActivity.IActivityEvent mFileChooseResult = new PageBaseActivity.IActivityEvent() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == INTENT_REQUEST_IMAGE_CAPTURE) {
                if (uploadMessageAboveL != null) {
                    Uri[] result = null;
                    if (resultCode == Activity.RESULT_OK) {
                        // A cancelled capture (any result other than RESULT_OK) answers null
                        // rather than the pre-inserted Uri.
                        result = new Uri[]{imageUri};
                    }
                    uploadMessageAboveL.onReceiveValue(result);
                    uploadMessageAboveL = null;
                }
            } else if (requestCode == INTENT_REQUEST_VIDEO_CAPTURE) {
                if (uploadMessageAboveL != null) {
                    Uri[] result = null;
                    if (resultCode == Activity.RESULT_OK) {
                        result = new Uri[]{videoUri};
                    }
                    uploadMessageAboveL.onReceiveValue(result);
                    uploadMessageAboveL = null;
                }
            } else if (requestCode == INTENT_REQUEST_FILE_SELECT) {
                if (uploadMessageAboveL != null) {
                    Uri[] result = null;
                    // The picked file's Uri comes from the returned Intent, so both a null Intent
                    // and a non-OK result give null.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = new Uri[]{data.getData()};
                    }
                    uploadMessageAboveL.onReceiveValue(result);
                    uploadMessageAboveL = null;
                }
            }
            // Closes a sheet still on screen after the callback was cleared, so its dismiss
            // listener finds nothing left to answer.
            if (fileChooseActionSheetDialog != null && fileChooseActionSheetDialog.isShowing()) {
                fileChooseActionSheetDialog.dismiss();
            }
        }
    };

    @Override
    public void onPermissionRequest(IPermissionRequest request) {
        String[] resources = request.getResources();
        // The Arrays.asList view is used only for contains checks on the requested resource names.
        List<String> list = Arrays.asList(resources);
        boolean permission = false;

        // 视频权限
        if (list.contains("android.webkit.resource.VIDEO_CAPTURE")) {
            // Checks only whether the app already holds CAMERA; no runtime prompt is shown from
            // here.
            permission = ActivityCompat.checkSelfPermission(HybridCore.getInstance().getCurrentActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        // 音频权限，请求中同时包含视频和音频时需两者均已授权
        if (list.contains("android.webkit.resource.AUDIO_CAPTURE")) {
            boolean audioPermission = ActivityCompat.checkSelfPermission(HybridCore.getInstance().getCurrentActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            // Example: video and audio both requested, camera granted, microphone denied gives
            // false; audio only with microphone granted gives true.
            permission = audioPermission && (!list.contains("android.webkit.resource.VIDEO_CAPTURE") || permission);
        }

        // A request naming neither resource keeps permission false and is denied; a grant always
        // passes back the full requested array.
        if (permission){
            request.grant(resources);
        }else{
            request.deny();
        }
    }
}
