/*
 * Builds a vertical title block: a single-line main title over a centered single-line subtitle,
 * both white, in containers sized from the screen density. setSecondTitle hides the subtitle row
 * when the text is empty. It also chooses the main title size: a fixed 16 dip while a subtitle
 * shows, otherwise the size last given to setTitleSize. Until setSecondTitle is first called, the
 * subtitle row is visible even though it is empty.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题 View
 */
public class TitleViewLayout extends LinearLayout {

    private TextView mTitleLabel;
    private TextView mSecondTitleLabel;
    private LinearLayout mSecondTitleViewContainer;
    /**
     * Title size to use when no subtitle is shown; 16 until setTitleSize changes it.
     */
    private Float mTitleFontSize = 16f;
    public TitleViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Pixels per dip, used to turn the fixed heights into pixels; for example at density 3 the
        // 19 dip title row is 57 px.
        float dimensionScale = getResources().getDisplayMetrics().density;

        // init title label
        mTitleLabel = new TextView(context);
        // Weight 1 lets the title row take the space left after the subtitle row in the vertical
        // layout.
        mTitleLabel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (dimensionScale * 19f),
                1f));
        mTitleLabel.setGravity(Gravity.CENTER);
        mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitleLabel.setTextColor(Color.WHITE);
        mTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        mTitleLabel.setSingleLine();
        addView(mTitleLabel);

        // Wrapping the subtitle in its own horizontal row lets callers add views beside it through
        // getSecondTitleViewContainer.
        mSecondTitleViewContainer = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dimensionScale*15f));
        // The 3 dip top margin separates the subtitle row from the title.
        layoutParams.topMargin = (int) (3 * dimensionScale);
        mSecondTitleViewContainer.setLayoutParams(layoutParams);
        mSecondTitleViewContainer.setGravity(Gravity.CENTER);
        mSecondTitleViewContainer.setOrientation(HORIZONTAL);
        addView(mSecondTitleViewContainer);

        // init second title label
        mSecondTitleLabel = new TextView(context);
        mSecondTitleLabel.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (dimensionScale * 15f)));
        mSecondTitleLabel.setGravity(Gravity.CENTER);
        mSecondTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mSecondTitleLabel.setTextColor(Color.WHITE);
        mSecondTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        mSecondTitleLabel.setSingleLine();
        mSecondTitleViewContainer.addView(mSecondTitleLabel);
    }

    public void setTitle(CharSequence title) {
        mTitleLabel.setText(title);

    }

    public void setSecondTitle(CharSequence secondTitle){
        mSecondTitleLabel.setText(secondTitle);
        // Empty or null text hides the whole row, including any views callers added to it.
        mSecondTitleViewContainer.setVisibility(TextUtils.isEmpty(secondTitle) ? GONE : VISIBLE);
        // With a subtitle the title is fixed at 16 dip; without one it goes back to the stored
        // mTitleFontSize.
        if (!TextUtils.isEmpty(secondTitle)) {
            mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else {
            mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleFontSize);
        }
    }

    public CharSequence getTitle(){
        return mTitleLabel.getText();
    }

    public CharSequence getSecondTitle(){
        return mSecondTitleLabel.getText();
    }

    public void setTitleColor(int color){
        mTitleLabel.setTextColor(color);
    }

    /**
     * Applies at once and is stored, but a later setSecondTitle with non-empty text resets the
     * title to 16 dip.
     */
    public void setTitleSize(Float fontsize){
        this.mTitleFontSize = fontsize;
        mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontsize);
    }

    public void setSecondTitleColor(int color){
        mSecondTitleLabel.setTextColor(color);
    }

    public LinearLayout getSecondTitleViewContainer(){
        return this.mSecondTitleViewContainer;
    }

    public TextView getTitleLabel(){
        return mTitleLabel;
    }
    public TextView getSecondTitleLabel(){
        return mSecondTitleLabel;
    }

}
