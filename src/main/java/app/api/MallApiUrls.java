package app.api;

public class MallApiUrls {
    public static final String BASE_URL = "https://store.example";
    public static final String GOODS_LIST = "/wx/goods/list";
    public static final String ORDER_LIST_BY_OPENID = "/wx/order/listByOpenId";
    public static final String CREATE_ORDER = "/wx/order/createOrder";
    public static final String PREPAY_NEW = "/wx/order/prepayNew";
    public static final String ALIPAY_ORDER = "/wx/order/alipay";
    public static final String PREPAY_WX_NATIVE = "/wx/order/prepayWxNativePay";
    public static final String PREPAY_ALI_NATIVE = "/wx/order/prepayAliNativePay";
    public static final String CHECK_ORDER_PAY = "/wx/order/checkOrderPaySuccess";

    /**
     * Starts as its own literal, not BASE_URL, so editing one leaves the other unchanged.
     */
    public static String baseUrl = "https://store.example";

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Affects every later withMallUrl call; BASE_URL keeps its initial value.
     */
    public static void setBaseUrl(String baseUrl) {
        MallApiUrls.baseUrl = baseUrl;
    }
}
