package app.api;

/**
 * The base URLs are mutable statics shared by the whole process, while the paths are constants.
 */
public class ApiConfig {

    /**
     * 默认API地址（常量）
     */
    public static final String DEFAULT_BASE_URL = "https://api.example";

    /**
     * Starts equal to DEFAULT_BASE_URL. setBaseUrl changes this field but never the constant.
     */
    public static String baseUrl = "https://api.example";

    /**
     * setBaseUrl overwrites this together with baseUrl, so after any call both hold the same
     * value.
     */
    public static String fallbackBaseUrl = "https://api.example";

    /**
     * Host of the glyph files (/jpg, /jpgt, /svg, /svg_png), the same host as the action.php API:
     * setBaseUrl moves it together with baseUrl.
     */
    public static String gendocUrl = "https://api.example";

    /**
     * 应用ID
     */
    public static final int APP_ID = 3;

    /**
     * Token获取接口路径
     */
    public static final String TOKEN_PATH = "/class/action.php?action=getToken&appId=" + APP_ID;

    /**
     * Like most paths here, this already carries a query string, so extra parameters must be
     * joined with '&', not '?'.
     */
    public static final String USER_INFO_PATH = "/class/action.php?action=getUserInfoByToken";

    /**
     * 书法PNG查询接口路径
     */
    public static final String SHUFA_PNG_PATH = "/class/action.php?action=queryShufaPng";

    /**
     * 多个书法SVG查询接口路径
     */
    public static final String SHUFA_SVG_MULTI_PATH = "/class/action.php?action=queryShufaSvgMulti";

    /**
     * 单个书法图片查询接口路径
     */
    public static final String SHUFA_JPG_PATH = "/class/action.php?action=queryShufaJpg";

    /**
     * 多个书法图片查询接口路径
     */
    public static final String SHUFA_JPG_MULTI_PATH = "/class/action.php?action=queryShufaJpgMulti";

    /**
     * 通用 action 接口路径
     */
    public static final String ACTION_PATH = "/class/action.php";

    /**
     * 新版本
     */
    public static final String NEW_VERSION_PATH = "/class/action.php?action=queryNewVersionMethod";

    /**
     * 启动广告
     */
    public static final String STARTUP_AD_PATH = "/class/action.php?action=queryStartupAdMethod";

    /**
     * 启动广告（V2）
     */
    public static final String STARTUP_AD_V2_PATH = "/class/action.php?action=queryStartupAdMethodV2";

    /**
     * 我的收藏
     */
    public static final String MY_STAR_PATH = "/class/action.php?action=myStar";

    /**
     * 带 src、srcId、tokenId 参数的 action 格式路径
     */
    public static final String SHUFA_FORMAT_PATH = "/class/action.php?action=%s&src=%d&srcId=%d&tokenId=%s";

    /**
     * 带 srcId、beforeSrcId、tokenId 参数的 action 格式路径
     */
    public static final String SHUFA_BEFORE_FORMAT_PATH = "/class/action.php?action=%s&srcId=%d&beforeSrcId=%d&tokenId=%s";

    /**
     * 获取当前API地址
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 设置API地址
     */
    public static void setBaseUrl(String baseUrl) {
        ApiConfig.baseUrl = baseUrl;
        // 同步更新备用域名
        ApiConfig.fallbackBaseUrl = baseUrl;
        ApiConfig.gendocUrl = baseUrl;
    }

    /**
     * Points every server host of the app (action.php API and glyph files, the api/v2-v3 content
     * host, the WeChat auth callback and the mall) at one base URL.
     */
    public static void setAllBaseUrls(String baseUrl) {
        setBaseUrl(baseUrl);
        ApiEndpoints.SHOW_BASE_URL = baseUrl;
        ApiEndpoints.WX_AUTH_CALLBACK_URL = baseUrl + "/api/v3/auth/wxAuthCodeCallback";
        MallApiUrls.setBaseUrl(baseUrl);
    }
}
