/*
 * Holds static lookup tables for framework error codes, filled once in the class's static
 * initializer. A numeric code is resolved in two steps: errorcodeMap turns the eight-digit string
 * into a symbolic name, then errorinfoMap turns that name into a Chinese message, e.g. "21020202"
 * → "kHLErrorPKGDownloadWriteError" → "离线包处理失败". Tamper-check codes skip the name step and go
 * straight to their message in OFFLINE_SECURITY_MAP, whose keys match the three string constants
 * at the end. All keys are strings, so an int code has to be converted to its eight-digit string
 * before lookup.
 */
package com.wellebex.gmubase.error;

import androidx.collection.ArrayMap;

/**
 * The maps are final references but ArrayMap is mutable, so a put from any caller changes these
 * shared tables for the whole process; a get for an unknown key returns null.
 */
public class ErrorDefs {
    /**
     * 框架错误码统一汇总
     * 10xxxxxx     Light模块信息
     * 20010xxx     Light应用加载错误
     * 21020xxx     离线包处理错误
     * 1067xxxx     离线包防篡改错误码
     */

    /**
     * 标准错误码列表 errorcodeMap
     * 错误码注解列表 errorinfoMap
     * 离线包防篡改MAP OFFLINE_SECURITY_MAP
     */

    // 标准错误码列表
    public static final ArrayMap<String, String> errorcodeMap = new ArrayMap<String, String>();

    // 错误码注解列表
    public static final ArrayMap<String, String> errorinfoMap = new ArrayMap<String, String>();

    // 离线包防篡改错误码 -> 错误说明
    public static final ArrayMap<String, String> OFFLINE_SECURITY_MAP = new ArrayMap<String, String>();

    static {
        /**
         * 填充errorcodeMap
         * key 错误码       xxxxxxxx
         * value 错误定义   kHL.....
         */

        //**************************************10模块错误码***********************************
        errorcodeMap.put("10010000", "kHLErrorParamNoNetwork");

        //**************************************20模块错误码***********************************
        //20
        errorcodeMap.put("20010100", "kHLErrorParamError");

        //20 01 02xx
        errorcodeMap.put("20010200", "kHLErrorWebLoadFailed");
        // Codes read as module (2 digits), submodule (2), group (2), item (2): "20010201" is item
        // 01 of group 02 in module 20, submodule 01.
        errorcodeMap.put("20010201", "kHLErrorWebLoadFailedURLParsingFailed");

        //20 01 03xx
        errorcodeMap.put("20010300", "kHLErrorJSNLoadFailed");
        errorcodeMap.put("20010301", "kHLErrorJSNLoadFailedURLParsingFailed");

        //20 01 04xx
        errorcodeMap.put("20010400", "kHLErrorLightWebLoadFailedUnknown");
        errorcodeMap.put("20010401", "kHLErrorLightWebLoadFailedURLParsingFailed");
        errorcodeMap.put("20010402", "kHLErrorLightWebLoadFailedDataParsingFailed");

        //20 01 05xx
        errorcodeMap.put("20010500", "kHLErrorMiniappLoadFailedUnknown");
        errorcodeMap.put("20010501", "kHLErrorMiniappLoadFailedURLParsingFailed");
        errorcodeMap.put("20010502", "kHLErrorMiniappLoadFailedDataParsingFailed");
        errorcodeMap.put("20010503", "kHLErrorMiniappLoadFailedLoadFailed");
        errorcodeMap.put("20010504", "kHLErrorMiniappLoadFailedBundleJsLoadFailed");
        errorcodeMap.put("20010505", "kHLErrorMiniappLoadFailedConfigParsingFailed");
        errorcodeMap.put("20010506", "kHLErrorMiniappLoadFailedMainfestJsonNotAnObject");
        // Group 05 has eight entries, 00 through 07, and all of them map to the same message, so
        // only the symbolic name tells these causes apart.
        errorcodeMap.put("20010507", "kHLErrorMiniappLoadFailedMainfestJsonTabBarListNotAnObject");

        //20 01 06xx
        errorcodeMap.put("20010600", "kHLErrorMiniappLoadFailedTemplateNotFound");
        errorcodeMap.put("20010601", "kHLErrorMiniappLoadFailedMainfestNotFound");
        errorcodeMap.put("20010602", "kHLErrorMiniappLoadFailedMainfestParsingFailed");
        // Group 06 ends at item 03; a code such as "20010604" has no entry and its lookup yields
        // null.
        errorcodeMap.put("20010603", "kHLErrorMiniappLoadFailedMPInfoParsingFailed");

        //21 02
        errorcodeMap.put("21020100", "kHLErrorPKGInfoRequestFailed");
        // The 21 02 codes split by the digits after the prefix: 01xx request info, 11x virtual
        // domain, 2xx download, 3xx unzip, and 4xx move, as the names show.
        errorcodeMap.put("21020101", "kHLErrorPKGInfoRequestInternalError");

        //21 02 11x
        errorcodeMap.put("21020110", "kHLErrorPKGInfoVirtualDomainNotAString");
        errorcodeMap.put("21020111", "kHLErrorPKGInfoVirtualDomainNotEQVhost");

        //21 02 2xx
        errorcodeMap.put("21020200", "kHLErrorPKGDealError");
        errorcodeMap.put("21020201", "kHLErrorPKGDownloadNetWorkError");
        errorcodeMap.put("21020202", "kHLErrorPKGDownloadWriteError");

        //21 02 3xx
        errorcodeMap.put("21020301", "kHLErrorPKGUnzipErrorOpenFailed");
        // The 3xx and 4xx groups start at item 01, so "21020300" and "21020400" have no entry.
        errorcodeMap.put("21020302", "kHLErrorPKGUnzipErrorRemoveOldFileFailed");
        errorcodeMap.put("21020303", "kHLErrorPKGUnzipErrorUnzipToDestDirectoryFailed");
        errorcodeMap.put("21020304", "kHLErrorPKGUnzipErrorRemoveZipFileFailed");
        errorcodeMap.put("21020305", "kHLErrorPKGUnzipErrorCleanZipDirectoryFailed");
        errorcodeMap.put("21020306", "kHLErrorPKGUnzipErrorCleanStreamDirectoryFailed");

        //21 02 4xx
        errorcodeMap.put("21020401", "kHLErrorPKGUnzipErrorMoveFailedSourceDirectoryNotExist");
        errorcodeMap.put("21020402", "kHLErrorPKGUnzipErrorMoveFailedCreateTempDirectoryFailed");
        errorcodeMap.put("21020403", "kHLErrorPKGUnzipErrorMoveFailedRemoveDestDirectoryFailed");
        errorcodeMap.put("21020404", "kHLErrorPKGUnzipErrorMoveFailedCopyToStreamDirectoryFailed");

        /**
         * 填充errorinfoMap
         * key 错误定义 xxxxxxxx
         * value 错误注释 xxxxxxxx
         */
        errorinfoMap.put("kHLErrorParamNoNetwork", "无网络");
        // errorinfoMap is keyed by the symbolic names, not by codes; each of the 38 names in
        // errorcodeMap has an entry here, so a successful first lookup always finds a message.
        errorinfoMap.put("kHLErrorParamError", "传参错误");

        //20 01 02
        errorinfoMap.put("kHLErrorWebLoadFailed", "加载失败");
        // Messages repeat across entries, so the mapping from name to message is many-to-one and
        // cannot be inverted to recover a name.
        errorinfoMap.put("kHLErrorWebLoadFailedURLParsingFailed", "加载失败");

        //20 01 03xx
        errorinfoMap.put("kHLErrorJSNLoadFailed", "加载失败");
        errorinfoMap.put("kHLErrorJSNLoadFailedURLParsingFailed", "加载失败");

        //20 01 04xx
        errorinfoMap.put("kHLErrorLightWebLoadFailedUnknown", "加载失败");
        errorinfoMap.put("kHLErrorLightWebLoadFailedURLParsingFailed", "加载失败");
        errorinfoMap.put("kHLErrorLightWebLoadFailedDataParsingFailed", "加载失败");

        //20 01 05xx
        errorinfoMap.put("kHLErrorMiniappLoadFailedUnknown", "加载失败");
        errorinfoMap.put("kHLErrorMiniappLoadFailedURLParsingFailed", "加载失败");
        errorinfoMap.put("kHLErrorMiniappLoadFailedDataParsingFailed", "加载失败");
        errorinfoMap.put("kHLErrorMiniappLoadFailedLoadFailed", "加载失败");
        errorinfoMap.put("kHLErrorMiniappLoadFailedBundleJsLoadFailed", "加载失败");
        errorinfoMap.put("kHLErrorMiniappLoadFailedConfigParsingFailed", "加载失败");
        errorinfoMap.put("kHLErrorMiniappLoadFailedMainfestJsonNotAnObject", "加载失败");
        errorinfoMap.put("kHLErrorMiniappLoadFailedMainfestJsonTabBarListNotAnObject", "加载失败");

        //20 01 06xx
        errorinfoMap.put("kHLErrorMiniappLoadFailedTemplateNotFound", "读取预置信息");
        // The four group 06 names share a message that differs from the one used by the other 20
        // 01 load failures.
        errorinfoMap.put("kHLErrorMiniappLoadFailedMainfestNotFound", "读取预置信息");
        errorinfoMap.put("kHLErrorMiniappLoadFailedMainfestParsingFailed", "读取预置信息");
        errorinfoMap.put("kHLErrorMiniappLoadFailedMPInfoParsingFailed", "读取预置信息");


        //21 02
        errorinfoMap.put("kHLErrorPKGInfoRequestFailed", "离线包处理失败");
        // All 17 names in the 21 02 range share the same message.
        errorinfoMap.put("kHLErrorPKGInfoRequestInternalError", "离线包处理失败");

        //21 02 11x
        errorinfoMap.put("kHLErrorPKGInfoVirtualDomainNotAString", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGInfoVirtualDomainNotEQVhost", "离线包处理失败");

        //21 02 2xx
        errorinfoMap.put("kHLErrorPKGDealError", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGDownloadNetWorkError", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGDownloadWriteError", "离线包处理失败");

        //21 02 3xx
        errorinfoMap.put("kHLErrorPKGUnzipErrorOpenFailed", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorRemoveOldFileFailed", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorUnzipToDestDirectoryFailed", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorRemoveZipFileFailed", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorCleanZipDirectoryFailed", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorCleanStreamDirectoryFailed", "离线包处理失败");

        //21 02 4xx
        errorinfoMap.put("kHLErrorPKGUnzipErrorMoveFailedSourceDirectoryNotExist", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorMoveFailedCreateTempDirectoryFailed", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorMoveFailedRemoveDestDirectoryFailed", "离线包处理失败");
        errorinfoMap.put("kHLErrorPKGUnzipErrorMoveFailedCopyToStreamDirectoryFailed", "离线包处理失败");

        //**********************************离线包防篡改错误码信息补充************************************
        OFFLINE_SECURITY_MAP.put("10670009", "离线包文件被删除");
        // These 1067xxxx keys appear in neither of the other maps, so the two-step lookup returns
        // null for them; they must be looked up in OFFLINE_SECURITY_MAP directly.
        OFFLINE_SECURITY_MAP.put("10670010", "离线包文件不在防篡改清单内");
        OFFLINE_SECURITY_MAP.put("10670011", "离线包文件已被篡改");
    }

    /**
     * These constants repeat the OFFLINE_SECURITY_MAP keys as separate literals, so
     * OFFLINE_SECURITY_MAP.get(OFFLINE_PKG_FILE_IS_DAMAGED) finds the tampered-file message;
     * changing one side without the other makes that lookup return null.
     */
    public static final String OFFLINE_PKG_FILE_IS_NOT_EXIST = "10670009";
    public static final String OFFLINE_PKG_FILE_IS_NOT_PROTECTED = "10670010";
    public static final String OFFLINE_PKG_FILE_IS_DAMAGED = "10670011";
}
