/*
 * Holds two process-wide static values, a boolean flag and a View reference, that any code can
 * read or reassign.
 */
package org.apache.weex.utils.tools;

import android.view.View;

public class InputUtil {
    /**
     * Starts false until some caller sets it.
     */
    public static boolean isShow = false;
    public static View FocusInput;
}
