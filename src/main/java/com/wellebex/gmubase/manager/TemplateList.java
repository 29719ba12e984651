/*
 * Registers the app's built-in page templates into the template parser held by HybridCore, pairing
 * each short template name with a fully qualified class name. A single lazily created instance
 * comes from getInstance. registeDefalutModules adds the fixed table, and addModules adds one pair
 * at a time. Both go through addDefaultTemplate, which skips names already present. Entries read
 * from template.xml when the parser was built, or registered earlier, therefore win over anything
 * added here, and the first registration of a name is the one that sticks.
 */
package com.wellebex.gmubase.manager;

public class TemplateList {
    /**
     * Single shared instance, created on the first getInstance call and kept from then on.
     */
    private static TemplateList mInstance;

    private TemplateList() {
    }

    /**
     * Creates the instance on first use and returns that same object on later calls; the class
     * holds no other fields, so it carries no per-instance state.
     */
    public static TemplateList getInstance() {
        if (mInstance == null) {
            mInstance = new TemplateList();
        }
        return mInstance;
    }


    /**
     * Adds the whole default name-to-class table in one pass, and adds nothing when
     * HybridCore.getInstance returns null. Existing names are skipped, so calling this twice, or
     * after template.xml was parsed, leaves earlier mappings untouched. For example, a page named
     * main in template.xml keeps its own class, and the GMUActivity entry below is ignored.
     */
    public void registeDefalutModules() {
        HybridCore mHybridCore = HybridCore.getInstance();
        // Without this guard, a null core would make the first getTemplateParser call throw a
        // NullPointerException before any template is registered.
        if (mHybridCore != null) {
            //      添加模板

            mHybridCore.getTemplateParser().addDefaultTemplate("tcharge", "com.wellebex.stockdetailgmu.activity.TchargePriceActivity");


            mHybridCore.getTemplateParser().addDefaultTemplate("dialog", "com.wellebex.dialoggmu.dialog.CommonDialogActivity");
            // The lock and localauth names both resolve to the same gesture password activity, so
            // either name opens that page.
            mHybridCore.getTemplateParser().addDefaultTemplate("lock", "com.wellebex.gesturepasswordgmu.gesturePwGMUActivity");

            mHybridCore.getTemplateParser().addDefaultTemplate("localauth", "com.wellebex.gesturepasswordgmu.gesturePwGMUActivity");

            mHybridCore.getTemplateParser().addDefaultTemplate("menu_tab", "com.wellebex.gmubase.widget.TabbarActivity");
            mHybridCore.getTemplateParser().addDefaultTemplate("main", "com.wellebex.frameworkgmu.GMUActivity");
            //自选股
            mHybridCore.getTemplateParser().addDefaultTemplate("mystock", "com.wellebex.mystockgmu.MyStockFragment");
            //股票详情横版与竖版页面
            mHybridCore.getTemplateParser().addDefaultTemplate("stock_detail", "com.wellebex.stockdetailgmu.activity.QiiQuoteStockActivity");
            //环球行情
            mHybridCore.getTemplateParser().addDefaultTemplate("globalquote", "com.wellebex.quotationgmu.QuotationGmuFragment");
            //沪港通行情
            mHybridCore.getTemplateParser().addDefaultTemplate("hugangtong", "com.wellebex.quotationgmu.HuGangTongGmuFragment");

            //板块详情行情
            mHybridCore.getTemplateParser().addDefaultTemplate("block_stocks", "com.wellebex.quotationgmu.BlockDetailFragment");
            //板块排行
            mHybridCore.getTemplateParser().addDefaultTemplate("block_rank", "com.wellebex.quotationgmu.BlockListFragment");
            //股票排行
            mHybridCore.getTemplateParser().addDefaultTemplate("stock_rank", "com.wellebex.quotationgmu.RankFragment");
            //期货排行功能
            mHybridCore.getTemplateParser().addDefaultTemplate("futurerank", "com.wellebex.quotationgmu.FutureRankFragment");

            //股票详情支持多个股票（包括预览），在自选股下使用
            mHybridCore.getTemplateParser().addDefaultTemplate("blockstocks", "com.wellebex.stockdetailgmu.fragment.QiiQuoteBlockRankStockFragment");
            //横版股票详情
            mHybridCore.getTemplateParser().addDefaultTemplate("stockdetaillandscape", "com.wellebex.stockdetaillandscapegmu.QiiQuoteStockLandscapeActivity");
            // Entries without a comment above them follow the same rule: the left string is the
            // key later passed to getTemplate, and the right string is stored unchanged as the
            // TemplateItem class name.
            mHybridCore.getTemplateParser().addDefaultTemplate("search", "com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivity");
            mHybridCore.getTemplateParser().addDefaultTemplate("editmystock", "com.wellebex.mystockgmu.EditMyStockFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("share", "com.wellebex.share.ShareGmuAction");
            mHybridCore.getTemplateParser().addDefaultTemplate("editquote", "com.wellebex.quotationgmu.EditQuoteFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("klineset", "com.wellebex.quotationgmu.EditKlineFragment");
            //行情新的k线设置
            mHybridCore.getTemplateParser().addDefaultTemplate("kline_settings", "com.wellebex.quotationgmu.KlineSetFragment");
            //个股鬃毛
            mHybridCore.getTemplateParser().addDefaultTemplate("decision_settings", "com.wellebex.mystockgmu.DogSettingFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("history_flag", "com.wellebex.mystockgmu.DogHistoryFragment");
            //bottomBar
            //Fragment间切换
            mHybridCore.getTemplateParser().addDefaultTemplate("navi_tab", "com.wellebex.gmubase.widget.NavigationFragment");

            mHybridCore.getTemplateParser().addDefaultTemplate("feedback", "com.wellebex.feedbackgmu.activity.FeedbackActivity");
            mHybridCore.getTemplateParser().addDefaultTemplate("login", "com.wellebex.logingmu.LoginWebGmuFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("privacy", "com.wellebex.privacygmu.PrivacyWebGmuFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("chat", "com.wellebex.chatgmu.ChatGMUAction");
            mHybridCore.getTemplateParser().addDefaultTemplate("trade", "com.wellebex.tradegmu.exposure.TradeHomeFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("discovery", "com.wellebex.discoverygmu.fragment.DiscoveryFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("scanning", "com.wellebex.scanninggmu.ScanningGMUActivity");
            // scanning and barcode share one activity class, while fullscreenbarcode uses a
            // separate full-screen scanner class. A reverse lookup by getTemplateKeyName for
            // ScanningGMUActivity may return either key, depending on map iteration order.
            mHybridCore.getTemplateParser().addDefaultTemplate("barcode", "com.wellebex.scanninggmu.ScanningGMUActivity");
            mHybridCore.getTemplateParser().addDefaultTemplate("fullscreenbarcode", "com.wellebex.scanninggmu.fullscreenmode.view.FullScreenScanActivity");
            //侧边栏菜单模板
            mHybridCore.getTemplateParser().addDefaultTemplate("slidemenu", "com.wellebex.frameworkgmu.SlideMenuGMUAction");
            //行情设置
            mHybridCore.getTemplateParser().addDefaultTemplate("quote_settings", "com.wellebex.quotationgmu.QuoteSetFragment");
            //定位
            mHybridCore.getTemplateParser().addDefaultTemplate("location", "com.wellebex.locationgmu.Locationfragment");
            //广告
            mHybridCore.getTemplateParser().addDefaultTemplate("ad", "com.wellebex.ad.fragment.AdDialogFragment");
            //文件预览
            mHybridCore.getTemplateParser().addDefaultTemplate("file", "com.wellebex.filegmu.FileViewerActivity");
            //相册与预览
            mHybridCore.getTemplateParser().addDefaultTemplate("gallery_priview", "com.wellebex.imageacquisition.mutilimagechoose.GalleryPriviewFragment");

            mHybridCore.getTemplateParser().addDefaultTemplate("jsnative", "com.wellebex.jsnative.CommonJsNativeFragment");
            mHybridCore.getTemplateParser().addDefaultTemplate("web", "com.wellebex.webgmu.WebGMUFragment");

            //小程序 - 主界面
            mHybridCore.getTemplateParser().addDefaultTemplate("miniapp", "com.wellebex.miniapp.LMASplashActivity");
            //小程序 - 二级界面
            mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_sub", "com.wellebex.miniapp.LMAActivity");
            //小程序 - Tab界面
            mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_inmain", "com.wellebex.miniapp.LMAInMainActivity");
            //小程序 - 下级目录
            mHybridCore.getTemplateParser().addDefaultTemplate("lightweb", "com.wellebex.miniapp.LMAFragment");
            //小程序 - 关于
            mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_about", "com.wellebex.miniapp.LMAAboutActivity");
            //小程序 - 开发设置
            mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_setting", "com.wellebex.miniapp.ui.LMASettingActivity");
            //小程序 - 建议反馈
            mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_feedback", "com.wellebex.miniapp.ui.LMAFeedbackActivity");

            //小程序 - 模板列表
            mHybridCore.getTemplateParser().addDefaultTemplate("mp_temp_list", "com.wellebex.miniappdebug.LMATemplateActivity");
            //负一屏效果
            mHybridCore.getTemplateParser().addDefaultTemplate("negativemenu", "com.wellebex.gmubase.widget.NegativeMenuActivity");


        }

    }

    /**
     * Registers one extra name-to-class pair supplied by the caller, for modules outside the
     * default table. It cannot replace an existing name: addModules("main", X) after
     * registeDefalutModules keeps GMUActivity for main.
     */
    public void addModules(String mModuleName, String className) {
        HybridCore mHybridCore = HybridCore.getInstance();
        // Like the default registration, this does nothing when the core is null, so the pair is
        // silently dropped.
        if (mHybridCore != null) {
            //      添加模板
            mHybridCore.getTemplateParser().addDefaultTemplate(mModuleName, className);
        }

    }


}
