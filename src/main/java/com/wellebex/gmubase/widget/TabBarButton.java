/*
 * Builds a tab-bar button as a RelativeLayout with a 25dp image centred at the top and a text
 * label below it, plus an optional badge drawn by a BadgeView attached to this view. The
 * constructors build both children once. hideImage and hideText collapse one child and clear the
 * other's margins. The badge methods create the BadgeView on first use, then set its margins,
 * colours and text. The chosen margin depends on mWidth, which onMeasure records, so badge
 * placement changes depending on whether the button has been measured yet.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 底部导航按钮.
 */
public class TabBarButton extends RelativeLayout {
	private ImageView buttonImage;
	private TextView buttonText;
	
	/**
	 * Fixed ids let the label's BELOW rule point at the image; every instance reuses them, so they
	 * only need to be unique among this button's own children.
	 */
	private int buttonImageId = 1001;
	private int buttonTextId = 1002; 
	private BadgeView mRedEffectView = null;
	/**
	 * Stays 0 until the first measure pass; the badge setters treat 0 as "not measured yet" and
	 * use the default left margin instead.
	 */
	private int mWidth = 0;
	private int REDPOINTMARGIN_LEFT_DEFAULT = 10;
	private int REDPOINTMARGIN_TOP = 3;// 红点in y轴上的外边距
	private int REDPOINTMARGIN_LEFTORRIGHT = 4;// 红点距左或右的间距
	private int REDPOINT_TEXTSIZE = 9;
	private int REDPOINT_NUMBERTEXTSIZE = 9;
	private int REDPOINTMARGIN_DIAMETER = 11;// 红点直径
	
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;
	
	//显示一个小的红点
	public static final int RED_POINT_STYLE_DEFAULT = 0;
    //显示Hot的红点
	public static final int RED_POINT_STYLE_HOT = 1;
	//显示New的红点
	public static final int RED_POINT_STYLE_NEW = 2;
	//显示一个数字的红点
	public static final int RED_POINT_STYLE_NUMBER = 3;
	private int mRedPointStyle = RED_POINT_STYLE_DEFAULT;
	
	public TabBarButton(Context context) {
		super(context);
		// setStateListAnimator exists only from API 21, hence the guard; clearing it stops the
		// default press-state animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.setStateListAnimator(null);
		}
		initView(context);
	}

	public TabBarButton(Context context, AttributeSet attrs){
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.setStateListAnimator(null);
		}
		initView(context);
	}
	
	private void initView(Context context) {
		buttonImage = new ImageView(context);
		// The image is a fixed 25dp square, and FIT_XY stretches any drawable to fill it exactly.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GmuUtils.dip2px(context, 25), GmuUtils.dip2px(context, 25));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonImage.setId(buttonImageId);
		buttonImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Raw pixel values, not scaled by density: the image is pulled 10px up and the label below
		// sits 5px lower.
		params.setMargins(0, -10, 0, 0);
		buttonImage.setLayoutParams(params);
		addView(buttonImage);
		
		buttonText = new TextView(context);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.BELOW,buttonImageId);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.setMargins(0, 5, 0, 0);
		buttonText.setLayoutParams(params1);
		buttonText.setGravity(Gravity.CENTER);
		addView(buttonText);
	}
	
	/**
	 * Sizes only the label, not the button itself.
	 */
	public void setWidth(int width) {
		if(buttonText != null) {
			buttonText.setWidth(width);
		}
	}
	
	public void hideImage() {
		buttonImage.setVisibility(View.GONE);
		// The label's top margin is cleared so it does not keep the gap meant for the hidden
		// image.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonText.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		buttonText.setLayoutParams(params);
	}
	
	public void hideText() {
		buttonText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonImage.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		buttonImage.setLayoutParams(params);
	}
	
	/**
	 * 获取buttonImage
	 */
	public ImageView getButtonImage() {
		return buttonImage;
	}
	
	/**
	 * 获取buttonText
	 */
	public TextView getButtonText() {
		return buttonText;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}
	
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		// Stores the size from the width spec, not the final measured width.
		mWidth = MeasureSpec.getSize(widthMeasureSpec); 
	}
	
	/**
	 * 设置红点效果
	 */
	public void setRedPointEffect(int mPointStyle) {
		// The badge is created once and reused, so repeated calls restyle the same badge.
		if (null == mRedEffectView) {
			mRedEffectView = new BadgeView(getContext(), this);
		}
		
		mRedPointStyle = mPointStyle;
		
		final Resources resource = getResources();
		final DisplayMetrics metrics = resource.getDisplayMetrics();
		final float density = metrics.density;
		
		if (mRedPointStyle == RED_POINT_STYLE_DEFAULT) {
			// E.g. before measuring, the dot gets margins (10, 3); after measuring it gets (4, 3),
			// or whatever setRedPointMarginLeftorright set.
			if (0 == mWidth) {
				mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, REDPOINTMARGIN_TOP);
			}else {
				mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT, REDPOINTMARGIN_TOP);
			}
			
			mRedEffectView.setWidth(REDPOINTMARGIN_DIAMETER);
			mRedEffectView.setHeight(REDPOINTMARGIN_DIAMETER);
		}else if (mRedPointStyle == RED_POINT_STYLE_HOT) {
			setRedPointCustomerText("HOT", REDPOINT_TEXTSIZE, Color.RED);
		}else if (mRedPointStyle == RED_POINT_STYLE_NEW) {
			setRedPointCustomerText("NEW", REDPOINT_TEXTSIZE, Color.RED);
		}else if (mRedPointStyle == RED_POINT_STYLE_NUMBER) {
			// The number badge starts at 0; setRedPointNumberData changes it later.
			setRedPointCustomerNumber(0, REDPOINT_NUMBERTEXTSIZE, Color.WHITE, Color.RED);
		}
		
		// Only this method and redPointShowCustomer call show(); the customer setters below style
		// the badge without showing it.
		mRedEffectView.show();
	}
	
	public BadgeView getRedPointEffect() {
		return mRedEffectView;
	}
	
	/**
	 * 移除红点效果
	 */
	public void closeRedPointEffect() {
		closeRedPointEffect(mRedEffectView);
	}
	
	/**
	 * 移除红点效果
	 */
	public void closeRedPointEffect(BadgeView badgeView) {
		if (null != badgeView) {
			badgeView.hide();
		}
	}
	
	/**
	 * update red point number
	 * @param number
	 */
	public void setRedPointNumberData(int number) {
		// Ignored unless the number style is active, e.g. after a HOT style the call changes
		// nothing.
		if (null != mRedEffectView && mRedPointStyle == RED_POINT_STYLE_NUMBER) {
			mRedEffectView.setText(String.valueOf(number));
			mRedEffectView.invalidate();
		}
	}
	
	/**
	 * Always replaces any current badge with a new one.
	 */
	public void initRedPointCustomerEffect() {
		mRedEffectView = new BadgeView(getContext(), this);
	}
	
	public void setRedPointCustomerText(String text, int textSize, int textColor) {
		if (null == mRedEffectView) {
			mRedEffectView = new BadgeView(getContext(), this);
		}
		
		final Resources resource = getResources();
		final DisplayMetrics metrics = resource.getDisplayMetrics();
		final float density = metrics.density;
		
		final Paint paint = new Paint();
		// The size is scaled by density because measureText works in pixels; e.g. size 9 at
		// density 2 measures with an 18px font.
		paint.setTextSize(textSize * density);
		
		int textWidth = (int)paint.measureText(text);
		
		if (0 == mWidth) {
			// The text width is subtracted, so any text wider than 10px gives a negative margin.
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT - textWidth, REDPOINTMARGIN_TOP);
		}else {
			// After measuring, the offset uses textSize * 3 instead of the text width; with size 9
			// and margin 4 this gives -23.
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT - textSize * 3, REDPOINTMARGIN_TOP);
		}
		
		// A transparent background leaves only the coloured text visible.
		mRedEffectView.setBadgeBackgroundColor(Color.TRANSPARENT);
		mRedEffectView.setText(text);
		mRedEffectView.setTextSize(textSize);
		mRedEffectView.setTextColor(textColor);
	}
	
	public void setRedPointCustomerNumber(int number,int textSize,int textColor,int backgroundColor) {
		if (null == mRedEffectView) {
			mRedEffectView = new BadgeView(getContext(), this);
		}
		
		final Resources resource = getResources();
		final DisplayMetrics metrics = resource.getDisplayMetrics();
		final float density = metrics.density;
		
		if (0 == mWidth) {
			// The top value 3 is written in directly, so it ignores setRedPointMarginTop.
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, 3);
		}else {
			// E.g. margin 4 and size 9 give a left-or-right margin of -5.
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT - textSize, REDPOINTMARGIN_TOP);
		}
		
		mRedEffectView.setBadgeBackgroundColor(backgroundColor);
		mRedEffectView.setTextSize(textSize);
		mRedEffectView.setTextColor(textColor);
		mRedEffectView.setText(String.valueOf(number));
	}
	
	public void setRedPointCustomerGravity(int gravity) {
		if (null != mRedEffectView) {
			mRedEffectView.setBadgePosition(gravity);
		}
	}
	
	/**
	 * The new value only affects badge setters called afterwards; a badge that is already placed
	 * keeps its margin.
	 */
	public void setRedPointMarginLeftorright(int x) {
		REDPOINTMARGIN_LEFTORRIGHT = x;
	}
	
	public void setRedPointMarginTop(int y) {
		REDPOINTMARGIN_TOP = y;
	}
	
	public void setRedPointBackgroundColor(int color) {
		if (null != mRedEffectView) {
			mRedEffectView.setBadgeBackgroundColor(color);
		}
	}
	
	public void redPointShowCustomer() {
		if (null != mRedEffectView) {
			// Acts only when the badge is hidden. It resets the margin to (left-or-right, top)
			// whatever the style, overwriting any margin derived from the text.
			if (!mRedEffectView.isShown()) {
				mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT, REDPOINTMARGIN_TOP);
				mRedEffectView.show();
			}
		}
	}
}
