/*
 * Maps offline H5 package requests to local files, bundled assets or remote fallback addresses,
 * and verifies and decrypts package contents. A URL counts as offline when it carries the
 * ".vhost.light.com" suffix or a path under the stream directory. The widget map is keyed by
 * virtual domain and loaded from preferences when the singleton is first built; it supplies the
 * app id, version and fallback URL used to choose a stream/<appId>/<version> directory. Hash
 * manifests, config manifests, digest flags and the protected package list persist as delimited
 * strings through MultiProcessDataHelper, with in-memory caches in front of decryption. Pages
 * opened from packages are reference-counted per path name.
 */
package com.wellebex.update;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.MimeTypeMap;

import com.wellebex.gmubase.Interface.IInterceptListener;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.LocalResourceInfo;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.MIMEHelper;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;
import com.wellebex.gmubase.utils.ResourceReCoverUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Singleton reached through getInstance. The private constructor reloads the shared static widget
 * map and sets up the per-instance decrypted-file cache, so static helpers such as
 * checkVisualDomain see persisted widgets only after the first getInstance call.
 */
public class GmuOfflinePackManager {
    /**
     * Created lazily on the first getInstance call and not replaced afterwards.
     */
    private static GmuOfflinePackManager mInstance = null;
    private static final String tag = "offlinepack";
    private static String StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
    /**
     * Keys are virtual domains such as "ninedemo.vhost.light.com". Values are JSON strings read
     * for h5AppId, version, failbackUrl, url, network, recentVer and isSync. The field is public
     * and replaceable, so readers check it for null.
     */
    public static ConcurrentHashMap<String, String> CurrentOfflineWidgetMap = new ConcurrentHashMap<>();
    /**
     * Suffix added to a widget id to form its virtual domain; its presence anywhere in a URL makes
     * isOfflinePack return true.
     */
    private static final String PackFlag = ".vhost.light.com";
    private static final String OFFLINE_PAGE_DATA_MAP = "offline_pageData_map";
    private static final String RECENT_LOCAL_WIDGETS_MAP = "light_offlinepack_r_l_map";
    private static final String OFFLINE_LOCAL_VERSION_MAP = "offline_local_version_map";
    /**
     * Storage key holding the protected package names joined with "^", read and written by the
     * register and check methods near the end of the class.
     */
    private static final String PROTECTED_PKG_LIST = "protectedPkgList";
    /**
     * Preference key whose value the constructor decodes with transStringToMap into the widget
     * map.
     */
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";

    /**
     * Key of the persisted map from widget name to a digest flag; storePresetStreamHashJSON writes
     * "true" and getOfflineGmuDigest parses it back as a boolean.
     */
    private static final String OFFLINE_DIGEST_MAP = "offline_digest_map";
    /**
     * Key of the persisted map from "<streamId>_<version>" to gmu-config-manifest.json text, which
     * also serves as the encryption config cache.
     */
    private static final String OFFLINE_CONFIG_JSON = "offline_config_json";

    /**
     * Key of the persisted map from "<streamId>_<version>" to the hash manifest envelope as read
     * from disk; decryption happens on read in getOfflineGmuHashJSON.
     */
    private static final String OFFLINE_HASH_JSON = "offline_hash_json";
    private ConcurrentHashMap<String,String> offlinePageMap;
    /**
     * In-memory value set by disableDiffService; isDisableDiffService consults it only once that
     * method has stored its marker preference.
     */
    private static boolean disableDiffService = false;
    /**
     * Cached "config" object of the service gmu config. It stays null until a load succeeds, and
     * becomes an empty object when the loaded config has no "config" entry, so the load isn't
     * repeated.
     */
    private static JSONObject serviceGmuConfig = null;

    /** 已加载的离线包页面记录 */
    private static final HashMap<String, String> LOAD_OFFLINE_URL_MAP = new HashMap<>();         //存放已加载的离线包地址
    /**
     * Open count per page path name, kept in step with LOAD_OFFLINE_URL_MAP. Both entries are
     * created on the first recordOfflinePageIn and dropped together when the count returns to
     * zero.
     */
    private static final HashMap<String, AtomicInteger> LOAD_OFFLINE_COUNT_MAP = new HashMap<>();

    /**
     * Decrypted hash manifests keyed by "<streamId>_<version>". updateOfflineGmuHashJSON evicts
     * the entry for a name, so the next read decrypts the newly stored envelope.
     */
    private static ConcurrentHashMap<String, String> MANIFestCACHE = new ConcurrentHashMap<>();

    /**
     * File name that storePresetStreamHashJSON looks for in a version directory to store the hash
     * manifest and set the widget's digest flag.
     */
    public static String GMU_HASH_MANIFEST_JSON = "gmu-hash-manifest-v2.json";
    private GmuOfflinePackManager() {
        // Replaces whatever map the static field held, including one set earlier through
        // setCurrentOfflineWidgetMap, with the persisted widgets.
        CurrentOfflineWidgetMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP));

        if(CurrentOfflineWidgetMap == null){
            CurrentOfflineWidgetMap = new ConcurrentHashMap<>();
        }
        // sizeOf returns 1 for every entry, so the capacity of 10 counts decrypted files whatever
        // their length; least recently used paths are evicted first.
        decryptFileCache = new LruCache<String, String>(10){
            @Override
            protected int sizeOf(String key, String value) {
                return 1;
            }
        };
    }



    /**
     * Later calls return the same object; only the first one triggers the widget map reload done
     * in the constructor.
     */
    public static GmuOfflinePackManager getInstance() {

        if (mInstance == null) {
            mInstance = new GmuOfflinePackManager();
        }
        return mInstance;

    }

    /**
     * An empty or null argument restores the default AppConfig-based path. The change affects
     * every later path build and every offline-URL substring test.
     */
    public void reSetStreamDirectory( String streamPath) {

         if(!TextUtils.isEmpty(streamPath)){
             StreamDirectory = streamPath;
         }else{
             StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
         }

    }
    public ConcurrentHashMap<String, String> getCurrentOfflineWidgetMap() {

        return CurrentOfflineWidgetMap;

    }

    /**
     * Accepts null; checkVisualDomain, isSync and getMatchedUrlFromLocalFiles all test the map for
     * null before use.
     */
    public static void setCurrentOfflineWidgetMap( ConcurrentHashMap<String, String> currentOfflineWidgetMap) {

        CurrentOfflineWidgetMap = currentOfflineWidgetMap;
    }

    /**
     * True only for a non-empty key present in the widget map. The key must be the full virtual
     * domain, not the bare widget id.
     */
    public static boolean checkVisualDomain(String VisualDomain) {

        return (!TextUtils.isEmpty(VisualDomain) && CurrentOfflineWidgetMap != null && CurrentOfflineWidgetMap.containsKey(VisualDomain)) ;
    }

    /**
     * Appends the suffix, so "ninedemo" is looked up as "ninedemo.vhost.light.com". Returns null
     * when the widget isn't registered or its stored value isn't valid JSON.
     */
    public JSONObject getOfflineWidgetInfo(String widgetId){
        if(checkVisualDomain(widgetId + PackFlag)){
            try {
                return new JSONObject(CurrentOfflineWidgetMap.get(widgetId + PackFlag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the "isSync" field of a widget entry keyed by full virtual domain; an absent key,
     * unparseable JSON or an absent field all give false.
     */
    public static boolean isSync(String key){
        if(!TextUtils.isEmpty(key)){
            try{
                if(CurrentOfflineWidgetMap != null && CurrentOfflineWidgetMap.containsKey(key)){
                    String widgetInfo = CurrentOfflineWidgetMap.get(key);
                    if(widgetInfo != null){
                        return new JSONObject(widgetInfo).optBoolean("isSync");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * 判断请求是否是离线包
     * @param url
     * @return
     */
    public boolean isOfflinePack(String url){
        // A plain substring test: either the virtual-domain suffix or the current stream directory
        // path anywhere in the URL qualifies, with no check of scheme or position.
        return (!TextUtils.isEmpty(url) && (url.contains(PackFlag) || url.contains(StreamDirectory)));
    }

    /**
     * 请求url
     * @param requsetUrl 例如:ninedemo.vhost.light.com/index.html?123#456
     * @return
     */
    public List<Object> getMatchedUrlFromLocalFiles(String requsetUrl) {
        List<Object> result = null;
        try {
            String VisualDomain = getDomain(requsetUrl);   //ninedemo.vhost.light.com

            final String detectedURL = detectWebResourceURL(requsetUrl, VisualDomain);   // /index.html
            // Everything after the last occurrence of the resource path is the query and hash. If
            // detectWebResourceURL returns null this throws, and the outer catch returns null.
            String requestParams = requsetUrl.substring(requsetUrl.lastIndexOf(detectedURL) + detectedURL.length());   //取得请求参数 ?123#456，便于最后拼接给前端离线请求
            //从map中拿到该url对应的widgetId
            if(CurrentOfflineWidgetMap != null && CurrentOfflineWidgetMap.containsKey(VisualDomain) && !GmuManager.getInstance().getPreviewStatus()){// 拿到此widgetID的具体信息
                //此VisualDomain对应的widget是要使用离线包的
                String widgetInfo = CurrentOfflineWidgetMap.get(VisualDomain);
                // Reached only when the domain is registered and GmuManager's preview status is
                // false. In preview mode a registered widget takes the else branch, which never
                // reads the stored version.
                JSONObject widgetInfoJson = new JSONObject(widgetInfo);
                String h5AppId = widgetInfoJson.optString("h5AppId", "");
                String version = widgetInfoJson.optString("version", "");
                String failbackUrl = widgetInfoJson.optString("failbackUrl", "");
                String url = widgetInfoJson.optString("url", "");
                String network = widgetInfoJson.optString("network", "");
                String recentVer = widgetInfoJson.optString("recentVer", "");
                boolean isSync = widgetInfoJson.optBoolean("isSync");

                // Without both an app id and a version nothing below runs, and the method returns
                // null without trying other versions or assets.
                if(!TextUtils.isEmpty(h5AppId) && !TextUtils.isEmpty(version)) {
                    //此VisualDomain对应的widget是要使用离线包的
                    if (!TextUtils.isEmpty(detectedURL)) {
                        //检测到真实的请求读取指定url   Ninedemo.vhost.light.com/indexhtml
                        String possibleLocalFilePathName = StreamDirectory + File.separator + h5AppId + File.separator + version + File.separator + detectedURL;

                        //离线包中是否存在此版本的资源
                        File file = new File(possibleLocalFilePathName);

                        if (file.exists()) {
                            //如果存在，即返回此文件，如果不存在，执行回退
                            String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                            result = new ArrayList<Object>(2);
                            result.add("useLocal");
                            result.add("file://" + StreamDirectory + File.separator + h5AppId + File.separator + version + detectedURL + requestParams);
                            LogUtils.d(tag , "此wigetID=" + h5AppId + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType="+ MimeType);
                            return result;
                        }else if(isSync){
                            //是正常访问方式，判断此widgetId下是否有其它已经下载的离线版本，如果有则读取其它版本。
                            File widgetIdfile = new File(StreamDirectory + "/" + h5AppId);
                            // When the exact version is absent and the widget is marked isSync,
                            // the highest version directory under the app id is tried instead,
                            // whatever the network state. If the file isn't there either, the
                            // method returns null without trying assets.
                            if(widgetIdfile.exists() && widgetIdfile.isDirectory() && widgetIdfile.listFiles() != null && widgetIdfile.listFiles().length > 0){
                                //有除了正常access的版本外，其它已有版本，取其中最新的版本来使用
                                File[] VersionFileList = widgetIdfile.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File file) {
                                        return file.isDirectory();
                                    } });
                                // Starts from the first directory and replaces the running maximum
                                // each time BaseTool.compareVersion returns 1 for a later name;
                                // the same scan appears in the other fallback branches.
                                String maxVersion = VersionFileList[0].getName();
                                for(File deVerFile : VersionFileList){
                                    if(BaseTool.compareVersion(deVerFile.getName(), maxVersion) == 1){
                                        maxVersion = deVerFile.getName();
                                    }
                                }
                                String maxVerFilePathName = StreamDirectory + File.separator + h5AppId + File.separator + maxVersion + File.separator + detectedURL;

                                File maxVerfile = new File(maxVerFilePathName);
                                if (maxVerfile.exists()) {
                                    //如果存在，即返回此文件，如果不存在，执行回退
                                    String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                    result = new ArrayList<Object>(2);
                                    result.add("useLocal");
                                    result.add("file://" + StreamDirectory + File.separator + h5AppId + File.separator + maxVersion + detectedURL + requestParams);
                                    LogUtils.d(tag, "此wigetID=" + h5AppId + "version=" + maxVersion + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                                    return result;
                                }
                            }
                        }else{
                            //有网络时返回failbackUrl对应的下载地址
                            if(NetworkManager.getInstance().isNetworkConnected()){
                                result = new ArrayList<Object>(3);
                                result.add("download");
                                result.add(failbackUrl.substring(0, failbackUrl.lastIndexOf("/index.html")) + detectedURL + requestParams);
                                LogUtils.d(tag, "此wigetID=" + h5AppId + "version=" + version + "detectedURL=" + detectedURL + "对应缓存文件不存在, 返回failbackUrl=" + failbackUrl);
                                return result;
                            }
                            //无网络时，取此widgetId下已有的最新版本
                            File widgetIdfile = new File(StreamDirectory + "/" + h5AppId);
                            // Offline, the lookup falls back to the highest local version as in
                            // the isSync branch. If that version lacks the file, null is returned,
                            // because assets are listed only when the app directory is absent or
                            // empty.
                            if(widgetIdfile.exists() && widgetIdfile.isDirectory() && widgetIdfile.listFiles() != null && widgetIdfile.listFiles().length > 0){
                                File[] VersionFileList = widgetIdfile.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File file) {
                                        return file.isDirectory();
                                    } });
                                String maxVersion = VersionFileList[0].getName();
                                for(File deVerFile : VersionFileList){
                                    if(BaseTool.compareVersion(deVerFile.getName(), maxVersion) == 1){
                                        maxVersion = deVerFile.getName();
                                    }
                                }
                                String maxVerFilePathName = StreamDirectory + File.separator + h5AppId + File.separator + maxVersion + File.separator + detectedURL;

                                File maxVerfile = new File(maxVerFilePathName);
                                if (maxVerfile.exists()) {
                                    String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                    result = new ArrayList<Object>(2);
                                    result.add("useLocal");
                                    result.add("file://" + StreamDirectory + File.separator + h5AppId + File.separator + maxVersion + detectedURL + requestParams);
                                    LogUtils.d(tag, "此wigetID=" + h5AppId + "version=" + maxVersion + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                                    return result;
                                }
                            }else {
                                //本地目录不存在时，从assets中查找预置版本
                                String[] VersionList = HybridCore.getInstance().getContext().getAssets().list(GmuUtils.constructAssetName("stream/" + h5AppId));
                                if(VersionList != null && VersionList.length > 0){
                                    String maxVersion = VersionList[0];
                                    for(int i = 0; i< VersionList.length; i++){
                                        if(BaseTool.compareVersion(VersionList[i], maxVersion) == 1){
                                            maxVersion = VersionList[i];
                                        }
                                    }
                                    String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                    result = new ArrayList<Object>(2);
                                    result.add("useLocal");
                                    result.add(GmuUtils.constructAssetName("stream/" + h5AppId) + File.separator + maxVersion + detectedURL + requestParams);
                                    LogUtils.d(tag , "此wigetID=" + h5AppId + "version=" + maxVersion + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType="+ MimeType);
                                    return result;
                                }
                            }
                        }
                    }
                }
            }else{
                // This branch covers an unregistered domain or preview mode. The widget id is the
                // text before the first dot ("ninedemo" from "ninedemo.vhost.light.com"). The
                // highest local version is searched first, then the bundled assets, and the
                // network is never consulted.
                String widgetId = VisualDomain.substring(0, VisualDomain.indexOf("."));
                String widgetIdfileName = StreamDirectory + "/" + widgetId;
                // 取 widgetId 文件夹下的最大版本
                File widgetIdfile = new File(widgetIdfileName);

                // Same scan as above, but the file in the chosen version must exist; otherwise
                // control reaches the final return null.
                if(widgetIdfile.exists() && widgetIdfile.isDirectory() && widgetIdfile.listFiles() != null && widgetIdfile.listFiles().length > 0){
                    //有除了正常access的版本外，其它已有版本，取其中最新的版本来使用
                    File[] VersionFileList = widgetIdfile.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isDirectory();
                        } });
                    String maxVersion = VersionFileList[0].getName();
                    for(File deVerFile : VersionFileList){
                        if(BaseTool.compareVersion(deVerFile.getName(), maxVersion) == 1){
                            maxVersion = deVerFile.getName();
                        }
                    }


                    String maxVerFilePathName = StreamDirectory + File.separator + widgetId + File.separator + maxVersion + File.separator + detectedURL;
                    File maxVerfile = new File(maxVerFilePathName);
                    if (maxVerfile.exists()) {
                        //如果存在，即返回此文件，如果不存在，执行回退
                        String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                        result = new ArrayList<Object>(2);
                        result.add("useLocal");
                        result.add("file://" + StreamDirectory + File.separator + widgetId + File.separator + maxVersion + detectedURL + requestParams);
                        LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + maxVersion + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                        return result;
                    }
                }else {
                    //本地目录不存在时，从assets中查找预置版本
                    String[] VersionList = HybridCore.getInstance().getContext().getAssets().list(GmuUtils.constructAssetName("stream/" + widgetId));
                    if(VersionList != null && VersionList.length > 0){
                        //取其中最新的版本来使用
                        String maxVersion = VersionList[0];
                        for(int i = 0; i< VersionList.length; i++){
                            if(BaseTool.compareVersion(VersionList[i], maxVersion) == 1){
                                maxVersion = VersionList[i];
                            }
                        }

                        String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                        result = new ArrayList<Object>(2);
                        result.add("useLocal");
                        result.add(GmuUtils.constructAssetName("stream/" + widgetId) + File.separator + maxVersion + detectedURL + requestParams);
                        LogUtils.d(tag , "此wigetID=" + widgetId + "version=" + maxVersion + " 对应的缓存文件存在，直接使用缓存文件\n  标记:useLocal, detectedURL=" + detectedURL + ",  MimeType="+ MimeType);
                        return result;
                    }
                }
            }
            // Reached when a branch found no candidate; exceptions also end in null below.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取域名
    public  String getDomain(String url) {
        // Returns everything before the first "/", for scheme-less URLs like the example on
        // getMatchedUrlFromLocalFiles. A URL with no "/" makes substring throw, and that exception
        // is not caught here.
        if(TextUtils.isEmpty(url)){
            return "";
        }
        return url.substring(0, url.indexOf("/"));
    }

    //获取虚拟域名
    public  String getVirtualDomain(String url) {
        // Rebuilds "<widgetId>.vhost.light.com" from either URL form getWidgetId understands;
        // returns "" when no id is found.
        String widgetId = getWidgetId(url);
        if (!TextUtils.isEmpty(widgetId))
            return widgetId + PackFlag;
        return "";
    }

    //是不是离线包并且获取widgetId
    public  String getWidgetId(String url) {
        // Handles two forms. With the virtual-domain suffix, the id is the text before the first
        // dot. Otherwise it is the segment right after "<StreamDirectory>/", so
        // ".../stream/ninedemo/3.0.1/index.html" gives "ninedemo". Index errors are caught and
        // leave "".
        String widgetId = "";
        try{
            if(isOfflinePack(url)){
                if (url.contains(PackFlag))
                    widgetId = url.substring(0, url.indexOf("."));
                else {
                    String realWidgetId = url.substring(url.indexOf(StreamDirectory + "/")+ (StreamDirectory + "/").length());
                    widgetId = realWidgetId.substring(0, realWidgetId.indexOf("/"));
                }
            }
        }catch(StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }

        return widgetId;
    }
    /**
     * 根据请求的url返回需要请求的真实url 去除domain及参数
     * @param url 例如ninedemo.vhost.light.com/indexhtml/3.0.1?123
     * @param VisualDomain 例如ninedemo.vhost.light.com
     * @return 例如/indexhtml/3.0.1
     */
    public String detectWebResourceURL(String url, String VisualDomain) {
        // Cuts the URL at the first "?" or "#", whichever comes first, then returns the text after
        // the domain; returns null for an empty URL. For
        // "ninedemo.vhost.light.com/indexhtml/3.0.1?123" the cut gives
        // "ninedemo.vhost.light.com/indexhtml/3.0.1" and the result is "/indexhtml/3.0.1".
        if(TextUtils.isEmpty(url)){
            return null;
        }
        LogUtils.d(tag, "对原始url=" + url + "进行探测");

        if(url.contains("?") || url.contains("#")){
            int paramStartIndex = url.indexOf("?");
            int hashStartIndex = url.indexOf("#");

            // When both are present the earlier one wins: "a?x#y" cuts at "?", "a#y?x" cuts at
            // "#".
            if(paramStartIndex != -1 && hashStartIndex != -1){
                paramStartIndex = Math.min(paramStartIndex, hashStartIndex);
            }else if(paramStartIndex == -1){
                paramStartIndex = hashStartIndex != -1 ? hashStartIndex : 0;
            }

            url = url.substring(0,paramStartIndex);
        }

        // String.split takes VisualDomain as a regular expression, so each "." in it matches any
        // character. The URL must contain the domain followed by more text; otherwise temp has no
        // second element and temp[1] throws.
        String[] temp = url.split(VisualDomain);
        String detectedURL = temp[1];
        LogUtils.d(tag, "对原始url探测后得到的探测url=" + detectedURL);
        return detectedURL;
    }

    /**
     * Encodes entries as key'value joined by "^". In values, "'" becomes "'0" and "^" becomes
     * "'1", so {a="x^y"} becomes "a'x'1y". Keys aren't escaped, and a null value is written as an
     * empty one, which transStringToMap then drops.
     */
    public  static String transMapToString(Map map){
        StringBuffer sb=new StringBuffer();
        Iterator iter=map.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry entry=(Map.Entry)iter.next();
            sb.append(entry.getKey().toString()).append("'").append(entry.getValue()==null?"":entry.getValue().toString().replace("'", "'0").replace("^", "'1")).append(iter.hasNext()?"^":"");
        }
        return sb.toString();
    }

    /**
     * Inverse of transMapToString: each "^" token is split at its first "'", and "'1" is decoded
     * before "'0". That order lets a value "'1" round-trip: it is encoded as "'01", which holds no
     * "'1" pair, and it decodes back through "'0" to "'1". Tokens with an empty value, such as
     * "a'", are skipped.
     */
    public  static ConcurrentHashMap transStringToMap(String mapString){
        ConcurrentHashMap map=new ConcurrentHashMap();
        if(TextUtils.isEmpty(mapString)){
            return map;
        }
        StringTokenizer entrys=new StringTokenizer(mapString,"^");
        while(entrys.hasMoreTokens()){
            StringTokenizer items=new StringTokenizer(entrys.nextToken(),"'");
            String key=items.nextToken();
            //KEY不为空且有VALUE时，才将KEY-VALUE放入到MAP中
            if(key != null && key.length() != 0 && items.hasMoreTokens()){
                // nextToken("") switches the delimiter set to empty and returns the remainder
                // starting with the separating quote, which substring(1) drops.
                map.put(key, items.nextToken("").substring(1).replace("'1", "^").replace("'0", "'"));
            }
        }
        return map;
    }

    //版本比较
    public static int compareVersion(String format1, String format2) {
        // Compares dot-separated numeric segments left to right and returns 1, 0 or -1. Trailing
        // zero segments don't count, so "1.0.0" equals "1.0", "1.0.1" is greater than "1.0", and
        // "1.10" is greater than "1.9". A non-numeric segment throws NumberFormatException.
        if (format1.equals(format2)) {
            return 0;
        }

        String[] values1 = format1.split("\\.");
        String[] values2 = format2.split("\\.");

        int i;
        int diff = 0;

        int idx = 0;

        for (idx = 0, i = Math.min(values1.length, values2.length); idx < i; ++idx) {
            diff = Integer.parseInt(values1[idx]) - Integer.parseInt(values2[idx]);
            if (diff != 0) break;
        }

        // When all shared segments match, idx equals the shorter length, so only the longer side's
        // extra segments remain; the first non-zero one among them decides.
        if (diff == 0) {
            for (i = idx; i < values1.length; ++i) {
                if (Integer.parseInt(values1[i]) > 0) return 1;//>
            }

            for (i = idx; i < values2.length; ++i) {
                if (Integer.parseInt(values2[i]) > 0) return -1;//<
            }
            return 0;//==
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * Joins with "," and no trailing separator. A null list gives null, an empty list gives "",
     * and a null element is appended as the text "null".
     */
    public static String listToString(List<String> list) {
        if (list == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        boolean first = true;
        //第一个前面不拼接","
        for(String string :list) {

            if(first) {
                first = false;

            } else {
                result.append(",");

            }

            result.append(string);

        }

        return result.toString();
    }

    //存储是否采用diff服务的开关
    public static void disableDiffService(boolean isDisableDiffService){

        // Only the marker preference "disableDiffServiceCalled" is written; the flag value itself
        // is kept in the static field alone.
        disableDiffService = isDisableDiffService;
        SharedPreferencesManager.setPreferenceValue("disableDiffServiceCalled", "true");
    }

    public static boolean isDisableDiffService(){

        // Once the marker is set, the in-memory flag decides. Otherwise the answer comes from the
        // boolean "disableDiffService" inside the "config" object of the service gmu config,
        // loaded on the first call; an absent or non-boolean value means false. A JSONException
        // leaves the cache null, so the next call loads again.
        String state = SharedPreferencesManager.getStringPreferenceSaveValue("disableDiffServiceCalled");
        if("true".equals(state)){
            return disableDiffService;
        }else{
            if(serviceGmuConfig == null){
                try{
                    JSONObject gmuConfigJSON =  GmuManager.getInstance().loadGmuConfig("service");
                    if(gmuConfigJSON != null && gmuConfigJSON.has("config")){
                        serviceGmuConfig = gmuConfigJSON.getJSONObject("config");
                        //开关不存在时默认不关闭
                        if(serviceGmuConfig.opt("disableDiffService") instanceof Boolean){
                            return serviceGmuConfig.optBoolean("disableDiffService",false);
                        }
                        return false;
                    }
                    // A loaded config without "config" is cached as an empty object, so later
                    // calls return false without reloading.
                    serviceGmuConfig = new JSONObject();

                }catch (JSONException e){
                    LogUtils.e("exception",e.getMessage());
                }
                return false;
            }
            if(serviceGmuConfig.opt("disableDiffService") instanceof Boolean){
                return serviceGmuConfig.optBoolean("disableDiffService",false);
            }
            return false;
        }

    }

    /**
     * Read-modify-write of the whole serialized map: load, decode, put, re-encode and store.
     * Writing an existing name replaces its value.
     */
    public void updateOfflineGmuDigest(String name,String digest){
        String offlineGmuDigestmap = MultiProcessDataHelper.getInstance().get(OFFLINE_DIGEST_MAP);
        Map offlineGmuDigest=null;
        if(!TextUtils.isEmpty(offlineGmuDigestmap)){
            offlineGmuDigest = GmuUtils.transStringToMap(offlineGmuDigestmap);
        }else{
            offlineGmuDigest = new HashMap(1);
        }
        offlineGmuDigest.put(name, digest);
        MultiProcessDataHelper.getInstance().set(OFFLINE_DIGEST_MAP, GmuUtils.transMapToString(offlineGmuDigest));
    }


    /**
     * True only when the stored value is "true" in any letter case, per Boolean.parseBoolean;
     * absent entries give false.
     */
    public boolean getOfflineGmuDigest(String name){
        String offlineGmuDigestMap= MultiProcessDataHelper.getInstance().get(OFFLINE_DIGEST_MAP);
        if(!TextUtils.isEmpty(offlineGmuDigestMap)){
            Map offlineGmuDigest = GmuUtils.transStringToMap(offlineGmuDigestMap);
            Object object = offlineGmuDigest.get(name);
            if(object != null){
                return Boolean.parseBoolean(object.toString());
            }
        }
        return false;
    }

    /**
     * storeFileManifestJSON passes names of the form "<widget>_<version>". The cache eviction
     * follows the write, so the next read decrypts what was just stored.
     */
    public void updateOfflineGmuHashJSON(String name,String hashJson){
        String offlineGmuHashJSON = MultiProcessDataHelper.getInstance().get(OFFLINE_HASH_JSON);
        Map offlineGmuHash=null;
        if(!TextUtils.isEmpty(offlineGmuHashJSON)){
            offlineGmuHash = GmuUtils.transStringToMap(offlineGmuHashJSON);
        }else{
            offlineGmuHash = new HashMap(1);
        }
        offlineGmuHash.put(name, hashJson);
        MultiProcessDataHelper.getInstance().set(OFFLINE_HASH_JSON, GmuUtils.transMapToString(offlineGmuHash));
        MANIFestCACHE.remove(name);
    }

    /**
     * Serves from the decrypted cache when present; otherwise it decrypts the stored envelope and
     * caches the result, even an empty one. Returns "" when nothing is stored for the key.
     */
    public String getOfflineGmuHashJSON(String streamIdAndVersion){
        if(MANIFestCACHE.containsKey(streamIdAndVersion)) {
            String decryptContent = MANIFestCACHE.get(streamIdAndVersion);
            return decryptContent;
        }else{
            String offlineGmuHashJSON = MultiProcessDataHelper.getInstance().get(OFFLINE_HASH_JSON);
            if(!TextUtils.isEmpty(offlineGmuHashJSON)){
                Map offlineGmuHash = GmuUtils.transStringToMap(offlineGmuHashJSON);
                Object object = offlineGmuHash.get(streamIdAndVersion);
                if(object != null){
                    String decryptContent = decryptManifest(object.toString());
                    MANIFestCACHE.put(streamIdAndVersion,decryptContent);
                    return decryptContent;
                }
            }
            return "";
        }
    }

    /**
     * Accepts a JSON object with "encryptionAlgorithm", "timestamp" and "manifest". Only "gmu1.0"
     * is handled; anything else, including non-JSON text, yields "". The timestamp is rendered in
     * the device's default time zone as "<timestamp>/" plus a four-digit year and two-digit month
     * and day, then "+" and two-digit hour, minute and second. The MD5 of that string and the
     * first 16 characters of its AppConfig.sha are passed to EncryptUtils.decryptAES with the
     * content.
     */
    private String decryptManifest(String content) {
        String decryptContent = "";
        try{
            Object json = new JSONTokener(content).nextValue();
            if(TextUtils.isEmpty(content) || !(json instanceof JSONObject)){

            } else {
                JSONObject manifestObject  = new JSONObject(content);
                String avi  = manifestObject.optString("encryptionAlgorithm");
                String timestamp  = manifestObject.optString("timestamp");
                String encryptContent = manifestObject.optString("manifest");
                if ("gmu1.0".equals(avi)) {
                    Calendar timeCal = Calendar.getInstance();

                    // Long.parseLong throws for an absent or non-numeric timestamp, and the catch
                    // turns that into "".
                    timeCal.setTimeInMillis(Long.parseLong(timestamp));

                    String timeForverify = timestamp + "/" + timeCal.get(Calendar.YEAR) +
                            String.format("%02d",timeCal.get(Calendar.MONTH)+1) +
                            String.format("%02d",timeCal.get(Calendar.DAY_OF_MONTH)) + "+" +
                            String.format("%02d",timeCal.get(Calendar.HOUR_OF_DAY)) +
                            String.format("%02d",timeCal.get(Calendar.MINUTE)) +
                            String.format("%02d",timeCal.get(Calendar.SECOND));

                    String md5 = MD5Utils.getInstance().getStringMD5(timeForverify);

                    // AppConfig.sha must give at least 16 characters; a shorter result throws and,
                    // like any failure here, leaves the result empty.
                    if (!TextUtils.isEmpty(AppConfig.sha(timeForverify))) {

                        String sha = AppConfig.sha(timeForverify).substring(0,16);
                        decryptContent = EncryptUtils.decryptAES(encryptContent,md5,sha);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return decryptContent;
    }

    public void updateOfflineGmuConfigJSON(String name,String configJson){
        String offlineGmuConfigJSONMap = MultiProcessDataHelper.getInstance().get(OFFLINE_CONFIG_JSON);

        Map offlineGmuConfigJson=null;
        if(!TextUtils.isEmpty(offlineGmuConfigJSONMap)){
            offlineGmuConfigJson = GmuUtils.transStringToMap(offlineGmuConfigJSONMap);
        }else{
            offlineGmuConfigJson = new HashMap(1);
        }
        offlineGmuConfigJson.put(name, configJson);
        MultiProcessDataHelper.getInstance().set(OFFLINE_CONFIG_JSON,GmuUtils.transMapToString(offlineGmuConfigJson));
    }

    public String getOfflineGmuConfigJSON(String streamIdAndVersion){
        String offlineGmuConfigJSONMap = MultiProcessDataHelper.getInstance().get(OFFLINE_CONFIG_JSON);
        if(!TextUtils.isEmpty(offlineGmuConfigJSONMap)){
            Map offlineGmuConfigJson = GmuUtils.transStringToMap(offlineGmuConfigJSONMap);
            Object object = offlineGmuConfigJson.get(streamIdAndVersion);

            if(object != null){
                return object.toString();
            }
        }
        return "";

    }

    //newPath格式"/gmu-modules/@ht/gmu-utils/1.0.6/build/Base64.js"
    public String getOfflineFileHash(String newPath,String streamHashJson) throws JSONException {
        // Walks the hash manifest as a tree of path segments.
        // "/gmu-modules/@ht/gmu-utils/1.0.6/build/Base64.js" descends through gmu-modules, @ht,
        // gmu-utils, 1.0.6 and build, then reads the string under "Base64.js". A segment absent
        // from the current object doesn't stop the walk: the next segment is looked up in the same
        // object. The last string value met is returned, or "" if none; invalid JSON throws
        // JSONException to the caller.
        if(TextUtils.isEmpty(streamHashJson)){
            return "";
        }
        JSONObject hashObject = new JSONObject(streamHashJson);
        JSONObject tempObject = hashObject;
        String path = "";
        String digest = "";
        if(newPath.startsWith("/")){
            path = newPath.substring(1);
        }else{
            path = newPath;
        }
        String[] nameArr = path.split("/");
        int size = nameArr.length;
        for(int i=0; i < size; i++){
            if(tempObject.has(nameArr[i])){
                if(tempObject.get(nameArr[i]) instanceof String){
                    digest = tempObject.getString(nameArr[i]);
                }else if(tempObject.get(nameArr[i]) instanceof JSONObject){
                    tempObject = tempObject.optJSONObject(nameArr[i]);
                }
            }
        }
        return digest;
    }

    /**
     * Checks a local package file against its hash manifest in a fixed order. First it looks up
     * the expected digest; no digest gives the first unsafe code. Next it checks that the file
     * exists (second code). Last, it compares the first 7 characters of
     * MD5Utils.getProtectFileMD5String with the digest (third code). Any exception also returns
     * the third code, and passing every step returns generateLocalResSafeInfo.
     */
    public LocalResourceInfo checkLocalOfflineFileSafe(String requestURL){
        try{
            Uri uri = Uri.parse(requestURL);
            String fullPath = uri.getPath();
            GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(fullPath);
            String streamId = gmuStreamPathData.getStreamId();
            String streamRelativeFilePath = gmuStreamPathData.getStreamRelativeFilePath();
            String streamVersion = gmuStreamPathData.getStreamVersion();
            // Manifests are stored and cached under "<streamId>_<version>", the same key
            // storeFileManifestJSON builds.
            String streamIdAndVersion = streamId + "_" + streamVersion;
            String streamHashJson = getOfflineGmuHashJSON(streamIdAndVersion);
            String streamFileDigest = getInstance().getOfflineFileHash(streamRelativeFilePath,streamHashJson);
            if(TextUtils.isEmpty(streamFileDigest)){
                //hash表中未找到该文件的摘要
                return LocalResourceInfo.generateLocalResUnSafeInfo(requestURL, "10670010");
            }
            File file = new File(fullPath);
            if(!file.exists()){
                return LocalResourceInfo.generateLocalResUnSafeInfo(requestURL, "10670009");
            }
            String localMd5 = MD5Utils.getInstance().getProtectFileMD5String(file);
            // Only a 7-character prefix is compared, so the manifest entry must be exactly that
            // prefix. A computed MD5 string shorter than 7 characters makes substring throw and
            // lands in the catch.
            localMd5 = localMd5.substring(0,7);
            if(!streamFileDigest.equals(localMd5)){
                return LocalResourceInfo.generateLocalResUnSafeInfo(requestURL, "10670011");
            }
        }catch (Exception e){
            e.printStackTrace();
            return LocalResourceInfo.generateLocalResUnSafeInfo(requestURL, "10670011");
        }
        return LocalResourceInfo.generateLocalResSafeInfo();
    }

    /**
     * True only when the URL is an offline pack, its stream id is in the protected list, and a
     * non-empty decrypted manifest exists for its id and version. The list test runs before the
     * manifest lookup, so unprotected streams cause no decryption.
     */
    public boolean needOfflineCheckSafe(String requestURL){
        if(!isOfflinePack(requestURL)){
            return false;
        }
        Uri uri = Uri.parse(requestURL);
        String fullPath = uri.getPath();
        GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(fullPath);
        String streamId = gmuStreamPathData.getStreamId();
        String streamVersion  = gmuStreamPathData.getStreamVersion();
        String streamIdAndVersion = streamId + "_" + streamVersion;
        if(!isInProtectedPkgList(gmuStreamPathData.getStreamId())){
            return false;
        }
        String json = getOfflineGmuHashJSON(streamIdAndVersion);
        return !TextUtils.isEmpty(json);
    }
    /**
     * Returns the encryption config text for a package or fallback URL, or "". Only html and js
     * extensions (any case) and json, css and txt (lower case only) qualify. A cached config for
     * "<streamId>_<version>" is returned first. Without one, only fallback URLs fetch
     * gmu-config-manifest.json from the remote version directory, and the text is kept only if it
     * parses as a JSON object.
     */
    public String getEncryptConfigByUrl(String requestUrl){
        String avi = "";
        try{
            if(TextUtils.isEmpty(requestUrl)){
                return "";
            }
            String fileType = MimeTypeMap.getFileExtensionFromUrl(requestUrl);
            if(!"html".equalsIgnoreCase(fileType) && !"js".equalsIgnoreCase(fileType) && !"json".equals(fileType)
                    && !"css".equals(fileType) && !"txt".equals(fileType)){
                return "";
            }
            if(!isOfflinePack(requestUrl) && !checkVhostFallbackUrl(requestUrl)){
                return "";
            }

            GmuStreamPathData gmuStreamPathData = getStreamPathData(requestUrl);
            String streamId = gmuStreamPathData.getStreamId();
            String streamVersion = gmuStreamPathData.getStreamVersion();
            String cacheId = streamId + "_" + streamVersion;
            String config = null;
            config = getEncryptConfigCache(cacheId);
            if(!TextUtils.isEmpty(config)){
                avi = config;
                return avi;
            }
            if(!checkVhostFallbackUrl(requestUrl)){
                return avi;
            }
            String androidStreamVersion = streamVersion + "_android";
            String downloadUrl = "";
            if(requestUrl.contains(androidStreamVersion)){
                downloadUrl = requestUrl.substring(0,requestUrl.lastIndexOf(androidStreamVersion) + androidStreamVersion.length()+1) + "gmu-config-manifest.json";
            }else{
                downloadUrl = requestUrl.substring(0,requestUrl.lastIndexOf(streamVersion) + streamVersion.length()+1) + "gmu-config-manifest.json";
            }
            avi = GmuUtils.getString(ResourceReCoverUtil.getRemoteUrlResource(downloadUrl));
            Object json = new JSONTokener(avi).nextValue();
            if(!(json instanceof JSONObject)){
               avi = "";
            }
            // An empty result is also written, but getEncryptConfigCache treats "" as a miss, so a
            // later call fetches again.
            updateEncryptConfigCache(cacheId,avi);
        }catch(Exception e){
            e.printStackTrace();
        }
        return avi;
    }

    /**
     * Runs getEncryptConfigByUrl and the decryption on an HSThreadPool worker and posts the
     * outcome to HybridCore.mainHandler. It calls onNotEncrypt when no config is found; otherwise
     * it calls onDecryptContent with the decrypted text, which is "" if decryption failed. A null
     * listener just discards the result.
     */
    public void getDecryptContent(final String url, final OnDecryptContentListener onDecryptContentListener){
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String config = getEncryptConfigByUrl(url);
                if(TextUtils.isEmpty(config)){
                    if(onDecryptContentListener != null) {
                        HybridCore.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onDecryptContentListener.onNotEncrypt();
                            }
                        });
                    }
                    return;
                }
                final String decryptContent = getDecryptContentByUrl(url);
                if(onDecryptContentListener != null) {
                    HybridCore.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDecryptContentListener.onDecryptContent(decryptContent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Encryption configs share the config-manifest map and are keyed by "<streamId>_<version>",
     * whatever the parameter name says.
     */
    private void updateEncryptConfigCache(String urlPrefix, String config){
        updateOfflineGmuConfigJSON(urlPrefix, config);
    }

    private String getEncryptConfigCache(String urlPrefix){
        return getOfflineGmuConfigJSON(urlPrefix);
    }
    /**
     * Decrypted file contents keyed by URI path, so URLs that differ only in query or host share
     * one entry; sized in the constructor.
     */
    private LruCache<String, String> decryptFileCache ;

    /**
     * Loads the config from cache or network, then reads the file as Base64: from the remote copy
     * for fallback URLs, from the local path otherwise. It then decrypts it. An empty or non-JSON
     * config makes the JSONObject constructor throw, giving "".
     */
    public String getDecryptContentByUrl(String requestUrl) {
        String decryptContent =  "";
        try{
            if(TextUtils.isEmpty(requestUrl)){
                return "";
            }
            Uri uri = Uri.parse(requestUrl);
            String fullPath = uri.getPath();
            GmuStreamPathData gmuStreamPathData = getStreamPathData(requestUrl);
            String streamRelativeFilePath = gmuStreamPathData.getStreamRelativeFilePath();
            String streamVersion = gmuStreamPathData.getStreamVersion();
            //拿加密配置信息
            String config = getEncryptConfigByUrl(requestUrl);
            JSONObject vivCategorys = new JSONObject(config);
            String avi = vivCategorys.optString("encryptionAlgorithm");
            String timestamp = vivCategorys.optString("timestamp");
            String base64File = "";
            if(checkVhostFallbackUrl(requestUrl)){
                String androidStreamVersion = streamVersion + "_android";
                String downloadUrl = "";
                if(requestUrl.contains(androidStreamVersion)){
                    // The file URL is the version-directory prefix, cut as in
                    // getEncryptConfigByUrl, plus the stream-relative path.
                    downloadUrl = requestUrl.substring(0,requestUrl.lastIndexOf(androidStreamVersion) + androidStreamVersion.length()+1) + streamRelativeFilePath;
                }else{
                    downloadUrl = requestUrl.substring(0,requestUrl.lastIndexOf(streamVersion) + streamVersion.length()+1) + streamRelativeFilePath;
                }
                byte[] tmp = GmuUtils.readStreamByte(ResourceReCoverUtil.getRemoteUrlResource(downloadUrl));
                base64File = Base64Utils.encode(tmp);
            }else{
                base64File = Base64Utils.encodeFile(fullPath);
            }
            if(!TextUtils.isEmpty(base64File)){
                decryptContent = getDecryptContentByData(avi,timestamp,base64File,fullPath);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return decryptContent;
    }

    /**
     * Only "gmu1.0" is decrypted, with the same timestamp-derived inputs as decryptManifest. A
     * non-empty cached result for the path is returned before the timestamp is even parsed. An
     * empty result is stored but counts as a miss next time.
     */
    public String getDecryptContentByData(String avi,String timestamp,String contentBase64, String fullPath) {
        String decryptContent =  "";
        try{
            if ("gmu1.0".equals(avi)) {
                if(!TextUtils.isEmpty(decryptFileCache.get(fullPath))){
                    return decryptFileCache.get(fullPath);
                }

                Calendar timeCal = Calendar.getInstance();
                timeCal.setTimeInMillis(Long.parseLong(timestamp));

                String timeForverify = timestamp + "/" + timeCal.get(Calendar.YEAR) +
                        String.format("%02d",timeCal.get(Calendar.MONTH)+1) +
                        String.format("%02d",timeCal.get(Calendar.DAY_OF_MONTH)) + "+" +
                        String.format("%02d",timeCal.get(Calendar.HOUR_OF_DAY)) +
                        String.format("%02d",timeCal.get(Calendar.MINUTE)) +
                        String.format("%02d",timeCal.get(Calendar.SECOND));
                String md5 = MD5Utils.getInstance().getStringMD5(timeForverify);
                if (!TextUtils.isEmpty(AppConfig.sha(timeForverify))) {
                    String sha = AppConfig.sha(timeForverify).substring(0,16);
                    decryptContent = EncryptUtils.decryptAES(contentBase64,md5,sha);
                    decryptFileCache.put(fullPath, decryptContent);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return decryptContent;
    }


    /**
     * Fallback URLs are tested first and parsed with the fallback layout, so a URL matching both
     * tests never uses the local layout. Anything else gets an empty GmuStreamPathData.
     */
    public GmuStreamPathData getStreamPathData(String requestUrl) {
        if(TextUtils.isEmpty(requestUrl)){
            return new GmuStreamPathData();
        }
        Uri uri = Uri.parse(requestUrl);
        String fullPath = uri.getPath();
        GmuStreamPathData gmuStreamPathData;
        if(checkVhostFallbackUrl(requestUrl)){
            gmuStreamPathData = GmuStreamPathData.generateStreamFallbackPathData(fullPath);
        }else if(isLocalOfflinePack(requestUrl)){
            gmuStreamPathData = GmuStreamPathData.generateStreamPathData(fullPath);
        }else{
            return new GmuStreamPathData();
        }
        return gmuStreamPathData;
    }
    //同步
    private String getFallbackFileSync(String downloadUrl, String fullPath) {
        return ResourceReCoverUtil.reCoverFileSync(downloadUrl, fullPath);
    }

    //异步
    private void getFallbackFileAsync(String downloadUrl, String fullPath, IInterceptListener listener) {
        ResourceReCoverUtil.reCoverFileAsync(downloadUrl, fullPath, listener);
    }

    //同步
    public String reCoverOfflineSync(String url) {
        // Passes ResourceReCoverUtil the download URL built from the widget's failbackUrl and the
        // URI path as the local target, and returns whatever its synchronous call returns. An
        // unregistered widget yields an empty download URL.
        Uri uri = Uri.parse(url);
        String fullPath = uri.getPath();
        String downloadUrl = getFallbackDownloadUrl(url);
        return getFallbackFileSync(downloadUrl, fullPath);
    }

    //异步
    public void reCoverOfflineAsync(String url, IInterceptListener listener) {
        // Asynchronous counterpart; the listener is handed to ResourceReCoverUtil unchanged.
        Uri uri = Uri.parse(url);
        String fullPath = uri.getPath();
        String downloadUrl = getFallbackDownloadUrl(url);
        getFallbackFileAsync(downloadUrl, fullPath, listener);
    }

    //fallback下载路径
    private String getFallbackDownloadUrl(String url) {
        GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(Uri.parse(url).getPath());
        JSONObject widgetInfo = GmuOfflinePackManager.getInstance().getOfflineWidgetInfo(gmuStreamPathData.getStreamId());
        if(widgetInfo == null){
            return "";
        }else{
            String fallbackUrl = widgetInfo.optString("failbackUrl");
            if(TextUtils.isEmpty(fallbackUrl)){
                return "";
            }else{
                fallbackUrl = fallbackUrl.substring(0,fallbackUrl.lastIndexOf("/")+1) + gmuStreamPathData.getStreamRelativeFilePath();
                return fallbackUrl;
            }
        }
    }
    /**
     * A URL counts when its scheme is absent, http or https, and either its host is one of two
     * fixed fallback hosts or its path qualifies. The path qualifies when, from the first
     * "fallback", it splits on "/" into at least five parts starting with "fallback".
     * "/fallback/a/app/3.0.1/index.html" gives five parts and passes;
     * "/x/fallback/app/3.0.1/index.html" gives four and fails.
     */
    public boolean checkVhostFallbackUrl(String url) {
        if( TextUtils.isEmpty(url)){
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme  = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        boolean isNotHttpScheme = (!TextUtils.isEmpty(scheme)) && (!"http".equals(scheme)) && (!"https".equals(scheme));
        if(isNotHttpScheme){
            return false;
        }
        boolean isVhost = (!TextUtils.isEmpty(host)) && ("fallback.vendor-a.example".equals(host) || "fallback.vendor-b.example".equals(host));
        if(isVhost){
            return true;
        }
        int beginStreamFallback = path.indexOf("fallback");
        if (beginStreamFallback != -1) {
            String fallbackPathString = path.substring(beginStreamFallback);
            String[] pathArray = fallbackPathString.split("/");
            if (pathArray[0].equals("fallback") && pathArray.length >= 5) {
                return true;
            }
        }
        return false;
    }


    // 存储预置离线包的hashJSON及配置JSON
    public void storePresetStreamHashJSON(Context context) {
        // Reads only the highest version directory of each widget directory under
        // AppConfig.QII_LOCAL_STREAM_PATH. Its gmu-hash-manifest-v2.json is stored as the hash
        // manifest and sets the widget's digest flag to "true"; its gmu-config-manifest.json is
        // stored as the config. Paths are joined without a separator, so QII_LOCAL_STREAM_PATH
        // must end with one.
        String streamLocalStreamPath = AppConfig.QII_LOCAL_STREAM_PATH;
        File streamFile = new File(streamLocalStreamPath);
        if(streamFile.exists() && streamFile.isDirectory() && streamFile.listFiles() != null && streamFile.listFiles().length > 0){
            File[] widgetIdList = streamFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            for (File widgetId : widgetIdList){
                String widgetIdName = widgetId.getName();
                //拿到此widgetId下最大的版本
                String streamVersion = getStreamVersionById(streamLocalStreamPath,widgetIdName);
                // A widget with no version directories gets a null version, so this path ends in
                // "null", listFiles returns null and the widget is skipped.
                File versionFile = new File(streamLocalStreamPath + widgetIdName + "/" + streamVersion);
                File[] versionFileList = versionFile.listFiles();
                if(versionFileList == null || versionFileList.length <= 0){
                    //此版本目录下没有文件
                    continue;
                }
                for (File verFile : versionFileList){
                    if (verFile.isFile() && verFile.getName().equals(GMU_HASH_MANIFEST_JSON)) {
                        storeFileManifestJSON(context,verFile,widgetIdName,streamVersion);
                        // The digest flag is keyed by widget name only, while the manifests are
                        // keyed by name and version.
                        updateOfflineGmuDigest(widgetIdName,"true");
                    }else if (verFile.isFile() && "gmu-config-manifest.json".equals(verFile.getName())){
                        storeFileManifestJSON(context,verFile,widgetIdName,streamVersion);
                    }
                }
            }
        }
    }


    //获取此widgetId下文件名称最大的版本
    private String getStreamVersionById(String streamLocalStreamPath,String widgetIdName){
        // Returns null when the widget has no subdirectories; otherwise it returns the name chosen
        // with BaseTool.compareVersion, as in the request lookup.
        File verFile = new File(streamLocalStreamPath + widgetIdName);
        File[] versionList = verFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        String maxVersion = null;
        if(versionList != null && versionList.length > 0){
            maxVersion = versionList[0].getName();
            for(File file : versionList){
                if(BaseTool.compareVersion(file.getName(), maxVersion) == 1){
                    maxVersion = file.getName();
                }
            }
        }
        return maxVersion;
    }

    /**
     * Reads the file through GmuUtils.readFileFromStorage and stores it under "<widget>_<version>"
     * only if it parses as a JSON object; read or parse failures are printed and skipped. The hash
     * manifest is stored as read, and getOfflineGmuHashJSON decrypts it on first request.
     */
    private void storeFileManifestJSON(Context context,File verFile,String widgetIdName,String streamVersion) {
        try{
            String path = verFile.getCanonicalPath();
            String content = GmuUtils.readFileFromStorage(context, path);
            if(GMU_HASH_MANIFEST_JSON.equals(verFile.getName())){
                Object json = new JSONTokener(content).nextValue();
                if(TextUtils.isEmpty(content) || !(json instanceof JSONObject)){

                }else{
                    updateOfflineGmuHashJSON(widgetIdName + "_" + streamVersion, content);
                }
            }else if("gmu-config-manifest.json".equals(verFile.getName())){
                Object json = new JSONTokener(content).nextValue();
                if(TextUtils.isEmpty(content) || !(json instanceof JSONObject)){

                }else{
                    updateOfflineGmuConfigJSON(widgetIdName + "_" + streamVersion,content);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //检查预置stream并补齐完整性标志文件
    public void fillFolderIntegrity() {
        // Walks every version directory of every widget, not only the highest, and has GmuUtils
        // create the check file where checkFolderIntegrity reports false.
        String streamLocalStreamPath = AppConfig.QII_LOCAL_STREAM_PATH;
        File streamFile = new File(streamLocalStreamPath);
        if(streamFile.exists() && streamFile.isDirectory() && streamFile.listFiles() != null && streamFile.listFiles().length > 0){
            File[] widgetIdList = getStreamFileList(streamLocalStreamPath, "");
            for (File widgetId : widgetIdList){
                String widgetIdName = widgetId.getName();
                File[] versionList = getStreamFileList(streamLocalStreamPath, widgetIdName);
                for (File version : versionList){
                    String versionName = version.getName();
                    if (!GmuUtils.checkFolderIntegrity(widgetIdName, versionName)) {
                        GmuUtils.createFolderCheckFile(widgetIdName, versionName);
                    }
                }
            }
        }
    }

    /**
     * With an empty widgetId this lists the widget directories themselves; File.listFiles returns
     * null if the path isn't a readable directory.
     */
    private File[] getStreamFileList(String streamLocalStreamPath, String widgetId) {
        return new File(streamLocalStreamPath + widgetId).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
    }

    //判断本地是不是已经无此离线文件
    public boolean checkLocalFileDirExists (String requsetUrl){

        // Non-local URLs return true without touching the disk. For a local package whose
        // <streamId>/<version> directory is gone, GmuUtils.deleteFolder is called on that path and
        // false is returned.
        if(getInstance().isLocalOfflinePack(requsetUrl)){

            GmuStreamPathData gmuStreamPathData = getInstance().getStreamPathData(requsetUrl);
            String modulePath = AppConfig.QII_LOCAL_STREAM_PATH + gmuStreamPathData.getStreamId() + File.separator + gmuStreamPathData.getStreamVersion() ;
            File file = new File(modulePath);
            if(!file.exists()){
                LogUtils.d("HSLight","本地文件:"+file.getAbsolutePath()+"被删除，需要进行兜底");
                GmuUtils.deleteFolder(modulePath);
                return false;
            }else {
                return true;
            }

        }
        return true;
    }

    /**
     * Substring test against the current stream directory only; virtual-domain URLs don't count.
     */
    public boolean isLocalOfflinePack(String url){
        if(!TextUtils.isEmpty(url)){
            return (url.contains(StreamDirectory));
        }else{
            return false;
        }
    }
    /**
     * The first record for a path stores the URL with a count of 1. Later calls only increment,
     * keeping the stored URL, which updateOfflineUsedUrl can replace. An empty path or URL is
     * ignored.
     */
    public void recordOfflinePageIn(String pathName,String url){
        if (!TextUtils.isEmpty(pathName) && !TextUtils.isEmpty(url)) {
            AtomicInteger count = LOAD_OFFLINE_COUNT_MAP.get(pathName);
            if (count != null && count.get() > 0){
                count.incrementAndGet();
            }else {
                LOAD_OFFLINE_URL_MAP.put(pathName, url);
                LOAD_OFFLINE_COUNT_MAP.put(pathName, new AtomicInteger(1));
            }
        }
    }
    /**
     * Decrements the count and removes both entries when it reaches zero: in, in, out leaves count
     * 1 and the URL, and a second out removes both. With no count, only the URL entry is removed.
     */
    public void recordOfflinePageOut(String pathName){
        if (TextUtils.isEmpty(pathName)){
            return;
        }
        AtomicInteger count = LOAD_OFFLINE_COUNT_MAP.get(pathName);
        if (count != null && count.get() > 0) {
            int currentCount = count.decrementAndGet();
            if (currentCount == 0) {
                LOAD_OFFLINE_URL_MAP.remove(pathName);
                LOAD_OFFLINE_COUNT_MAP.remove(pathName);
            }
        }else {
            LOAD_OFFLINE_URL_MAP.remove(pathName);
        }
    }
    /**
     * Replaces the URL without touching the count. If no count exists, the next
     * recordOfflinePageIn overwrites this URL and starts at 1.
     */
    public void updateOfflineUsedUrl(String pathName,String url){
        if (!TextUtils.isEmpty(pathName) && !TextUtils.isEmpty(url)) {
            LOAD_OFFLINE_URL_MAP.put(pathName, url);
        }
    }
    /**
     * Returns null when no page with that path name is recorded.
     */
    public String getOfflineHasOpenUrl(String pathName){
        return LOAD_OFFLINE_URL_MAP.get(pathName);
    }
    /**
     * Drops both records at once, whatever the count.
     */
    public void clearOfflineVersionRecord(String pathName){
        LOAD_OFFLINE_URL_MAP.remove(pathName);
        LOAD_OFFLINE_COUNT_MAP.remove(pathName);
    }
    public void clearAllOfflineVersionRecord(){
        LOAD_OFFLINE_COUNT_MAP.clear();
        LOAD_OFFLINE_URL_MAP.clear();
    }

    //获取离线降级文件路径
    public String getOfflineFallbackPath(String vritualDomain){
        // Delegates to the offline update manager held by GmuManager; returns null when none is
        // set.
        IOfflineUpdateManager offlineUpdateManager = GmuManager.getInstance().getOfflineUpdateManager();
        if(offlineUpdateManager != null){
            return offlineUpdateManager.getFallbackPath(vritualDomain);
        }
        return null;
    }

    //将插件从防护列表中移除
    public void unRegisterProtectedPkg(String protectedPkg) {
        // Rewrites the stored list only when the name is present; remove drops its first
        // occurrence.
        if(TextUtils.isEmpty(protectedPkg)){
            return;
        }
        String protectedPkgs = MultiProcessDataHelper.getInstance().get(PROTECTED_PKG_LIST);
        if(!TextUtils.isEmpty(protectedPkgs)){
            ArrayList<String> protectedList = transStringToList(protectedPkgs);
            if(protectedList.contains(protectedPkg)){
                protectedList.remove(protectedPkg);
                MultiProcessDataHelper.getInstance().set(PROTECTED_PKG_LIST,transListToString(protectedList));
                return;
            }
            return;
        }
        return;
    }

    //注册插件防护列表
    public void registerProtectedPkgList(ArrayList<String> list){
        // Replaces the whole stored list; null is ignored, and an empty list stores "".
        if(list == null){
            return;
        }
        MultiProcessDataHelper.getInstance().set(PROTECTED_PKG_LIST, transListToString(list));
    }

    //将插件加入防护列表
    public void registerProtectedPkg(String protectedPkg) {
        // Adds the name at the end only if absent, so repeated registration leaves one entry.
        if(TextUtils.isEmpty(protectedPkg)){
            return;
        }
        String protectedPkgs = MultiProcessDataHelper.getInstance().get(PROTECTED_PKG_LIST);
        ArrayList<String> protectedList;
        if(!TextUtils.isEmpty(protectedPkgs)){
            protectedList = transStringToList(protectedPkgs);
        }else{
            protectedList = new ArrayList<>();
        }
        if(!protectedList.contains(protectedPkg)){
            protectedList.add(protectedPkg);
            MultiProcessDataHelper.getInstance().set(PROTECTED_PKG_LIST, transListToString(protectedList));
        }
    }

    //判断插件是否在防护允许列表
    public boolean isInProtectedPkgList(String protectedPkg) {
        // Exact element match after splitting the stored string on "^".
        if(TextUtils.isEmpty(protectedPkg)){
            return false;
        }
        String protectedPkgs = MultiProcessDataHelper.getInstance().get(PROTECTED_PKG_LIST);
        if(!TextUtils.isEmpty(protectedPkgs)){
            return transStringToList(protectedPkgs).contains(protectedPkg);
        }
        return false;
    }

    /**
     * Joins with "^" and no escaping, so ["a","b"] becomes "a^b"; names must not contain "^",
     * since transStringToList splits on it.
     */
    private String transListToString(ArrayList arrayList){
        StringBuffer stringBuffer=new StringBuffer();
        for (int i=0;i<arrayList.size();i++){
            stringBuffer.append(arrayList.get(i));
            if (i<arrayList.size()-1){
                stringBuffer.append("^");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * String.split drops trailing empty strings, so "a^b^" reads back as [a, b]; every caller here
     * passes a non-empty string.
     */
    private ArrayList<String> transStringToList(String arrayString){
        String[] strings=arrayString.split("\\^");
        ArrayList<String> stringArrayList=new ArrayList<>();
        for (String s:strings){
            stringArrayList.add(s);
        }
        return stringArrayList;
    }

    public static class VhostResourceData {

        /**
         * Scheme prefix; parseData and checkVhostResourceUrl compare it case-sensitively.
         */
        private static final String PROTOCOL = "vhost://";
        private String vhostName;
        private String relativePath;

        public VhostResourceData(String vhostName, String relativePath){
            this.vhostName = vhostName;
            this.relativePath = relativePath;
        }

        public static VhostResourceData parseData(String url){
            VhostResourceData result = null;
            if(TextUtils.isEmpty(url)){
                return result;
            }
            if(url.startsWith(PROTOCOL)){
                // 协议 host path query
                Uri uri = Uri.parse(url);
                String host = uri.getAuthority();
                String path = uri.getPath();
                if(TextUtils.isEmpty(host) || TextUtils.isEmpty(path)){
                    return result;
                }
                result = new VhostResourceData( host, path);
            }
            return result;
        }

        public String getVhostName() {
            return vhostName;
        }

        public void setVhostName(String vhostName) {
            this.vhostName = vhostName;
        }

        public String getRelativePath() {
            return relativePath;
        }

        public void setRelativePath(String relativePath) {
            this.relativePath = relativePath;
        }
    }


    /**
     * Prefix test only; a URL passing it can still make parseVhostResourceData return null when
     * host or path is empty.
     */
    public boolean checkVhostResourceUrl(String url){
        return !TextUtils.isEmpty(url) && url.startsWith(VhostResourceData.PROTOCOL);

    }

    public VhostResourceData parseVhostResourceData(String url){
        return VhostResourceData.parseData(url);
    }

}
