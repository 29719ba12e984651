/*
 * Stand-in for Apache Weex's RenderContainer: the FrameLayout a page is rendered into (its root view).
 */
package org.apache.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {

    public RenderContainer(Context context) {
        super(context);
    }
}
