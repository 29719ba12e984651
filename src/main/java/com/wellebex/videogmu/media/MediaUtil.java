package com.wellebex.videogmu.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.videogmu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 媒体选择页用到的工具方法
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";
    private static final String PREVIEW_TAG = "hlvd_media_preview";

    /**
     * 目录中的媒体复制一份，带上当前的选中编号
     */
    public static List<Media> generateNewList(MediaFolder folder, Map<Uri, Integer> choseMedias) {
        List<Media> list = new ArrayList<>(folder.getMedias().size());
        for (Media media : folder.getMedias()) {
            Media item = media.clone();
            Integer num = choseMedias.get(item.getUri());
            item.setChoseNum(num == null ? 0 : num);
            list.add(item);
        }
        return list;
    }

    public static void chooseItem(MediaAdapter adapter, Map<Uri, Integer> choseMedias, ArrayList<Media> choseMediaList, int position, int choseCount) {
        Media item = adapter.getItems().get(position);
        item.setChoseNum(choseCount);
        choseMedias.put(item.getUri(), choseCount);
        choseMediaList.add(item);
        adapter.notifyItemChanged(position);
    }

    /**
     * 取消选中，编号在它后面的都减一
     */
    public static void cancelItem(MediaAdapter adapter, Map<Uri, Integer> choseMedias, ArrayList<Media> choseMediaList, int position) {
        Media item = adapter.getItems().get(position);
        int num = item.getChoseNum();
        for (Uri key : new ArrayList<>(choseMedias.keySet())) {
            Integer val = choseMedias.get(key);
            if (val != null && val > num) {
                choseMedias.put(key, val - 1);
            }
        }
        choseMedias.remove(item.getUri());
        for (int i = choseMediaList.size() - 1; i >= 0; i--) {
            if (choseMediaList.get(i).getUri().equals(item.getUri())) {
                choseMediaList.remove(i);
            }
        }
        for (Media media : choseMediaList) {
            if (media.getChoseNum() > num) {
                media.setChoseNum(media.getChoseNum() - 1);
            }
        }
        for (Media media : adapter.getItems()) {
            Integer val = choseMedias.get(media.getUri());
            media.setChoseNum(val == null ? 0 : val);
        }
        adapter.notifyDataSetChanged();
    }

    public static void dealEnsureText(Button button, int choseCount, int maxCount) {
        if (choseCount > 0) {
            button.setEnabled(true);
            button.setText(button.getContext().getString(R.string.text_confirm_count, choseCount, maxCount));
        } else {
            button.setEnabled(false);
            button.setText(R.string.text_confirm);
        }
    }

    public static void dealPreviewText(TextView textView, int choseCount) {
        if (choseCount > 0) {
            textView.setEnabled(true);
            textView.setText(textView.getContext().getString(R.string.text_preview_count, choseCount));
        } else {
            textView.setEnabled(false);
            textView.setText(R.string.text_preview);
        }
    }

    /**
     * 预览：isAll 为当前目录全部，否则为已选中的，从 position 开始
     */
    public static void showPreviewFragment(MediaContentActivity activity, boolean isAll, int position) {
        List<Media> medias = activity.getPreviewMedias(isAll);
        if (medias == null || medias.isEmpty()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(PREVIEW_TAG) != null) {
            return;
        }
        MediaPreviewFragment fragment = new MediaPreviewFragment();
        fragment.setData(new ArrayList<>(medias), Math.max(0, Math.min(position, medias.size() - 1)));
        fm.beginTransaction().add(android.R.id.content, fragment, PREVIEW_TAG).commitNowAllowingStateLoss();
    }

    /**
     * 预览是否打开；打开时关闭它并刷新选中编号（供返回键使用）
     */
    public static boolean isShowPreviewFragment(MediaContentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(PREVIEW_TAG);
        if (fragment == null) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        activity.refreshChooseNum(activity.getChoseMedias());
        return true;
    }

    /**
     * 等比缩小到不超过 maxWidth x maxHeight（按图片方向对齐长短边）
     */
    public static Bitmap getResizeBmp(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int boxShort = Math.min(maxWidth, maxHeight);
        int boxLong = Math.max(maxWidth, maxHeight);
        float scale = Math.min(boxShort / (float) Math.min(width, height), boxLong / (float) Math.max(width, height));
        if (scale >= 1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            LogUtils.e(TAG, "create video thumbnail failed: " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
