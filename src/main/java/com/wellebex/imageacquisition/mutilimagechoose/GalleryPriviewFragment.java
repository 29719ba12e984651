/*
 * Shows a swipeable full-screen preview of images described by the page's input parameters. A
 * header holds a close button and a position label such as 2 / 5. initData parses the imageparams
 * object on a pool thread into image entries and action-button labels, then passes the list to a
 * Handler. The Handler builds the pager adapter and starts listening for page changes. A tap
 * either closes the page (full-screen mode) or slides the header in or out. Zoomed or changed
 * pages are reset when a page is selected or scrolling settles.
 */
package com.wellebex.imageacquisition.mutilimagechoose;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JsApiParamsCheckUtil;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageTypeBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.ViewPagerFixed;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.ItemClickListener;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.LayoutResetListener;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.TransferImage;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.TransferLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPriviewFragment extends PageBaseFragment implements ItemClickListener, LayoutResetListener {
    private ViewPagerFixed pager;
    /**
     * Replaced by the list carried in the Handler message, which is the same object initData
     * filled.
     */
    private List<ImageTypeBean> list = new ArrayList<>();
    /**
     * Action-button labels with repeats removed, passed to the adapter.
     */
    private List<String> btnList = new ArrayList<>();
    private MyPriviewPageAdapter adapter;
    /**
     * Zero-based. Starts as selectedIndex from the input and then follows onPageSelected.
     */
    private int currentposition = 0;
    /**
     * Message code that fileDownloadHandler matches to recognise the parse-finished message.
     */
    private int imageAddFinish = 1;
    private RelativeLayout headerRl;
    private ImageView closeIv;
    private TextView indexTv;
    /**
     * Taken from imageparams.isFullScreen. When true the header is hidden and a tap closes the
     * page instead of toggling the header.
     */
    private boolean isFullScreen;
    private JSONObject imageParams;
    private AnimatorSet showFuncTabAnimatorSet;
    private AnimatorSet hideFuncTabAnimatorSet;

    private JSONArray buttons = null;

    /**
     * Whether the header is currently slid out of view in non-full-screen mode; flipped on each
     * tap.
     */
    private boolean isPreviewFullScreen = false;

    @Override
    public void onVisible() {
        super.onVisible();
        // Hides the shared page header and its filler view so the preview uses the whole screen
        // under a black status bar.
        getHeader().setVisibility(View.GONE);
        ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
        this.setStausBarColor(Color.BLACK);
        this.setStausBarTextColor(-1);
    }

    @Override
    protected void onInitPage() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // initView must run before initData: initData sets the header visibility, and the Handler
        // later writes to pager and indexTv.
        View view = View.inflate(getActivity(), R.layout.hlig_gallerypriview, null);
        initView(view);
        initData();
        return view;
    }

    private void animFuncTab() {
        // isPreviewFullScreen is flipped before this call, so true means the header should slide
        // away.
        if (isPreviewFullScreen) {
            hideFuncTabAnimatorSet.start();
        } else {
            showFuncTabAnimatorSet.start();
        }
    }

    /**
     * 顶部栏显示隐藏动画
     */
    private void initHeadAnimation() {
        // Hiding moves the header from its resting place to 50dp above it, and showing reverses
        // that, each over 300 ms. headerRl must already be found, so this runs at the end of
        // initView.
        ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(headerRl, "translationY", 0.0F, -GmuUtils.dip2px(getActivity(), 50));
        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(headerRl, "translationY", -GmuUtils.dip2px(getActivity(), 50), 0.0F);

        hideFuncTabAnimatorSet = new AnimatorSet();
        hideFuncTabAnimatorSet.play(animatorAlpha1);
        hideFuncTabAnimatorSet.setDuration(300);

        showFuncTabAnimatorSet = new AnimatorSet();
        showFuncTabAnimatorSet.play(animatorAlpha2);
        showFuncTabAnimatorSet.setDuration(300);

    }

    @Override
    public void onItemViewClicked(View view, int position) {
        //如果不是全屏的才可以点击滑动隐藏
        if (isFullScreen) {
            // There is no header to toggle in full-screen mode, so a tap goes through the close
            // button's handler and leaves the page.
            closeIv.performClick();
        } else {
            isPreviewFullScreen = !isPreviewFullScreen;
            animFuncTab();
        }
    }

    @Override
    public void onReset() {
        // Handled as a close, through the same back path as the close button.
        closeIv.performClick();
    }

    private void initView(View view) {
        pager = (ViewPagerFixed) view.findViewById(R.id.gallery01);
        headerRl = (RelativeLayout) view.findViewById(R.id.gallery_preview_header_rl);
        closeIv = (ImageView) view.findViewById(R.id.gallery_preview_cancel_iv);
        indexTv = (TextView) view.findViewById(R.id.gallery_index_tv);
        // 返回按钮的点击事件响应
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked(v);
            }
        });
        initHeadAnimation();

    }

    private Handler fileDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Handler's looper thread rather than the pool thread that parsed the
            // list, so pager and adapter are set up there.
            if (msg.what == imageAddFinish) {
                list = (List<ImageTypeBean>) msg.obj;
                // The adapter is built only after the whole list is parsed. It also receives the
                // button labels and the full-screen flag.
                adapter = new MyPriviewPageAdapter(HybridCore.getInstance().getPageManager().getCurrentActivity(), list, btnList, pager, isFullScreen);
                adapter.setOnItemClickListener(GalleryPriviewFragment.this);
                adapter.setLayoutResetListener(GalleryPriviewFragment.this);
                pager.setAdapter(adapter);
                pager.setPageMargin(HybridCore.getInstance().getPageManager().getCurrentActivity().getResources().getDimensionPixelOffset(R.dimen.hlig_ui_10_dip));
                // Keeps up to three pages on each side of the current one attached.
                pager.setOffscreenPageLimit(3);

                // Set before the listener is added, so onPageSelected does not fire for the
                // starting page; updateIndex is called directly instead.
                pager.setCurrentItem(currentposition);
                pager.addOnPageChangeListener(pageChangeListener);
                updateIndex();
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Changed images are reset only once a swipe settles, not while dragging.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                controlViewState();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (adapter != null) {
                if (position >= 0) {
                    // If this page's saved scale differs from its current zoom, the view returns
                    // to that scale centred on (0, 0). The view at this position must be a
                    // SubsamplingScaleImageView for the cast to succeed.
                    if (adapter.findViewFromPosition(position) != null && adapter.findViewScaleFromPosition(position) != null && adapter.findViewScaleFromPosition(position).floatValue() != ((SubsamplingScaleImageView) adapter.findViewFromPosition(position)).getScale()) {
                        // 当前显示的图片缩放过，重置view的大小以及位置
                        PointF pointF = new PointF(0, 0);
                        ((SubsamplingScaleImageView) adapter.findViewFromPosition(position)).setScaleAndCenter(adapter.findViewScaleFromPosition(position), pointF);
                    }
                }
                // The index and label change only while an adapter exists.
                currentposition = position;
                updateIndex();
            }
        }
    };

    private void updateIndex() {
        // currentposition is zero-based, so position 2 in a list of 5 shows 3 / 5.
        String indexStr = (currentposition + 1) + " / " + list.size();
        indexTv.setText(indexStr);
    }

    private void initData() {
        // 进入预览页面时获得的参数
        imageParams = mInputParam.optJSONObject("imageparams");
        isFullScreen = JsApiParamsCheckUtil.getBooleanParamWithDefault(
                imageParams, "isFullScreen", false);
        headerRl.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        // Parsing runs on a pool thread, and its results reach the pager only through
        // fileDownloadHandler.
        new HSThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // With null parameters nothing is parsed and no message is sent, so the pager
                // never gets an adapter.
                if (imageParams != null) {

                    String title = imageParams.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        getHeader().setTitle(title);
                    }

                    // optInt falls back to 0 when selectedIndex is absent or not a number.
                    currentposition = imageParams.optInt("selectedIndex");
                    // 判断是否存在buttons
                    try {
                        // Buttons are read only when the array exists and is non-empty.
                        if (imageParams.has("buttons") && imageParams.getJSONArray("buttons").length() > 0) {
                            buttons = imageParams.getJSONArray("buttons");

                            // 操作按钮列表
                            if (buttons != null) {
                                for (int i = 0; i < buttons.length(); i++) {
                                    // Labels are stored as strings and repeats are dropped, e.g.
                                    // [A, B, A] gives [A, B].
                                    if (!btnList.contains(buttons.get(i).toString())) {
                                        btnList.add(buttons.get(i).toString());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        ImageTypeBean type;
                        // getJSONArray throws when images is missing. The catch below then skips
                        // the message, leaving the pager empty.
                        JSONArray images = imageParams.getJSONArray("images");
                        String imagePath;
                        if (images != null) {
                            for (int i = 0; i < images.length(); i++) {
                                imagePath = images.get(i).toString();   //获取图片路径
                                // Empty entries are skipped, so list positions can differ from
                                // input indices, and currentposition indexes the filtered list.
                                if (!TextUtils.isEmpty(imagePath)) {
                                    type = new ImageTypeBean();
                                    if (imagePath.startsWith("LightResource")) {
                                        // 轻应用图片
                                        type.setUrl(GmuUtils.getLightResourceFilePath(imagePath));
                                        list.add(type);
                                    } else if (imagePath.endsWith(".gif")) {
                                        // GIF图
                                        type.setUrl(imagePath);
                                        list.add(type);
                                    } else if (imagePath.startsWith("base64://")) {
                                        // bas64字符串转bitmap
                                        type.setUrl(ImageUtils.base64ToBitmap(imagePath.replace("base64://", "")));
                                        list.add(type);
                                    } else {
                                        // 其他图片
                                        type.setUrl(imagePath);
                                        list.add(type);
                                    }
                                }
                            }
                            // Message.obtain reuses a pooled message. The list object itself is
                            // handed to the Handler.
                            Message msg = Message.obtain();
                            msg.what = imageAddFinish;
                            msg.obj = list;
                            fileDownloadHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void controlViewState() {
        // Called only from the page listener, which is attached after the adapter is set, so
        // adapter is non-null here.
        SparseArray<TransferLayout> views = adapter.getCacheItems();
        for (int index = 0; index < views.size(); index++) {
            // Each cached layout's first child is checked, and only TransferImage children that
            // report a change are reset.
            View itemView = views.get(views.keyAt(index)).getChildAt(0);
            if (itemView instanceof TransferImage) {
                TransferImage transferImage = (TransferImage) itemView;
                // 图片被改变过则重置
                if (!transferImage.isPhotoNotChanged()) {
                    transferImage.reset();
                }
            }
        }
    }
}
