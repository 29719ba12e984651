package com.wellebex.videogmu.media;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.videogmu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择页中的全屏预览（MediaUtil.showPreviewFragment 打开，返回键或左上角关闭）：
 * 左右滑动浏览，右上角选中/取消，视频点播放键交给系统播放器，底部原图和完成
 */
public class MediaPreviewFragment extends Fragment {

    private List<Media> medias = new ArrayList<>();
    private int position;
    private TextView indexTv;
    private TextView checkTv;

    void setData(List<Media> medias, int position) {
        this.medias = medias;
        this.position = position;
    }

    private MediaContentActivity host() {
        return (MediaContentActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建后没有数据，直接移除，避免空白页并让后续预览可以正常打开
        if (savedInstanceState != null && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);

        final RecyclerView pager = new RecyclerView(context);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new PageAdapter());
        pager.scrollToPosition(position);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (pos != RecyclerView.NO_POSITION && pos != position) {
                        position = pos;
                        refreshHeader();
                    }
                }
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        int barHeight = GmuUtils.dip2px(context, 48);
        int padding = GmuUtils.dip2px(context, 12);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(Color.parseColor("#CC000000"));
        header.setPadding(padding, 0, padding, 0);
        TextView backTv = new TextView(context);
        backTv.setText(R.string.text_back);
        backTv.setTextColor(Color.WHITE);
        backTv.setTextSize(16);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtil.isShowPreviewFragment(host());
            }
        });
        header.addView(backTv);
        indexTv = new TextView(context);
        indexTv.setTextColor(Color.WHITE);
        indexTv.setGravity(Gravity.CENTER);
        header.addView(indexTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        checkTv = new TextView(context);
        checkTv.setGravity(Gravity.CENTER);
        checkTv.setTextColor(Color.WHITE);
        int checkSize = GmuUtils.dip2px(context, 24);
        checkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < medias.size() && host().choseItem(medias.get(position), -1)) {
                    refreshHeader();
                }
            }
        });
        header.addView(checkTv, new LinearLayout.LayoutParams(checkSize, checkSize));
        root.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(Color.parseColor("#CC000000"));
        bottom.setPadding(padding, 0, padding, 0);
        CheckBox originCb = new CheckBox(context);
        originCb.setText(R.string.text_original);
        originCb.setTextColor(Color.WHITE);
        originCb.setChecked(host().isSelectOriginalImage());
        originCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (host().isSelectOriginalImage() != isChecked) {
                    host().originalImageClicked();
                }
            }
        });
        ArrayList<String> sizeTypeList = ConfigManager.getInstance().getSizeTypeList();
        boolean showOrigin = sizeTypeList != null && sizeTypeList.contains("original") && sizeTypeList.contains("compressed")
                && ConfigManager.getInstance().getSelectionMode() != ConfigManager.SELECT_MODE_SINGLEVIDEO;
        originCb.setVisibility(showOrigin ? View.VISIBLE : View.INVISIBLE);
        bottom.addView(originCb, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView confirmTv = new TextView(context);
        confirmTv.setText(R.string.text_confirm);
        confirmTv.setTextColor(Color.WHITE);
        confirmTv.setTextSize(16);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host().ensure();
            }
        });
        bottom.addView(confirmTv);
        root.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

        refreshHeader();
        return root;
    }

    private void refreshHeader() {
        indexTv.setText((position + 1) + "/" + medias.size());
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        if (position < medias.size() && host().isItemChose(medias.get(position))) {
            circle.setColor(Color.parseColor("#1AAD19"));
            checkTv.setText("\u2713");
        } else {
            circle.setColor(Color.TRANSPARENT);
            circle.setStroke(GmuUtils.dip2px(checkTv.getContext(), 1), Color.WHITE);
            checkTv.setText("");
        }
        checkTv.setBackground(circle);
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public int getItemCount() {
            return medias.size();
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            FrameLayout page = new FrameLayout(context);
            page.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView playIv = new ImageView(context);
            playIv.setImageResource(android.R.drawable.ic_media_play);
            int size = GmuUtils.dip2px(context, 56);
            page.addView(playIv, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            return new PageHolder(page, imageView, playIv);
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            final Media media = medias.get(position);
            Glide.with(holder.imageView).load(media.getUri()).fitCenter().into(holder.imageView);
            holder.playIv.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
            holder.playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(media.getUri(), media.getMimeType());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final ImageView playIv;

        PageHolder(View itemView, ImageView imageView, ImageView playIv) {
            super(itemView);
            this.imageView = imageView;
            this.playIv = playIv;
        }
    }
}
