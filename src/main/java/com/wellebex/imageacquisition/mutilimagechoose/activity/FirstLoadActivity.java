package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.LocalImageHelper;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.imageacquisition.mutilimagechoose.popwindow.AlbumFolderSelectPopupWindow;
import com.wellebex.imageacquisition.mutilimagechoose.view.GridDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 相册多选：加载相册后按文件夹显示图片网格，选择后经 albumInterfaceListener 返回
 */
public class FirstLoadActivity extends Activity {

    private static final int COLUMN = 4;
    private static final int REQUEST_PREVIEW = 2;

    /**
     * 选择完成的回调，由打开相册的一方设置
     */
    public interface AlbumInterfaceListener {
        /**
         * image.picker：original 为是否返回原图
         */
        void onReceivedPickPhotos(boolean original);

        /**
         * chooseImage 多选
         */
        void onReceivedSelectedPhotos();
    }

    public static AlbumInterfaceListener albumInterfaceListener;

    private RelativeLayout headerRl;
    private TextView folderTv;
    private Button confirmBt;
    private RecyclerView albumRv;
    private TextView emptyTv;
    private TextView previewTv;
    private CheckBox originCb;

    private AlbumAdapter adapter;
    private CopyOnWriteArrayList<ImageBean> images = new CopyOnWriteArrayList<>();
    private String currentFolder = LocalImageHelper.ALL_IMAGES;

    private int maxSelectCount;
    private int aspectX;
    private int aspectY;
    private boolean isCropPhoto;
    private boolean isForceCrop;
    private ArrayList<String> sizeTypeList;
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlig_album_activity);
        CacheActivity.addActivity(this);

        maxSelectCount = getIntent().getIntExtra("maxSelectCount", 9);
        aspectX = getIntent().getIntExtra("mAspectX", 0);
        aspectY = getIntent().getIntExtra("mAspectY", 0);
        isCropPhoto = getIntent().getBooleanExtra("isCropPhoto", false);
        isForceCrop = getIntent().getBooleanExtra("isForceCrop", false);
        sizeTypeList = getIntent().getStringArrayListExtra("sizeTypeList");

        initView();
        Bimp.registerChangeListener(new Bimp.OnBimpItemChangeListener() {
            @Override
            public void onItemAdd(ImageBean bean) {
                refreshSelection();
            }

            @Override
            public void onItemRemove(int position, ImageBean bean) {
                refreshSelection();
            }
        });
        loadAlbum();
    }

    private void initView() {
        headerRl = findViewById(R.id.album_header_rl);
        folderTv = findViewById(R.id.album_folder_tv);
        confirmBt = findViewById(R.id.album_confirm_bt);
        albumRv = findViewById(R.id.album_rv);
        emptyTv = findViewById(R.id.album_empty_tv);
        previewTv = findViewById(R.id.album_preview_tv);
        originCb = findViewById(R.id.album_origin_cb);

        boolean chooseOriginal = sizeTypeList != null && sizeTypeList.contains("original") && sizeTypeList.contains("compressed");
        originCb.setVisibility(chooseOriginal ? View.VISIBLE : View.GONE);

        albumRv.setLayoutManager(new GridLayoutManager(this, COLUMN));
        albumRv.addItemDecoration(new GridDecoration(GmuUtils.dip2px(this, 2), COLUMN));
        adapter = new AlbumAdapter();
        albumRv.setAdapter(adapter);

        findViewById(R.id.album_cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        folderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumFolderSelectPopupWindow.show(FirstLoadActivity.this, headerRl, currentFolder, new AlbumFolderSelectPopupWindow.OnFolderSelectedListener() {
                    @Override
                    public void onSelected(String folderName) {
                        showFolder(folderName);
                    }
                });
            }
        });
        previewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Bimp.tempSelectBitmap.isEmpty()) {
                    openPreview(true, 0);
                }
            }
        });
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        refreshSelection();
    }

    private void loadAlbum() {
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalImageHelper.getInstance().initImage(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showFolder(currentFolder);
                        }
                    }
                });
            }
        });
    }

    private void showFolder(String folderName) {
        currentFolder = folderName;
        images = LocalImageHelper.getInstance().getFolder(folderName);
        folderTv.setText(folderName);
        emptyTv.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void refreshSelection() {
        int count = Bimp.tempSelectBitmap.size();
        confirmBt.setText("完成(" + count + "/" + maxSelectCount + ")");
        confirmBt.setEnabled(count > 0);
        previewTv.setText(count > 0 ? "预览(" + count + ")" : "预览");
        previewTv.setEnabled(count > 0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void toggle(ImageBean bean) {
        if (Bimp.tempSelectBitmap.contains(bean)) {
            Bimp.remove(bean);
        } else if (Bimp.tempSelectBitmap.size() < maxSelectCount) {
            Bimp.add(bean);
        } else {
            Toast.makeText(this, "超过最大可选数量" + maxSelectCount, Toast.LENGTH_SHORT).show();
        }
    }

    private void openPreview(boolean onlyPreviewGroup, int index) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("onlyPreviewGroup", onlyPreviewGroup);
        intent.putExtra("selectFolderName", currentFolder);
        intent.putExtra("currentItemIndex", index);
        intent.putExtra("maxSelectCount", maxSelectCount);
        intent.putExtra("mAspectX", aspectX);
        intent.putExtra("mAspectY", aspectY);
        intent.putExtra("isCropPhoto", isCropPhoto || isForceCrop);
        intent.putStringArrayListExtra("sizeTypeList", sizeTypeList);
        intent.putExtra("originalChecked", originCb.isChecked());
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void confirm() {
        if (Bimp.tempSelectBitmap.isEmpty()) {
            return;
        }
        ImageBean bean = Bimp.tempSelectBitmap.get(0);
        if (isForceCrop && maxSelectCount == 1 && bean.getPath().equals(bean.getOriginalUri())) {
            // 必须裁剪：未裁剪过的图片先裁剪再返回
            cropFile = ImageAcquisition.createImageFile(this, true);
            ImageUtils.cropPhoto(this, Uri.parse(bean.getOriginalUri()), cropFile, aspectX, aspectY, 1080, 1920);
            return;
        }
        deliver();
    }

    private void deliver() {
        if (albumInterfaceListener != null) {
            if (sizeTypeList != null) {
                if (sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
                    albumInterfaceListener.onReceivedPickPhotos(originCb.isChecked());
                } else {
                    albumInterfaceListener.onReceivedPickPhotos(sizeTypeList.contains("original"));
                }
            } else {
                albumInterfaceListener.onReceivedSelectedPhotos();
            }
        }
        CacheActivity.finishActivity();
    }

    private void cancel() {
        Bimp.tempSelectBitmap.clear();
        albumInterfaceListener = null;
        CacheActivity.finishActivity();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            originCb.setChecked(data.getBooleanExtra("originalChecked", originCb.isChecked()));
            refreshSelection();
        } else if (requestCode == ImageUtils.REQUEST_CODE_CROP && resultCode == RESULT_OK && !Bimp.tempSelectBitmap.isEmpty()) {
            File result = cropFile;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && ImageAcquisition.android11Uri != null) {
                result = ImageAcquisition.getCropFile(this, ImageAcquisition.android11Uri);
            }
            Uri uri = result == null ? null : PreviewActivity.getImageContentUri(this, result);
            if (uri != null) {
                ImageBean bean = Bimp.tempSelectBitmap.get(0);
                bean.setPath(uri.toString());
                bean.setThumbnailPath(Uri.fromFile(result).toString());
                deliver();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.unregisterChangeListener();
        if (CacheActivity.activityList != null) {
            CacheActivity.activityList.remove(this);
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.hlig_item_album, parent, false);
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMN : getResources().getDisplayMetrics().widthPixels / COLUMN;
            itemView.getLayoutParams().height = size;
            return new AlbumViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, int position) {
            final ImageBean bean = images.get(position);
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(HybridCore.getInstance().getContext(), bean.getThumbnailUri(), holder.imageIv);
            boolean selected = Bimp.tempSelectBitmap.contains(bean);
            holder.checkIv.setImageResource(selected ? R.drawable.hlig_icon_checked : R.drawable.hlig_icon_uncheck);
            holder.checkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(bean);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(false, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    private static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIv;
        ImageView checkIv;

        AlbumViewHolder(View itemView) {
            super(itemView);
            imageIv = itemView.findViewById(R.id.album_item_iv);
            checkIv = itemView.findViewById(R.id.album_item_check_iv);
        }
    }
}
