/*
 * Decides whether a bookstore URL opens in the native bookstore plugin and builds the style
 * payload that page receives. getMatchLevel returns 1 when isNative asks for it, when the key
 * parameter is an enabled entry of featureFlags, or when the URL is a section list. getPluginInfo
 * then passes the key through buildStyleParams, which lazily fills the shared static cachedVersion
 * from the loaded plugin table and lets it choose the style of the feature keys.
 */
package plugin.route;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.PluginUriResolver;

import java.util.HashMap;

import org.json.JSONObject;

public class BookstoreRoute extends PluginRoute {

    public static final String PLUGIN_ID = "pluginwebdiff_bookstore";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_CA = "ca";
    private static final String PARAM_SECTION_ID = "sectionId";
    private static final String PARAM_IS_NATIVE = "isNative";
    /**
     * Keys of the key URL parameter that open natively; filled once in the static block and only
     * read afterwards. A key put twice keeps its last value, which is true in each case here.
     */
    private static final HashMap<String, Boolean> featureFlags = new HashMap<>(128);
    /**
     * Version of the loaded bookstore plugin; 0 means not yet read, so buildStyleParams tries
     * again on its next call.
     */
    private static Double cachedVersion = 0.0;

    static {
        featureFlags.put("ch_feature_feed", true);//分类核心元素(新)
        featureFlags.put("ch_feature", true);//分类核心元素(旧)
        featureFlags.put("ch_male", true); //男生馆
        featureFlags.put("ch_female", true);
        featureFlags.put("ch_publish", true);
        featureFlags.put("ch_cartoon", true);
        featureFlags.put("ch_femaleAncRoman", true);//古言专区
        featureFlags.put("ch_femaleModRoman", true);//现代言情
        featureFlags.put("ch_maleFant", true);//奇幻玄幻
        featureFlags.put("ch_maleCity", true);//都市生活
        featureFlags.put("ch_pubForLiter", true);//文学专区
        // Evaluated once when the class loads, so this key routes natively only if the app version
        // code was at least 640 at that moment.
        featureFlags.put("ch_readClub", PluginUriResolver.getAppVersionCode() >= 640); // 阅读圈
        featureFlags.put("PR1300", true); //分类核心元素(新)
        featureFlags.put("PR1567", true); //男生精品
        featureFlags.put("PR1568", true); //女生悦读
        featureFlags.put("PR1569", true); //畅销书单
        featureFlags.put("PR1570", true); //文学专区
        featureFlags.put("TC9", true);   //畅销榜单
        featureFlags.put("TC8", true);   //男生畅销
        featureFlags.put("TC5", true);
        featureFlags.put("TC6", true);
        featureFlags.put("TC11", true);  //网络大神
        featureFlags.put("ch_net", true); //网络大神
        featureFlags.put("ceshi-hk", true); //ceshi-hk,测试插件
        featureFlags.put("csbd-xys", true); //推荐栏目测试
        featureFlags.put("cs_recser", true); //联网测试插件服务
        featureFlags.put("ch_male_v2", true); //男生馆
        featureFlags.put("ch_female_v2", true); //女生馆
        featureFlags.put("ch_publish_v2", true); //出版小说
        featureFlags.put("ch_cartoon_v2", true); //动漫* 漫画
        featureFlags.put("ch_magezine", true); //书城期刊
        featureFlags.put("ch_free", true); //免费专区
        featureFlags.put("PR109", true); //精彩导读
        featureFlags.put("ch_pub_xiaoshuo", true); //小说馆
        featureFlags.put("PR504", true); //连载新书
        featureFlags.put("ch_pub_duxinshu", true);//独家新书
        featureFlags.put("ch_pub_yingxiao", true);//营销智慧
        featureFlags.put("ch_pub_zhuanqian", true);//赚钱之道
        featureFlags.put("ch_pub_yuer", true);//育儿
        featureFlags.put("ch_pub_liangxing", true);//两性婚恋
        featureFlags.put("ch_pub_junshi", true);//军事
        featureFlags.put("ch_pubJingguan", true);//精管
        featureFlags.put("ch_pubLizhi", true);//砺志陶情
        featureFlags.put("PR105", true);//新书速递
        featureFlags.put("ch_pub_lishi", true);//历史
        featureFlags.put("PR504", true);//连载新书
        featureFlags.put("ch_pub_zhichang", true);//职场
        featureFlags.put("ch_pubKeji", true);//高科技
        featureFlags.put("ch_pubShenghuo", true);//生活
        featureFlags.put("ch_pubWenxue", true);//文学
        featureFlags.put("4B140", true);//推荐
        featureFlags.put("PR1500", true);//搜索引导页
        featureFlags.put("PR983", true);//免费专题
        featureFlags.put("0B211", true);//出版原创
        featureFlags.put("0B111", true);//专区栏
        featureFlags.put("ch_pubSale", true);//畅销书
        featureFlags.put("4B143", true);//男生馆
        featureFlags.put("ch_7.0qiwen", true); //奇闻栏
        featureFlags.put("PR087", true); //猜你喜欢
        featureFlags.put("PR088", true); //问你想看
        featureFlags.put("4B142", true); //女生
        featureFlags.put("PR109", true); //精彩导读
        featureFlags.put("PR148", true); //网络大神推荐十本主打
        featureFlags.put("PR147", true); //新书速递
        featureFlags.put("PR961", true); //分享领堂卷
        featureFlags.put("PR909", true); //微免费分享
        featureFlags.put("0B213", true); //活动
        featureFlags.put("PR323", true); //阅读圈首页入口
        featureFlags.put("4B160", true); //出版
        featureFlags.put("PR1443", true); //书城

        featureFlags.put("PR265", true);//首页顶栏小铃铛

        featureFlags.put("PR183", true);//热门搜索

        featureFlags.put("PR148", true);//网络大神主打推荐

        featureFlags.put("PR1432", true);//阅读圈fragment

        featureFlags.put("PR795", true);//potato

        featureFlags.put("ch_femaleFree", true);//女生免费读

        featureFlags.put("PR121", true);//抽手机

        featureFlags.put("PR1378", true);//微名片

        featureFlags.put("4B800", true);//status

        featureFlags.put("4B141", true);

        featureFlags.put("PR237", true);//精编推荐

        featureFlags.put("4B364", true);//输入法

        featureFlags.put("PR1275", true);
        featureFlags.put("PR1539", true);//限免钻石白

        featureFlags.put("PR477", true);//上传书籍

        featureFlags.put("PR1527", true);
        featureFlags.put("PR1528", true);
        featureFlags.put("PR1529", true);
        featureFlags.put("PR1530", true);
        featureFlags.put("PR1535", true);
        featureFlags.put("PR1533", true);
        featureFlags.put("PR1537", true);

        featureFlags.put("ch_earclub", true);//听书频道


    }

    /**
     * Returns a JSON object holding style and key; any failure is printed and the object built so
     * far is returned.
     */
    public static JSONObject buildStyleParams(String key) {
        JSONObject jo = new JSONObject();
        try {
            // The plugin table is read only while cachedVersion is still 0 and the app version
            // code is below 700.
            if (cachedVersion == 0 && PluginUriResolver.getAppVersionCode() < 700) {// 7.0以前，根据内置的插件版本填充
                Object json = PluginManager.getLoadedDiffPlugin().get(BookstoreRoute.PLUGIN_ID);
                if (json != null) {
                    // The table entry is either a plain Double or something whose text is JSON
                    // with a version field.
                    if (json instanceof Double) {
                        cachedVersion = (Double) json;
                    } else {
                        try {
                            String jsonStr = json.toString();
                            // optString gives an empty string when the field is missing, which
                            // Double.valueOf rejects; the throw is swallowed and cachedVersion
                            // stays 0.
                            String version = new JSONObject(jsonStr).optString("version");
                            if (version != null) {
                                cachedVersion = Double.valueOf(version);
                            }
                        } catch (Throwable e) {

                        }
                    }
                }
            }
            // Style defaults to 1; ch_readClub gives 3 and ch_readClub_detail gives 4. The three
            // feature keys drop to 0 when cachedVersion is below 25, so 24.0 gives 0 and 25.0
            // gives 1.
            int style = 1;
            if (!"ch_feature".equals(key) && !"ch_feature_feed".equals(key) && !"PR1300".equals(key)) {
                if ("ch_readClub".equals(key)) {
                    style = 3;
                } else if ("ch_readClub_detail".equals(key)) {
                    style = 4;
                }
            } else {
                if (cachedVersion < 25) {
                    style = 0;
                }
            }
            jo.put("style", style);
            // With a null key, org.json removes the mapping, so the result is just {"style":1}.
            jo.put("key", key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public String getVersion() {
        // Reports 25 below app version code 700 and Integer.MAX_VALUE from 700 on; createHolder
        // parses this text as a double.
        return String.valueOf(PluginUriResolver.getAppVersionCode() < 700 ? 25 : Integer.MAX_VALUE);
    }

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

    @Override
    public String[] getPluginInfo(String url, Uri uri, int matchType) {
        String clsName = "";
        String extra = "";
        String version = getVersion();
        String key = uri.getQueryParameter(PARAM_KEY);
        // No page class is named here; only the style payload for the key goes into extra.
        extra = buildStyleParams(key).toString();
        return new String[]{PLUGIN_ID, version, clsName, extra};
    }

    @Override
    public int getMatchLevel(String url, Uri uri) {
        boolean match = false;
        int matchLevel = 0;
        String key = uri.getQueryParameter(PARAM_KEY);
        String ca = uri.getQueryParameter(PARAM_CA);
        String sectionId = uri.getQueryParameter(PARAM_SECTION_ID);
        String isNative = uri.getQueryParameter(PARAM_IS_NATIVE);
        // An explicit isNative of true or false wins over every other test; any other value, or
        // none, falls through.
        if ("false".equals(isNative)) {
            return 0;
        } else if ("true".equals(isNative)) {
            return 1;
        }
        // get returns null for a key not in the map, a null key included, so the null check keeps
        // a null Boolean from being unboxed; a stored false also fails.
        if (featureFlags.get(key) != null && featureFlags.get(key)) {
            match = true;
        } else if ("Book.GetList".equals(ca) && !TextUtils.isEmpty(sectionId) && !sectionId.contains("bl-")) {
            match = true;
        }
        if (match) {
            matchLevel = 1;
        }
        return matchLevel;

    }
}
