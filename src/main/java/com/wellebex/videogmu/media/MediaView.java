package com.wellebex.videogmu.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellebex.gmubase.utils.GmuUtils;

import java.util.Locale;

/**
 * 媒体网格中的一格：缩略图、视频时长、右上角的选中编号。
 * 点缩略图回调 type 1（预览），点编号区域回调 type 2（选中/取消）
 */
public class MediaView extends FrameLayout {

    public static final int CLICK_PREVIEW = 1;
    public static final int CLICK_SELECT = 2;

    private ImageView thumbIv;
    private View maskView;
    private TextView durationTv;
    private TextView checkTv;
    private Media media;
    private int position;
    private OnMediaViewClickListener onMediaViewClickListener;

    public interface OnMediaViewClickListener {
        void onMediaViewClicked(View view, int type, Media media, int position);
    }

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int pad = GmuUtils.dip2px(context, 1);
        setPadding(pad, pad, pad, pad);

        thumbIv = new ImageView(context);
        thumbIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbIv.setBackgroundColor(Color.parseColor("#333333"));
        addView(thumbIv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        maskView = new View(context);
        maskView.setBackgroundColor(Color.parseColor("#80000000"));
        maskView.setVisibility(GONE);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        durationTv = new TextView(context);
        durationTv.setTextColor(Color.WHITE);
        durationTv.setTextSize(12);
        LayoutParams durationLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        durationLp.setMargins(0, 0, GmuUtils.dip2px(context, 5), GmuUtils.dip2px(context, 3));
        addView(durationTv, durationLp);

        int checkSize = GmuUtils.dip2px(context, 22);
        checkTv = new TextView(context);
        checkTv.setGravity(Gravity.CENTER);
        checkTv.setTextColor(Color.WHITE);
        checkTv.setTextSize(12);
        FrameLayout checkArea = new FrameLayout(context);
        LayoutParams checkLp = new LayoutParams(checkSize, checkSize, Gravity.CENTER);
        checkArea.addView(checkTv, checkLp);
        int areaSize = GmuUtils.dip2px(context, 40);
        addView(checkArea, new LayoutParams(areaSize, areaSize, Gravity.TOP | Gravity.END));

        thumbIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(v, CLICK_PREVIEW);
            }
        });
        checkArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(v, CLICK_SELECT);
            }
        });
    }

    private void dispatchClick(View view, int type) {
        if (onMediaViewClickListener != null && media != null) {
            onMediaViewClickListener.onMediaViewClicked(view, type, media, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setOnMediaViewClickListener(OnMediaViewClickListener onMediaViewClickListener) {
        this.onMediaViewClickListener = onMediaViewClickListener;
    }

    public void setData(Media media, int position) {
        this.media = media;
        this.position = position;
        Glide.with(getContext()).load(media.getUri()).centerCrop().into(thumbIv);
        if (media.isVideo()) {
            durationTv.setVisibility(VISIBLE);
            durationTv.setText(formatDuration(media.getDuration()));
        } else {
            durationTv.setVisibility(GONE);
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        if (media.getChoseNum() > 0) {
            circle.setColor(Color.parseColor("#1AAD19"));
            checkTv.setText(String.valueOf(media.getChoseNum()));
            maskView.setVisibility(VISIBLE);
        } else {
            circle.setColor(Color.parseColor("#33000000"));
            circle.setStroke(GmuUtils.dip2px(getContext(), 1), Color.WHITE);
            checkTv.setText("");
            maskView.setVisibility(GONE);
        }
        checkTv.setBackground(circle);
    }

    /**
     * 毫秒 → m:ss
     */
    static String formatDuration(long durationMs) {
        long seconds = Math.round(durationMs / 1000.0);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
