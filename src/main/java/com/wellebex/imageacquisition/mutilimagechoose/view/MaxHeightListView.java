/*
 * A ListView whose height is capped at maxHeight when the parent lets it choose (AT_MOST or
 * UNSPECIFIED), while an EXACTLY size is used as given. maxHeight starts at 0, so setMaxHeight
 * must be called first or the list measures to zero height under those modes.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxHeightListView extends ListView {
    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
    }

    private int maxHeight = 0;

    public void setMaxHeight(int maxHeight){
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h;
        int sh = MeasureSpec.getSize(heightMeasureSpec);
        int sm = MeasureSpec.getMode(heightMeasureSpec);
        switch (sm) {
            case MeasureSpec.AT_MOST://wrap或match
            case MeasureSpec.UNSPECIFIED:
                if( sh > maxHeight ){
                    h = maxHeight;
                }else{
                    h = sh;
                }
                break;
            default:
                //EXACTLY
                h = sh;
                break;
        }
        // Only the size is replaced and the mode is kept. For example, AT_MOST 1500 with maxHeight
        // 1400 becomes AT_MOST 1400.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, sm));
    }
}
