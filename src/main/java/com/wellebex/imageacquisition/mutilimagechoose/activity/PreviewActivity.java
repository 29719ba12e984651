/*
 * Shows a full-screen, swipeable preview of images next to a horizontal strip of thumbnails for
 * the shared selection list Bimp.tempSelectBitmap, and lets the user toggle selection, crop a
 * single image and confirm. In group mode the pager shows copies of the current selection, and
 * unchecking only marks items in thumbDeleteItemList; those marks are applied to Bimp when the
 * user confirms or goes back. In folder mode the pager shows copies of a folder's images, and
 * checking or unchecking changes Bimp at once. onCreate must run initView before initData, because
 * initData writes to the bound views. initData creates both adapters before it moves the pager, so
 * page-change callbacks find them ready.
 */
package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.animationimage.apng.decode.ApngParser;
import com.wellebex.animationimage.webp.decode.WebpParser;
import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.LocalImageHelper;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageSource;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageViewState;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreviewActivity extends Activity {

    /**
     * Payload strings passed to notifyItemChanged so that ThumbAdapter only refreshes the
     * highlight of the thumbnail matching the current page, not its whole item.
     */
    private static final String NOTIFY_PAYLOADS_SELECT = "select";
    /**
     * Payload that only refreshes the mask shown over thumbnails marked for removal in group mode.
     */
    private static final String NOTIFY_PAYLOADS_CHECK = "check";

    private RelativeLayout headerRl;
    private ImageView closeIv;
    private Button confirmBt;

    private ViewPager previewVp;
    private MyPagerAdapter pagerAdapter;

    private RecyclerView thumbRv;
    private ThumbAdapter thumbAdapter;
    private LinearLayout linearLayout;
    private CheckBox originCb;
    private TextView editTv;

    /**
     * 选中按钮
     */
    private TextView checkTv;

    /**
     * Bottom bar holding the thumbnail strip and the check, edit and original controls; it slides
     * down with the header when the preview goes full screen.
     */
    private LinearLayout bottomLl;
    /**
     * Built once in initData; animFuncTab picks one of these two sets from isPreviewFullScreen.
     */
    private AnimatorSet showFuncTabAnimatorSet;
    private AnimatorSet hideFuncTabAnimatorSet;

    /**
     * 当前Vp位置
     */
    private int previewCurrentItemIndex;
    /**
     * 预览的数据集合
     */
    private ArrayList<ImageBean> previewDataList;

    /**
     * 选中的文件夹名称
     */
    private String selectFolderName;

    /**
     * 是否要显示全部已选中的图片，用于预览选中图片
     */
    private boolean isOnlyPreviewGroup = true;

    /**
     * 最大可选数量
     */
    private int maxSelectCount;

    /**
     * 当前预览的图片是否已被选中
     */
    private boolean isCurrentItemSelected = false;

    /**
     * 预览界面图片是否已全屏显示
     */
    private boolean isPreviewFullScreen = false;

    /**
     * Read at the end of initData and used later in the pager's load callback to compute the
     * initial zoom of still images.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 当前已选中的图片所在下标
     */
    private int thumbSelectItemIndex = -1;

    /**
     * 已删除的缩略图集合
     */
    private ArrayList<ImageBean> thumbDeleteItemList;

    /**
     * 裁剪图片的宽度
     */
    private int mMaxWidth = 1080;

    /**
     * 裁剪图片的高度
     */
    private int mMaxHeight = 1920;

    /**
     * 裁剪图片的宽度比
     */
    private int mAspectX;
    /**
     * 裁剪图片的高度比
     */
    private int mAspectY;

    /**
     * 裁剪的状态
     */
    private boolean isCropPhoto = false;

    /**
     * Requested output sizes; the original checkbox is shown only when it contains both "original"
     * and "compressed", and confirm maps its contents to the listener call.
     */
    private ArrayList<String> sizeTypeList;

    /**
     * 原图选中状态
     */
    private boolean originalChecked = false;

    /**
     * Target file of the last crop request; onActivityResult may replace it on newer SDKs, and
     * onBackPressed reports its path.
     */
    private File imageCropFile = null;
    /**
     * Set only after a crop returns RESULT_OK with data; onBackPressed then adds cropImagePath to
     * the result when maxSelectCount is 1.
     */
    private boolean cropFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlig_preview_activity);

        initView();
        initEvent();
        initData();
    }

    /**
     * 绑定View
     */
    private void initView() {
        headerRl = findViewById(R.id.album_preview_header_rl);
        closeIv = findViewById(R.id.album_preview_cancel_iv);
        confirmBt = findViewById(R.id.album_preview_confirm_bt);
        previewVp = findViewById(R.id.album_preview_vp);
        thumbRv = findViewById(R.id.album_preview_thumb_rv);
        originCb = findViewById(R.id.album_preview_origin_cb);
        checkTv = findViewById(R.id.album_preview_check_tv);
        editTv = findViewById(R.id.album_preview_edit);
        bottomLl = findViewById(R.id.album_preview_bottom_ll);
        linearLayout = findViewById(R.id.album_preview_origin_cb_ll);

        previewVp.setOffscreenPageLimit(3);
    }

    /**
     * Reads the intent extras, builds the preview list and adapters, prepares the bar animations
     * and syncs every control to the starting page. The currentItemIndex extra must be a valid
     * index into the preview list, or the get calls below throw.
     */
    private void initData() {
        isOnlyPreviewGroup = getIntent().getBooleanExtra("onlyPreviewGroup", true);
        selectFolderName = getIntent().getStringExtra("selectFolderName");
        previewCurrentItemIndex = getIntent().getIntExtra("currentItemIndex", 0);
        maxSelectCount = getIntent().getIntExtra("maxSelectCount", 9);
        mAspectX = getIntent().getIntExtra("mAspectX", 0);
        mAspectY = getIntent().getIntExtra("mAspectY", 0);
        isCropPhoto = getIntent().getBooleanExtra("isCropPhoto", false);
        sizeTypeList = getIntent().getStringArrayListExtra("sizeTypeList");
        originalChecked = getIntent().getBooleanExtra("originalChecked", false);
        // Both sizes must be allowed for the user to choose; with one or none, confirm decides the
        // size without the checkbox.
        if (sizeTypeList != null && sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
            linearLayout.setVisibility(View.VISIBLE);
            originCb.setVisibility(View.VISIBLE);
            originCb.setChecked(originalChecked);
        } else {
            linearLayout.setVisibility(View.GONE);
            originCb.setVisibility(View.GONE);
        }

        // Both modes preview deep copies, so crop edits to the preview entries do not reach Bimp's
        // entries; onActivityResult updates those separately. Finding a copy in Bimp with indexOf
        // or contains then relies on ImageBean.equals matching a copy to its source.
        // thumbDeleteItemList stays null in folder mode, which is why several checks test it for
        // null.
        if (isOnlyPreviewGroup) {
            previewDataList = deepCopyImageBeanList(Bimp.getTempSelectBitmap());
            thumbDeleteItemList = new ArrayList<>();
        } else {
            previewDataList = deepCopyImageBeanList(LocalImageHelper.getInstance().getFolder(selectFolderName));
        }

        pagerAdapter = new MyPagerAdapter();
        previewVp.setAdapter(pagerAdapter);

        thumbAdapter = new ThumbAdapter();

        // Position of the current image in the selection list, or -1 when it is not selected; the
        // check button state is derived from it.
        thumbSelectItemIndex = Bimp.tempSelectBitmap.indexOf(previewDataList.get(previewCurrentItemIndex));
        isCurrentItemSelected = thumbSelectItemIndex >= 0;
        thumbRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbRv.setAdapter(thumbAdapter);
        if (thumbSelectItemIndex >= 0) {
            thumbRv.scrollToPosition(thumbSelectItemIndex);
        }

        // Hiding moves the header up by 50dp and the bottom bar down by 146dp over 300ms; the show
        // set below plays the same moves in reverse.
        ObjectAnimator hideHeaderAnimator = ObjectAnimator.ofFloat(headerRl, "translationY", 0, -GmuUtils.dip2px(this, 50));
        ObjectAnimator hideBottomAnimator = ObjectAnimator.ofFloat(bottomLl, "translationY", 0, GmuUtils.dip2px(this, 146));
        hideFuncTabAnimatorSet = new AnimatorSet();
        hideFuncTabAnimatorSet.play(hideHeaderAnimator).with(hideBottomAnimator);
        hideFuncTabAnimatorSet.setDuration(300);

        ObjectAnimator showHeaderAnimator = ObjectAnimator.ofFloat(headerRl, "translationY", -GmuUtils.dip2px(this, 50), 0);
        ObjectAnimator showBottomAnimator = ObjectAnimator.ofFloat(bottomLl, "translationY", GmuUtils.dip2px(this, 146), 0);
        showFuncTabAnimatorSet = new AnimatorSet();
        showFuncTabAnimatorSet.play(showHeaderAnimator).with(showBottomAnimator);
        showFuncTabAnimatorSet.setDuration(300);

        // May fire onPageSelected, which relies on thumbAdapter already being set above.
        previewVp.setCurrentItem(previewCurrentItemIndex);
        setCheckTvStatus();
        refreshConfirmBt();
        refreshEditTV(previewDataList.get(previewCurrentItemIndex));

        WindowManager windowManager = getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Listeners here read fields that initData fills, so they only behave correctly once initData
     * has run, which happens before any user input.
     */
    private void initEvent() {
        // Empty listeners make both bars clickable, so taps on them are consumed by the bars.
        headerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bottomLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On each page change the thumbnail highlight, the check icon and the edit button follow
        // the newly shown image.
        previewVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                previewCurrentItemIndex = position;
                notifyThumbSelectChange();
                setCheckTvStatus();
                refreshEditTV(previewDataList.get(previewCurrentItemIndex));
            }
        });

        // Toggles selection of the current image. In group mode, unchecking adds the Bimp entry to
        // thumbDeleteItemList and rechecking takes it out, with only the mask being redrawn. In
        // folder mode, unchecking removes the entry from Bimp and the strip at once, and checking
        // appends the previewed copy. For example, with maxSelectCount 9 and nine images already
        // chosen, checking a tenth only shows the toast.
        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentItemSelected) {
                    if (isOnlyPreviewGroup) {
                        thumbDeleteItemList.add(Bimp.tempSelectBitmap.get(thumbSelectItemIndex));
                        thumbAdapter.notifyItemChanged(thumbSelectItemIndex, NOTIFY_PAYLOADS_CHECK);
                    } else {
                        Bimp.remove(thumbSelectItemIndex);
                        thumbAdapter.notifyItemRemoved(thumbSelectItemIndex);
                        // The strip is hidden when nothing is left to show, and shown again when
                        // an item is added.
                        if (Bimp.tempSelectBitmap.isEmpty()) {
                            thumbRv.setVisibility(View.GONE);
                        }
                    }
                    isCurrentItemSelected = false;
                } else {
                    if (isOnlyPreviewGroup) {
                        thumbDeleteItemList.remove(Bimp.tempSelectBitmap.get(thumbSelectItemIndex));
                        thumbAdapter.notifyItemChanged(thumbSelectItemIndex, NOTIFY_PAYLOADS_CHECK);
                        isCurrentItemSelected = true;
                    } else {
                        if (Bimp.tempSelectBitmap.size() < maxSelectCount) {
                            Bimp.add(previewDataList.get(previewCurrentItemIndex));
                            // Bimp.add appends, so the new entry is the last index; the strip
                            // scrolls there to show it.
                            thumbSelectItemIndex = Bimp.tempSelectBitmap.size() - 1;
                            thumbAdapter.notifyItemInserted(thumbSelectItemIndex);
                            thumbRv.scrollToPosition(thumbSelectItemIndex);
                            isCurrentItemSelected = true;
                            thumbRv.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(PreviewActivity.this, "超过最大可选数量" + maxSelectCount, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Runs after either branch so the icon and the count stay in step with
                // isCurrentItemSelected and the delete marks.
                setCheckTvStatus();
                refreshConfirmBt();
            }
        });

        // Applies the pending group-mode removals, reports the result through
        // FirstLoadActivity.albumInterfaceListener when it is set, then closes this screen and
        // CacheActivity.
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If confirming would return nothing (every selected item is marked for removal,
                // or Bimp is empty in folder mode) and the current image is unchecked, the current
                // image is checked first. For example, in group mode with 2 selected and both
                // unchecked, 2 == 2, so the current page is rechecked and 1 image is returned.
                if (Bimp.tempSelectBitmap.size() == (isOnlyPreviewGroup ? thumbDeleteItemList.size() : 0) && !isCurrentItemSelected) {
                    checkTv.performClick();
                }
                if (isOnlyPreviewGroup) {
                    if (!thumbDeleteItemList.isEmpty()) {
                        for (ImageBean item : thumbDeleteItemList) {
                            Bimp.tempSelectBitmap.remove(item);
                        }
                    }
                }
                // With both sizes allowed, the checkbox decides original versus compressed; with
                // only one allowed, that one is forced. With neither listed, no callback is made.
                // A null list takes the selected-photos callback instead.
                if (FirstLoadActivity.albumInterfaceListener != null) {
                    if (sizeTypeList != null) {
                        if (sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
                            FirstLoadActivity.albumInterfaceListener.onReceivedPickPhotos(originCb.isChecked());
                        } else if (sizeTypeList.contains("original")) {
                            FirstLoadActivity.albumInterfaceListener.onReceivedPickPhotos(true);
                        } else if (sizeTypeList.contains("compressed")) {
                            FirstLoadActivity.albumInterfaceListener.onReceivedPickPhotos(false);
                        }
                    } else {
                        FirstLoadActivity.albumInterfaceListener.onReceivedSelectedPhotos();
                    }
                }
                CacheActivity.finishActivity();
                finish();
            }
        });

        // Crops the original URI of the current image; the result comes back in onActivityResult.
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCropPhoto) {
                    cropPhoto(PreviewActivity.this, Uri.parse(previewDataList.get(previewCurrentItemIndex).getOriginalUri()));
                }
            }
        });
    }

    /**
     * Copies each entry with ImageBean.deepCopy into a new list of the same size, in the same
     * order; an empty source gives an empty list.
     */
    private ArrayList<ImageBean> deepCopyImageBeanList(CopyOnWriteArrayList<ImageBean> copyOnWriteArrayList) {
        ArrayList<ImageBean> result = new ArrayList<>(copyOnWriteArrayList.size());
        for (ImageBean item : copyOnWriteArrayList) {
            result.add(item.deepCopy());
        }
        return result;
    }

    /**
     * Recomputes whether the current page is selected and moves the thumbnail highlight to it. In
     * group mode an item marked for removal still sits in Bimp but counts as unchecked. Both the
     * old and new indexes get the select payload, so only the highlights change.
     */
    private void notifyThumbSelectChange() {
        final int newSelectItemIndex = Bimp.tempSelectBitmap.indexOf(previewDataList.get(previewCurrentItemIndex));
        isCurrentItemSelected = newSelectItemIndex >= 0;
        if (thumbDeleteItemList != null && !thumbDeleteItemList.isEmpty() && thumbDeleteItemList.contains(previewDataList.get(previewCurrentItemIndex))) {
            isCurrentItemSelected = false;
        }
        if (thumbSelectItemIndex >= 0) {
            thumbAdapter.notifyItemChanged(thumbSelectItemIndex, NOTIFY_PAYLOADS_SELECT);
        }
        thumbAdapter.notifyItemChanged(newSelectItemIndex, NOTIFY_PAYLOADS_SELECT);
        thumbSelectItemIndex = newSelectItemIndex;
    }

    /**
     * Shows the checked or unchecked icon on the left of the check text, based only on
     * isCurrentItemSelected.
     */
    private void setCheckTvStatus() {
        int drawableId = isCurrentItemSelected ? R.drawable.hlig_icon_checked : R.drawable.hlig_icon_uncheck;
        checkTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, drawableId), null, null, null);
    }

    /**
     * 获取当前图片类型
     */
    private void refreshEditTV(ImageBean imageBean) {
        // Edit is offered only when exactly one image may be chosen and cropping is enabled;
        // below, animated headers hide it again.
        editTv.setVisibility(View.VISIBLE);
        if (maxSelectCount != 1 || !isCropPhoto) {
            editTv.setVisibility(View.GONE);
        }

        String curType = null;
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(Uri.parse(imageBean.getOriginalUri()));
            byte[] bytes = new byte[3];
            is.read(bytes, 0, bytes.length);
            curType = ImageAcquisition.bytesToHexString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String currentType = "";
        //根据指定的文件头，来判断文件类型
        if (curType != null) {
            // The match tests whether the constant contains the read hex string, not whether they
            // are equal; a match marks the image as gif, which cannot be edited.
            if ("47494638".contains(curType)) {
                currentType = "gif";
            }
        }
        if ("gif".equals(currentType)){
            editTv.setVisibility(View.GONE);
        }
    }

    /**
     * Label shows the count that would be returned over the limit. For example, with 5 selected, 2
     * marked for removal and a limit of 9, it reads "完成(3/9)".
     */
    private void refreshConfirmBt() {
        int deleteSize = 0;
        if (this.isOnlyPreviewGroup) {
            deleteSize = thumbDeleteItemList.size();
        }
        confirmBt.setText("完成" + "(" + (Bimp.tempSelectBitmap.size() - deleteSize) + "/" + maxSelectCount + ")");
    }

    /**
     * Callers flip isPreviewFullScreen before calling, so true means the bars are being hidden
     * now.
     */
    private void animFuncTab() {
        if (isPreviewFullScreen) {
            hideFuncTabAnimatorSet.start();
        } else {
            showFuncTabAnimatorSet.start();
        }
    }

    /**
     * Going back also commits group-mode removals, through Bimp.remove, and returns the checkbox
     * state. setResult must come before super.onBackPressed, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isOnlyPreviewGroup) {
            if (!thumbDeleteItemList.isEmpty()) {
                for (ImageBean item : thumbDeleteItemList) {
                    Bimp.remove(item);
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("originalChecked", originCb.isChecked());
        if (maxSelectCount == 1 && cropFlag) {
            try {
                intent.putExtra("cropImagePath", imageCropFile.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Creates the target file first and keeps it in imageCropFile, so that onActivityResult and
     * onBackPressed can find the output. The crop uses the aspect extras and a 1080x1920 maximum.
     */
    private void cropPhoto(Context context, Uri imagePath) {
        if (context == null) {
            return;
        }
        imageCropFile = ImageAcquisition.createImageFile(context, true);
        ImageUtils.cropPhoto(
                context,
                imagePath,
                imageCropFile,
                mAspectX,
                mAspectY,
                mMaxWidth,
                mMaxHeight
        );
    }

    /**
     * Handles only request code 3 with RESULT_OK and non-null data, meaning a finished crop. It
     * points the current preview entry at the cropped file and makes sure the image is selected.
     * Then it points the matching Bimp entry at that file, using a MediaStore URI as its path when
     * one is found.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3 && resultCode == RESULT_OK){
            if (data != null){
                cropFlag = true;
                try {
                    if (imageCropFile!= null && imageCropFile.getCanonicalPath() != null) {
                        // On SDKs above Q, when ImageAcquisition.android11Uri is set, the cropped
                        // output is read through that URI and replaces imageCropFile.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                                && ImageAcquisition.android11Uri != null) {
                            imageCropFile = ImageAcquisition.getCropFile(this, ImageAcquisition.android11Uri);
                        }
                        if (previewDataList != null && previewDataList.size() > 0) {
                            previewDataList.get(previewCurrentItemIndex).setThumbnailPath(Uri.fromFile(imageCropFile).toString());
                            // getItemPosition returns POSITION_NONE only for the current page, so
                            // only that page is rebuilt from the new thumbnailPath.
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // Selecting through performClick reuses the normal toggle logic; in folder
                        // mode at the limit it only shows the toast, and the current image is then
                        // not found in Bimp below.
                        if (!isCurrentItemSelected) {
                            checkTv.performClick();
                        }
                        if (!Bimp.tempSelectBitmap.isEmpty()) {
                            final int newSelectItemIndex = Bimp.tempSelectBitmap.indexOf(previewDataList.get(previewCurrentItemIndex));
                            if (newSelectItemIndex >= 0) {
                                Bimp.tempSelectBitmap.get(newSelectItemIndex).setThumbnailPath(Uri.fromFile(imageCropFile).toString());
                                Uri uri = getImageContentUri(this, imageCropFile);
                                if (uri != null) {
                                    Bimp.tempSelectBitmap.get(newSelectItemIndex).setPath(uri.toString());
                                }
                                // No payload here, so the thumbnail rebinds fully and reloads from
                                // the new thumbnailPath.
                                thumbAdapter.notifyItemChanged(newSelectItemIndex);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up a MediaStore image row whose DATA column equals the file's canonical path, and
     * builds the content URI by appending the row _ID. If no row matches and the file exists, it
     * inserts a new row with that path and returns the URI from the insert. Otherwise it returns
     * null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = null;
        try {
            filePath = imageFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * 缩略图列表适配
     */
    private class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapterViewHolder> {

        /**
         * Each thumbnail is inflated fresh; binding fills in image, highlight and mask.
         */
        @Override
        public ThumbAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.hlig_item_thumb, parent, false);
            return new ThumbAdapterViewHolder(itemView);
        }

        /**
         * A payload bind changes only the mask or the highlight, without reloading the image. An
         * empty payload list falls back to a full bind. Entries come from Bimp.tempSelectBitmap,
         * so the strip always shows the live selection, not the preview copies.
         */
        @Override
        public void onBindViewHolder(final ThumbAdapterViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                String payload = payloads.get(0).toString();
                ImageBean imageBean = Bimp.tempSelectBitmap.get(position);
                if (NOTIFY_PAYLOADS_CHECK.equals(payload)) {
                    if (thumbDeleteItemList != null && !thumbDeleteItemList.isEmpty() && thumbDeleteItemList.contains(imageBean)) {
                        holder.maskView.setVisibility(View.VISIBLE);
                    } else {
                        holder.maskView.setVisibility(View.GONE);
                    }
                } else if (NOTIFY_PAYLOADS_SELECT.equals(payload)) {
                    if (imageBean.equals(previewDataList.get(previewCurrentItemIndex))) {
                        holder.selectBgView.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectBgView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * A full bind loads the thumbnail and sets the highlight (the item equals the current
         * preview) and the mask (the item is marked for removal).
         */
        @Override
        public void onBindViewHolder(final ThumbAdapterViewHolder holder, int position) {
            ImageBean imageBean = Bimp.tempSelectBitmap.get(position);
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(HybridCore.getInstance().getContext(), imageBean.thumbnailPath, holder.thumbIv);
            if (imageBean.equals(previewDataList.get(previewCurrentItemIndex))) {
                holder.selectBgView.setVisibility(View.VISIBLE);
            } else {
                holder.selectBgView.setVisibility(View.GONE);
            }
            if (thumbDeleteItemList != null && !thumbDeleteItemList.isEmpty() && thumbDeleteItemList.contains(imageBean)) {
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the right item is found after
                    // inserts or removals. If the item is not in the preview list, as can happen
                    // in folder mode, the pager does not move.
                    int previewVpIndex = previewDataList.indexOf(Bimp.tempSelectBitmap.get(holder.getAdapterPosition()));
                    if (previewVpIndex >= 0) {
                        previewVp.setCurrentItem(previewVpIndex);
                    }
                }
            });
        }

        /**
         * Count follows the shared selection list, so adapter notifications must match every
         * change made to Bimp.
         */
        @Override
        public int getItemCount() {
            return Bimp.tempSelectBitmap.size();
        }
    }

    /**
     * Holds the thumbnail image, the mask shown for items marked for removal and the background
     * shown for the item on screen.
     */
    private static class ThumbAdapterViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbIv;
        public View maskView;
        public View selectBgView;

        /**
         * Looks up the three child views once per holder so binds do not search again.
         */
        public ThumbAdapterViewHolder(View itemView) {
            super(itemView);
            thumbIv = itemView.findViewById(R.id.item_thumb_iv);
            maskView = itemView.findViewById(R.id.item_thumb_unselected_mask_view);
            selectBgView = itemView.findViewById(R.id.item_thumb_selected_bg_view);
        }
    }

    /**
     * 预览大图适配
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * One page per preview copy; the list is fixed after initData, though an entry's
         * thumbnailPath can change after a crop.
         */
        @Override
        public int getCount() {
            return previewDataList.size();
        }

        /**
         * Builds a transparent frame tagged with its position and returns it at once. The frame is
         * only added to the container when the loader reports a ready File; until then the page is
         * empty. The load skips disk and memory caches and is capped at 1080x1080.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            //预览最大的 大图
            final SubsamplingScaleImageView img = new SubsamplingScaleImageView(container.getContext());
            //预览动画图
            final ImageView animImageView = new ImageView(container.getContext());
            animImageView.setBackgroundColor(Color.parseColor("#00000000"));
            final FrameLayout mFrameLayout = new FrameLayout(container.getContext());
            mFrameLayout.setBackgroundColor(Color.parseColor("#00000000"));
            mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mFrameLayout.setTag(position);

            img.setMaxScale(20);
            img.setBackgroundColor(Color.parseColor("#00000000"));

            HsImageStrategy strategy = new HsImageStrategy();
            strategy.setTargetType(4);
            strategy.setDiskCacheStrategy(DiskCacheStrategy.NONE);
            strategy.setSkipMemoryCache(true);
            strategy.setOverride(1080, 1080);
            strategy.setImageListener(new HsImageListener() {

                @Override
                public void onLoadFailed(Object e, Object obj, ImageView tar, Map ext) {
                    super.onLoadFailed(e, obj, tar, ext);
                }

                @Override
                public void onLoadStarted(Object initModel, ImageView current, Map ext) {
                    super.onLoadStarted(initModel, current, ext);
                }

                @Override
                public void onResourceReady(Object model, Object resource, ImageView current, Map ext) {
                    super.onResourceReady(model, resource, current, ext);
                    File resourceFile = null;
                    if (model instanceof File) {
                        resourceFile = (File) model;
                    }

                    // The view choice below needs a file on disk, so any other model leaves the
                    // page empty.
                    if (resourceFile == null) return;

                    try {
                        // Animated formats (APNG, animated WebP, GIF) are shown in the plain
                        // ImageView through the loader, because the subsampling view shows still
                        // images.
                        if (ApngParser.isApng(resourceFile.getCanonicalPath())
                                || WebpParser.isAwebp(resourceFile.getCanonicalPath())
                                || ImageUtils.isGif(resourceFile.getCanonicalPath())) {
                            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(HybridCore.getInstance().getContext(), resourceFile.getCanonicalPath(), animImageView);
                            img.setVisibility(View.GONE);
                            animImageView.setTag(position);
                            FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            lytp.gravity = Gravity.CENTER;
                            animImageView.setLayoutParams(lytp);
                            mFrameLayout.addView(animImageView);
                            container.addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        } else {
                            animImageView.setVisibility(View.GONE);
                            img.setMaxScale(20);
                            ImageSource imageSource = ImageSource.uri(resourceFile.getCanonicalPath());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Only the bounds are decoded, to get the image width without loading
                            // the pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(resourceFile.getCanonicalPath(), options);
                            // Initial scale fits the width of the area below the status bar,
                            // scaled by the screen's aspect ratio. For example, a 1080x2340
                            // screen, a 60px status bar and a 3000px-wide image give (2280 * 1080
                            // / 2340) / 3000, about 0.35.
                            img.setImage(imageSource, new ImageViewState((float) (screenHeight - BaseTool.getStatusBarHeight()) * screenWidth / screenHeight / options.outWidth, new PointF(0, 0), 0));
                            img.setTag(position);
                            FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            lytp.gravity = Gravity.CENTER;
                            img.setLayoutParams(lytp);
                            mFrameLayout.addView(img);
                            container.addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(HybridCore.getInstance().getContext(), previewDataList.get(position).thumbnailPath, null, strategy);

            // Tapping either view flips full screen and slides the header and bottom bar out or
            // back in.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPreviewFullScreen = !isPreviewFullScreen;
                    animFuncTab();
                }
            });
            animImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPreviewFullScreen = !isPreviewFullScreen;
                    animFuncTab();
                }
            });

            return mFrameLayout;
        }


        /**
         * Removes the frame that instantiateItem returned, whether or not the loader ever added
         * it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Reports only the frame tagged with the current index as changed, so notifyDataSetChanged
         * after a crop rebuilds that page and keeps the others.
         */
        @Override
        public int getItemPosition(Object object) {
            View view = (View) object;
            int currentPage = previewCurrentItemIndex;
            if (currentPage == ((Integer) view.getTag())) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }

        /**
         * The object returned by instantiateItem is the frame itself, so identity is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
