package com.wellebex.servicegmu;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 离线包差量更新相关目录
 */
public class Constant {
    /** 离线包差量更新根目录（沙盒下 lightstream） */
    public static final String LightStreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/lightstream";
    /** 差量包解压临时目录前缀，实际目录为 streamdifftemp_<h5AppId>_<version> */
    public static final String StreamDiffTempDirectory = LightStreamDirectory + "/streamdifftemp";
    /** 旧版本与差量包合并的临时目录，实际目录为 streamdiff/<h5AppId>_<version> */
    public static final String StreamDiffDirectory = LightStreamDirectory + "/streamdiff";
}
