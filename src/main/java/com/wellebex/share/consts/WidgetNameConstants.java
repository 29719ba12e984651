package com.wellebex.share.consts;

import com.wellebex.gmubase.R;

/**
 * <功能描述> 分享面板内置控件（复制、更多）的图标
 */

public class WidgetNameConstants {
    //“复制”按钮图标
    public static final int COPY_ICON = R.drawable.hlgb_share_copy;
    //“更多”按钮图标
    public static final int MORE_ICON = R.drawable.hlgb_share_more;
}
