package app.api;

public class ApiEndpoints {
    /**
     * Not final, so it can be reassigned at runtime; getBaseUrl returns whatever value is stored
     * here when it is called.
     */
    public static String SHOW_BASE_URL = "https://content.example";
    /**
     * A complete URL, not a relative path, with its own host and API version written in; it does
     * not follow later changes to SHOW_BASE_URL.
     */
    public static String WX_AUTH_CALLBACK_URL = "https://content.example/api/v3/auth/wxAuthCodeCallback";
    public static final int MAX_RETRIES = 3;

    /**
     * From here on the paths are relative and start with a slash, so they join directly onto
     * getApiV3Url(), which ends without one.
     */
    public static final String GET_TOKEN = "/auth/getToken3";
    public static final String REFRESH_TOKEN = "/auth/refreshToken";
    public static final String BOOTSTRAPPERS = "/bootstrappers";
    public static final String USER_INFO = "/user/getUserInfo";
    public static final String USER_INFO_COLLECT = "/user/getUserInfoCollect";
    public static final String USER_SEAL_LIST = "/user/userSealList";
    public static final String ADD_USER_SEAL = "/user/addUserSeal";
    public static final String DELETE_USER_SEAL = "/user/deleteUserSeal";
    public static final String PROTOCOL = "/protocol/getShufaProtocol";
    public static final String DESTROY_USER = "/auth/destoryUser";
    public static final String APP_LOGIN = "/auth/shufaAppLogin";

    // User endpoints
    public static final String USERS = "/users";
    public static final String FEEDBACK = "/users/feedback";
    public static final String QUESTION_LIST = "/users/questionList";
    public static final String QUESTION_DETAIL = "/users/questionDetail";
    public static final String USER_BIND = "/users/userBind";
    public static final String USER_BIND_WEIXIN = "/users/userBindWeixin";
    public static final String USER_BIND_PHONE = "/users/userBindPhone";
    public static final String USER_CHANGE_PHONE = "/users/userChangePhone";

    // Verification
    public static final String VERIFY_CODE = "/verifycodes/getCode";

    // File endpoints
    public static final String FILES = "/files";
    /**
     * {hash} is a placeholder in braces that nothing in this class fills; the caller has to
     * substitute it before the path is requested.
     */
    public static final String UPLOADED_FILE = "/files/uploaded/{hash}";

    // Param endpoints
    public static final String PARAM_INSET_LIST = "/param/insetList";
    public static final String PARAM_SEAL_LIST = "/param/sealList";
    public static final String PARAM_ADD_MODEL = "/param/addModel";
    public static final String PARAM_DELETE_MODEL = "/param/deleteModel";
    public static final String PARAM_BG_LIST = "/param/bgList";
    public static final String PARAM_FG_LIST = "/param/fgList";
    public static final String PARAM_FILTER_LIST = "/param/filterList";
    public static final String PARAM_FONT_LIST = "/param/fontList";
    public static final String PARAM_GET_MODEL = "/param/getModel";
    public static final String VIP_INTRO_LIST = "/param/vipIntroList";

    // Param V2 endpoints
    public static final String PARAM_V2_WALL_LIST = "/paramV2/wallList";
    public static final String PARAM_V2_FRAME_LIST = "/paramV2/frameList";
    public static final String PARAM_V2_INSET_LIST = "/paramV2/insetList";
    public static final String PARAM_V2_MODEL_LIST = "/paramV2/modelList";

    // News endpoints
    public static final String NEWS_LIST2 = "/news/list2";
    /**
     * Ends in a slash so that a further segment can be appended directly, as in NEWS_PREFIX + id.
     */
    public static final String NEWS_PREFIX = "/news/";
    public static final String NEWS_ADD = "/news/addNews";
    public static final String NEWS_AUTHOR_LIST = "/news/getAuthorList";
    public static final String NEWS_PIC_LIST = "/news/getNewsPicList";
    public static final String NEWS_PIC_DETAIL = "/news/getNewsPicDetail";
    public static final String NEWS_SHOW_CONTENT = "/news/show_content";
    public static final String NEWS_PIC_LIST_V2 = "/news/getNewsPicListV2";
    public static final String NEWS_JPG_COLLECTIONS = "/news/getJpgCollections";
    public static final String NEWS_QUERY_FINE_LIST = "/news/queryFineList";
    public static final String NEWS_QUERY_GRP_SOURCE = "/news/queryGrpSource";
    public static final String NEWS_QUERY_GRP_AUTHOR = "/news/queryGrpAuthor";
    public static final String NEWS_WORD_LIST = "/news/wordList";
    public static final String NEWS_WORD_LIST_BY_PIC = "/news/wordListByPic";
    public static final String NEWS_WORD_LIST_BY_PAGE = "/news/wordListByPageV2";
    public static final String NEWS_COLLECT_JPG = "/news/collectJpg";
    public static final String NEWS_CANCEL_COLLECT_JPG = "/news/cancelCollectJpg";
    /**
     * Like {hash} above, {news_id} here and {news} in the paths below stay as literal placeholders
     * for the caller to replace.
     */
    public static final String NEWS_CORRELATIONS = "/news/{news_id}/correlations";
    public static final String NEWS_FINE_LIST2 = "/news/fineList2";
    public static final String NEWS_FINE_LIST_V2 = "/news/fineListV2";
    public static final String NEWS_FRAMED_LIST = "/news/framedNewsList";
    public static final String NEWS_PINNED_CATEGORIES = "/news/categories/pinneds2";
    public static final String NEWS_TOP_COLLECTIONS = "/news/{news}/top-collections";
    public static final String NEWS_COLLECTIONS = "/news/collections";
    public static final String NEWS_COLLECTIONS_BY_ID = "/news/{news}/collections";
    public static final String NEWS_IN_APP_MESSAGE = "/news/inAppMessage";
    public static final String NEWS_SEARCH = "/news/search";
    public static final String NEWS_SEARCH2 = "/news/search2";
    public static final String NEWS_ADD_ACTION = "/news/addAction";

    // Poetry endpoints
    public static final String POETRY_LIST = "/poetry/getPoetryList";
    public static final String POETRY_LIST_WITH_COLLECTIONS = "/poetry/listWithCollections";
    public static final String POETRY_AUTHOR_LIST = "/poetry/getAuthorList";
    public static final String POETRY_DETAIL = "/poetry/getPoetryDetail";
    public static final String POETRY_AUTHOR_DETAIL = "/poetry/getAuthorDetail";
    public static final String POETRY_HOT_WORDS = "/poetry/searchHotwords";
    public static final String POETRY_MATCH_WORDS = "/poetry/searchMatchwords";
    public static final String POETRY_SEARCH = "/poetry/search";
    public static final String POETRY_COLLECT = "/poetry/collect";
    public static final String POETRY_TAGS ="/poetry/getTagsList";
    public static final String POETRY_CANCEL_COLLECT ="/poetry/cancelCollect";
    public static final String POETRY_COLLECTIONS ="/poetry/getCollections";
    public static final String POETRY_ALL_AUTHORS ="/poetry/getAllAuthor";


    /**
     * These history and dictionary paths sit apart from the news group above, but they share its
     * /news/ prefix and are joined to the base in the same way.
     */
    public static final String NEWS_ADD_HISTORY = "/news/addHistory";
    public static final String NEWS_COLLECT_DICT = "/news/getCollectDict";
    public static final String NEWS_COLLECT_DICT_DETAIL = "/news/collectDictDetail";
    public static final String NEWS_COLLECT_DICT_SAVE = "/news/collectDict";
    public static final String NEWS_DELETE_DICT = "/news/deleteDict";

    /**
     * The single point where the content host is read; getFilesUrl and getApiV3Url both build on
     * it.
     */
    public static String getBaseUrl() {
        return SHOW_BASE_URL;
    }

    public static String getFilesUrl() {
        return getBaseUrl() + "/api/v2/files/";
    }

    public static String getApiV3Url() {
        return getBaseUrl() + "/api/v3";
    }
}
