/*
 * Fills a ViewPager with full-screen image previews, one TransferLayout per page, from a list of
 * ImageTypeBean whose getUrl() value is either a Bitmap or a source handed to the image loader
 * adapter. instantiateItem reuses or builds the page layout, applies gesture settings, then shows
 * a Bitmap directly or calls bindLayoutView, which starts a load, drives a CircleProgressView
 * through ProgressInterceptor and, once a File arrives, puts it into an animation view or a static
 * view. On tablets (BaseTool.isPad) a SubsamplingScaleImageView is used, and its view and initial
 * scale are recorded per position in two maps that destroyItem clears. Long presses open an
 * ActionSheet with share and save items when btnList asks for them; these act on a copy named
 * pic<position>.jpg.
 */
package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.animationimage.apng.decode.ApngParser;
import com.wellebex.animationimage.webp.decode.WebpParser;
import com.wellebex.glide.hsadapter.ProgressInterceptor;
import com.wellebex.glide.hsadapter.ProgressListener;
import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.bean.imageAdapter.ScaleStrategy;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.imageacquisition.ImageSaveManager;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.dao.ActionSheet;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageTypeBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.CircleProgressView;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageSource;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageViewState;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.ItemClickListener;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.LayoutResetListener;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.TransferConfig;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.TransferImage;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.TransferLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyPriviewPageAdapter extends PagerAdapter implements TransferLayout.OnLayoutResetListener {

    /**
     * Replaced by the constructor argument; each item's getUrl() value decides which branch of
     * instantiateItem fills the page.
     */
    private List<ImageTypeBean> list = new ArrayList<>();
    private Activity activity;
    private Context context;
    /**
     * Captured once in the constructor and returned by getCount, so the page count does not follow
     * later changes to list.
     */
    private int size;
    /**
     * Page layouts keyed by position: instantiateItem reuses an entry, destroyItem removes it and
     * getImageItem reads its first child.
     */
    private SparseArray<TransferLayout> containLayoutArray;
    private ItemClickListener itemClickListener;
    private ActionSheet mActionSheet;
    /**
     * True only when btnList holds "share" or "save"; it gates the action sheet and the writing of
     * the pic<position>.jpg copies.
     */
    private Boolean showBtns = false;
    private List<String> btnList = new ArrayList<>();
    /**
     * Path of the copy for the last long-pressed page, set by imageLongClick and read by
     * mOnClickListener for save or share.
     */
    private String url;
    /**
     * Screen size in pixels, read once in the constructor; screenw scales Bitmaps and screenh
     * scales files on tablets.
     */
    private int screenw, screenh;
    private LayoutResetListener layoutResetListener;
    /**
     * Passed to enableDragClose, so drag-to-close is on only when this is true.
     */
    private boolean screenMode;
    private ViewPager mViewPager;
    public static Handler handler;

    /**
     * Tablet static-image views by position, filled by loadImageForPad and removed in destroyItem.
     */
    private HashMap<Integer, View> mImageViews = new LinkedHashMap<>();
    /**
     * Holds screenh divided by the image's decoded height, e.g. 2400 / 1200 = 2.0.
     */
    private HashMap<Integer, Float> mImageViewsScale = new LinkedHashMap<>();//图片伸缩系数

    public void setImageForPosition(View view, int position) {
        mImageViews.put(position, view);
    }

    public void setImageScaleForPosition(Float scale, int position) {
        mImageViewsScale.put(position, scale);
    }

    public void removeImageForPosition(int position) {
        mImageViews.remove(position);
    }

    public void removeImageScaleForPosition(int position) {
        mImageViewsScale.remove(position);
    }

    /**
     * Returns null when nothing is recorded for the position, as for phone pages or tablet
     * animated images.
     */
    public View findViewFromPosition(int position) {
        return mImageViews.get(position);
    }

    /**
     * The result is a boxed Float that is null when absent, so unboxing it unchecked throws
     * NullPointerException.
     */
    public Float findViewScaleFromPosition(int position) {
        return mImageViewsScale.get(position);
    }

    /**
     * Delegates with screenMode false, so drag-to-close stays off.
     */
    public MyPriviewPageAdapter(Activity activity, List<ImageTypeBean> imageTypeList,
                                List<String> btnList, ViewPager mViewPager) {
        this(activity, imageTypeList, btnList, mViewPager, false);
    }

    public MyPriviewPageAdapter(Activity activity, List<ImageTypeBean> imageTypeList, List<String> btnList, ViewPager mViewPager,
                                boolean screenMode) {
        // A null image list gives zero pages.
        this.size = imageTypeList == null ? 0 : imageTypeList.size();
        this.activity = activity;
        this.context = activity;
        this.list = imageTypeList;
        containLayoutArray = new SparseArray<>();
        this.mViewPager = mViewPager;
        this.screenMode = screenMode;
        // Screen size is read here only; a later rotation does not update screenw or screenh.
        WindowManager wm = this.activity.getWindowManager();
        screenw = wm.getDefaultDisplay().getWidth();
        screenh = wm.getDefaultDisplay().getHeight();
        this.btnList = btnList;
        // Stops at the first "share" or "save" entry; no other entry turns the buttons on.
        for (int i = 0; i < btnList.size(); i++) {
            if ("share".equals(btnList.get(i)) || "save".equals(btnList.get(i))) {
                showBtns = true;
                break;
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the cached layout and both per-position records means a later instantiateItem
        // at this position builds a fresh layout.
        container.removeView((View) object);
        containLayoutArray.remove(position);
        if (null != mImageViewsScale && mImageViewsScale.containsKey(position)) {
            removeImageScaleForPosition(position);
        }
        if (null != mImageViews && mImageViews.containsKey(position)) {
            removeImageForPosition(position);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // A Bitmap value is shown directly; any other non-null value goes through bindLayoutView;
        // a null value produces no page.
        final Object curObj = list.get(position).getUrl();
        if (list == null || curObj == null) {
            return null;
        }

        TransferLayout transferLayout = containLayoutArray.get(position);
        // A cached layout only exists if this position was instantiated and not yet destroyed.
        if (transferLayout == null) {
            transferLayout = getTransferLayout(container, mViewPager, this);
            containLayoutArray.append(position, transferLayout);

        }

        // Zoom limits 0.5x to 2x are applied on every call, including to a reused layout.
        TransferConfig config = TransferConfig.build()
                .enableGesture(true)
                .setMaxScale(2.0f).setMinScale(0.5f)
                .enableDragClose(screenMode).create();

        transferLayout.apply(config);
        transferLayout.setOnLayoutResetListener(this);

        if (curObj instanceof Bitmap) {

            //item view;
            View transferImage;
            // On tablets the bitmap is scaled to fill the screen width: a 1080-pixel screen and a
            // 540-pixel-wide bitmap give scale 2.0, centred at (0, 0).
            if (BaseTool.isPad(activity)) {
                transferImage = getSubsamplingScaleImageView(container, position);
                if (Build.VERSION.SDK_INT >= 11) {
                    transferImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                ((SubsamplingScaleImageView) transferImage).setImage(ImageSource.bitmap((Bitmap) curObj));
                PointF centerPoint = new PointF(0, 0);
                ((SubsamplingScaleImageView) transferImage).setScaleAndCenter((float) screenw / ((Bitmap) curObj).getWidth(), centerPoint);
            } else {
                // On phones the loader adapter renders the bitmap with resource type BITMAP into a
                // TransferImage.
                HsImageStrategy strategy = new HsImageStrategy();
                strategy.setResourceType(HsImageResourceType.BITMAP);
                transferImage = getTransferImage(container, position);
                (ImageAdapterManager.getInstance().getIHsImgLoaderAdapter()).setImage(context, curObj, (ImageView) transferImage, strategy);
            }
            //bind to layout cache
            transferLayout.bindViewToLayout(transferImage);
            // Writes the bitmap as pic<position>.jpg, the name imageLongClick later builds its
            // path from.
            if (showBtns) {
                ImageUtils.saveBitMapToFile(activity, "pic" + position + ".jpg", (Bitmap) curObj, true);
            }
        }else{
            bindLayoutView(container, curObj, position, transferLayout);

        }


        //add layout cache view to container
        container.addView(transferLayout);
        return transferLayout;
    }

    /**
     * Stacks the main image, an animation ImageView and a progress ring in the layout, and starts
     * a load whose result arrives as a File in onResourceReady.
     */
    private void bindLayoutView(final ViewGroup container, final Object curObj, final int position, TransferLayout transferLayout) {
        //item view
        View transferImage;
        if (BaseTool.isPad(container.getContext())) {
            transferImage = getSubsamplingScaleImageView(container, position);
        } else {
            transferImage = getTransferImage(container, position);
        }
        final ImageView animImageView = getWebpAndApngView(container, position);
        final CircleProgressView circleProgressView = getCircleProgressView(container, position);
        HsImageStrategy strategy = new HsImageStrategy();
        strategy.setDiskCacheStrategy(DiskCacheStrategy.RESOURCE);//原图
        // The same strategy, with its image listener, is later reused to show static images on
        // phones.
        strategy.setTargetType(4);
        strategy.setScaleStrategy(ScaleStrategy.FIT_CENTER);
        if (curObj instanceof String) {
            // Only String sources get a progress listener, registered under that string; it moves
            // the ring and unregisters itself at 100.
            ProgressInterceptor.addListener((String) curObj, new ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    circleProgressView.setProgress(progress);
                    if (progress >= 100) {
                        strategy.setProgressListener(null);
                        ProgressInterceptor.removeListener((String) curObj);
                    }
                }
            });
        }
        strategy.setImageListener(new HsImageListener() {

            @Override
            public void onLoadFailed(Object resource, Object imgUrl, ImageView imageView, Map params) {
                super.onLoadFailed(resource, imgUrl, imageView, params);
                // Unregisters the progress listener on failure; the ring is left visible.
                if (curObj instanceof String) {
                    ProgressInterceptor.removeListener((String) curObj);
                }
            }

            @Override
            public void onLoadStarted(Object imgUrl, ImageView imageView, Map params) {
                super.onLoadStarted(imgUrl, imageView, params);
            }

            @Override
            public void onResourceReady(Object resource, Object imgUrl, ImageView imageView, Map params) {

                super.onResourceReady(resource, imgUrl, imageView, params);
                // Only a File result is handled; anything else returns here, leaving the ring
                // shown and the progress listener registered.
                File file=null;
                if(resource instanceof File){
                    file=(File)resource;
                }
                if (file == null) {
                    return;
                }
                if (circleProgressView != null) {
                    changeVisibility(circleProgressView, View.INVISIBLE);
                }
                try {
                    // Copies the downloaded file to filesDir/pic/pic<position>.jpg, the exact path
                    // imageLongClick builds for share and save.
                    if (showBtns) {
                        ImageUtils.copyFile(file.getCanonicalPath(), HybridCore.getInstance().getContext().getFilesDir().getCanonicalPath() + "/pic/pic" + position + ".jpg");
                    }
                    if (BaseTool.isPad(activity)) {
                        loadImageForPad(file, animImageView, transferImage, position);
                    } else {
                        // On phones the animation view is hidden; APNG and animated WebP load
                        // without the strategy, other files with it, into the main view.
                        changeVisibility(animImageView, View.GONE);
                        if (ApngParser.isApng(file.getCanonicalPath()) || WebpParser.isAwebp(file.getCanonicalPath())) {
                            (ImageAdapterManager.getInstance().getIHsImgLoaderAdapter()).setImage(activity, file.getCanonicalPath(), (ImageView) transferImage);
                        } else {
                            (ImageAdapterManager.getInstance().getIHsImgLoaderAdapter()).setImage(activity, file.getCanonicalPath(), (ImageView) transferImage, strategy);
                        }
                    }
                } catch (IOException e) {
                    // An IOException from getCanonicalPath or the copy is only logged; the
                    // progress listener is still removed below.
                    e.printStackTrace();
                }
                if (curObj instanceof String) {
                    ProgressInterceptor.removeListener((String) curObj);
                }
            }
        });

        (ImageAdapterManager.getInstance().getIHsImgLoaderAdapter()).setImageIntoTarget(activity, curObj,null, strategy);

        //up cache view to layout
        transferLayout.bindViewToLayout(transferImage);

        transferLayout.bindViewToLayout(animImageView);

        transferLayout.bindViewToLayout(circleProgressView);
    }

    private void changeVisibility(View v, int visibility) {
        // Null-safe, and skips setVisibility when the value is already set.
        if (v != null && v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    private TransferLayout getTransferLayout(ViewGroup parent, ViewPager viewPager, PagerAdapter adapter) {
        Context context = parent.getContext();
        TransferLayout transferLayout = new TransferLayout(context, viewPager, adapter);
        // -1 is MATCH_PARENT for both width and height.
        transferLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        return transferLayout;
    }

    /**
     * Phone main view; click and long press report this page's position, and long press asks for a
     * ".jpg" copy path.
     */
    private TransferImage getTransferImage(ViewGroup parent, final int position) {
        Context context = parent.getContext();
        TransferImage image = new TransferImage(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imageLongClick(position, "jpg");
                return false;
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick(v, position);
            }
        });
        return image;
    }

    public void imageClick(View v, int position) {
        // Does nothing when no listener has been set.
        if (itemClickListener != null) {
            itemClickListener.onItemViewClicked(v, position);
        }
    }

    public void imageLongClick(int position, String webpOrGif) {
        // If getCanonicalPath throws, url keeps its previous value.
        try {
            url = HybridCore.getInstance().getContext().getFilesDir().getCanonicalPath() + "/pic/pic" + position + "." + webpOrGif;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (btnList != null && btnList.size() > 0 && showBtns) {
            // A new sheet is built on every long press; each matching btnList entry adds an item,
            // so repeated entries add repeated items.
            mActionSheet = new ActionSheet(activity);
            if (mActionSheet != null) {
                for (int i = 0; i < btnList.size(); i++) {
                    if ("share".equals(btnList.get(i))) {
                        mActionSheet.addActionItem(new ActionSheet.ActionItem("分享", R.id.hlig_share_image, mOnClickListener));
                    }
                    if ("save".equals(btnList.get(i))) {
                        mActionSheet.addActionItem(new ActionSheet.ActionItem("保存", R.id.hlig_save_image, mOnClickListener));
                    }
                }
                // The sheet is shown only while the activity is not finishing.
                if (activity != null && !activity.isFinishing()) {
                    mActionSheet.show();
                }
            }
        }
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the sheet first, then acts on the tapped item's id.
            if (mActionSheet != null) {
                mActionSheet.dismiss();
            }
            final int id = v.getId();
            if (id == R.id.hlig_save_image) {

                // Uses the current activity from HybridCore's page manager, not the adapter's
                // activity.
                Activity cActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                int permission = 0;
                // Runtime permission checks apply only above API 22; below that permission stays
                // 0, which equals PERMISSION_GRANTED, so the image is saved directly.
                if (currentapiVersion > 22) {
                    permission = cActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // Requests both read and write storage; success saves url to the gallery,
                    // failure shows a toast.
                    PermissionsHelper.checkPermission(cActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                        @Override
                        public void onSucessed(Bundle bundle) {
                            Activity cActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                            ImageSaveManager.saveImageToGallery(cActivity, url, null);
                        }

                        @Override
                        public void onFailed(Bundle bundle) {
                            Activity cActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                            Toast.makeText(cActivity, "保存至相册失败!", Toast.LENGTH_SHORT).show();
                        }

                    });
                } else {
                    ImageSaveManager.saveImageToGallery(HybridCore.getInstance().getPageManager().getCurrentActivity(), url,
                        null);
                }
            } else if (id == R.id.hlig_share_image) {
                // Shares the copy at url using the adapter's own activity.
                ImageUtils.shareImage(activity, url);
            }
        }
    };

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Tablet main view: centred, zoomable to 20x, with the same click and long-press handling as
     * the phone view.
     */
    private SubsamplingScaleImageView getSubsamplingScaleImageView(ViewGroup parent, final int position) {
        Context context = parent.getContext();
        SubsamplingScaleImageView image = new SubsamplingScaleImageView(context);
        image.setBackgroundColor(Color.parseColor("#000000"));
        image.setMaxScale(20);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;
        image.setLayoutParams(params);
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imageLongClick(position, "jpg");
                return false;
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick(v, position);
            }
        });
        return image;
    }

    /**
     * Progress ring filling the page; it forwards taps and long presses like the image views,
     * since it lies on top until hidden.
     */
    private CircleProgressView getCircleProgressView(ViewGroup parent, final int position) {
        Context context = parent.getContext();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;

        CircleProgressView progressView = new CircleProgressView(context);
        progressView.setInnerPadding(2);
        progressView.setOuterColor(Color.parseColor("#F8F2F0"));//白色
        progressView.setOuterSize(1);
        progressView.setProgressStyle(2);
        progressView.setLayoutParams(params);

        progressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imageLongClick(position, "jpg");
                return false;
            }
        });
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick(v, position);
            }
        });

        return progressView;
    }

    /**
     * Holds APNG, animated WebP and GIF results on tablets; on phones it is hidden once the file
     * arrives.
     */
    private ImageView getWebpAndApngView(ViewGroup parent, final int position) {
        Context context = parent.getContext();
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.parseColor("#000000"));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imageLongClick(position, "jpg");
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick(v, position);
            }
        });

        return imageView;
    }

    /**
     * Returns the live cache, so changes made by the caller affect this adapter.
     */
    public SparseArray<TransferLayout> getCacheItems() {
        return containLayoutArray;
    }

    /**
     * <p>
     * 获取可见的imageView,用户子定义转场效果或者共享动画
     * </p>
     *
     * @param position 当前item索引
     * @return View 可能返回空
     */
    public View getImageItem(int position) {
        // Checks only child 0, returning it if it is a TransferImage or SubsamplingScaleImageView,
        // otherwise null.
        FrameLayout frameLayout = containLayoutArray.get(position);
        if (frameLayout != null) {
            return frameLayout.getChildAt(0) instanceof TransferImage ? (TransferImage) frameLayout.getChildAt(0)
                    : frameLayout.getChildAt(0) instanceof SubsamplingScaleImageView ? (SubsamplingScaleImageView) frameLayout.getChildAt(0)
                    : null;
        } else {
            return null;
        }

    }

    public void setLayoutResetListener(LayoutResetListener layoutResetListener) {
        this.layoutResetListener = layoutResetListener;
    }

    @Override
    public void onReset() {
        if (null != layoutResetListener) {
            layoutResetListener.onReset();
        }
    }

    /**
     * Animated formats and GIF go to animView with the main view hidden; static files go to the
     * SubsamplingScaleImageView with an initial scale that fits the screen height.
     */
    private void loadImageForPad(File file, ImageView animView, View imageView, int position) throws IOException {
        if (ApngParser.isApng(file.getCanonicalPath()) || WebpParser.isAwebp(file.getCanonicalPath())) {
            (ImageAdapterManager.getInstance().getIHsImgLoaderAdapter()).setImage(activity, file.getCanonicalPath(), animView);
            changeVisibility(imageView, View.GONE);
        } else if (ImageUtils.isGif(file.getCanonicalPath())) {
            (ImageAdapterManager.getInstance().getIHsImgLoaderAdapter()).setImage(activity, file.getCanonicalPath(), animView);
            changeVisibility(imageView, View.GONE);
        } else {
            changeVisibility(animView, View.GONE);
            BitmapFactory.Options dimensionOptions = new BitmapFactory.Options();
            // Reads only the image dimensions into outHeight, without allocating pixels.
            dimensionOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getCanonicalPath(), dimensionOptions);
            ImageSource imageDisplayLrg = ImageSource.uri(file.getCanonicalPath());
            PointF centerPoint = new PointF(0, 0);
            ((SubsamplingScaleImageView) imageView).setImage(imageDisplayLrg, new ImageViewState((float) screenh / dimensionOptions.outHeight, centerPoint, 0));
            setImageScaleForPosition((float) screenh / dimensionOptions.outHeight, position);
            setImageForPosition(imageView, position);
        }
    }
}
