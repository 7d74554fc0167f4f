/*
 * Wraps the dictionary server's HTTP calls: each static method builds a SignedApiRequest, adds
 * parameters, executes it, and parses the fastjson response inside a lambda that hands one result
 * to a Callback. Calls to /class/action.php choose an operation through the "api" parameter and
 * report status as retCode, which handleRetCodeResult checks for the true/false calls. The /news
 * calls report code and message instead; a nonzero code is thrown as an Exception carrying the
 * message, so one catch block handles server errors and parse errors alike. Failures reach the
 * callback as null, false or 0 rather than as exceptions, sometimes with an error toast.
 * queryDictMulti and searchFonts pass their response through handledictFontAdd, which pairs each
 * entry with one of the requested characters and can reuse entries from the caller's previous
 * list.
 */
package app.dict.remote;

import crypto.CnCharEncoder;

import app.util.AppLog;
import app.util.DialogHelper;
import app.util.StringUnicodeUtils;
import app.util.ToastUtils;

import evlabex.BrushConfig;

import app.brush.BrushUtils;

import app.api.SignedApiRequest;

import app.font.FontItemConfig;

import group.AuthorGroup;
import group.SourceGroup;

import cb.DictCategoryItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldalia.cloudbrush3.dict.bean.FontCnLayout;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontColUploadData;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import androidx.annotation.Nullable;

import callback.Callback;

import event.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public final class DictRemoteApi {
    /**
     * Log tag that every AppLog.logError call in this class uses.
     */
    public static final String TAG = "N";

    /**
     * Turns a retCode-style response into true or false for the callback. A transport exception or
     * a nonzero retCode gives false and shows an error toast with the exception or server message.
     * fastjson's getIntValue returns 0 for a missing key, so a body without retCode counts as
     * success. Any parse or access failure, for example a body that is not a JSON object, is
     * logged and gives false with a fixed failure toast.
     */
    public static void handleRetCodeResult(Callback<Boolean> callback, Exception exception, String response) {
        if (exception != null) {
            callback.invoke(false);
            DialogHelper.showErrorToast(exception.getMessage());
            return;
        }
        try {
            final JSONObject jsonObject = JSON.parseObject(response);
            // On error paths the callback runs before the toast is shown.
            if (jsonObject.getIntValue("retCode") != 0) {
                callback.invoke(false);
                DialogHelper.showErrorToast(jsonObject.getString("retMessage"));
                return;
            }
            callback.invoke(true);
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            ToastUtils.showErrorText("操作失败");
            callback.invoke(false);
        }
    }

    /**
     * Looks up one entry per Chinese character of str. The extracted characters, not the raw str,
     * are sent as cnChar and passed on to handledictFontAdd, so response index i pairs with
     * extracted character i. list holds the caller's previous entries, which handledictFontAdd
     * reuses for positions the server leaves empty.
     */
    public static void queryDictMulti(Activity activity, String str, int fontId, @Nullable String author, @Nullable String source, int src, @Nullable List<FontColBean> list, Callback<ArrayList<FontColBean>> callback) {
        String extractChinese  =  StringUnicodeUtils.extractChinese(str);
        SignedApiRequest request  =  SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("author", author)
                .addParam("source", source)
                .addParam("src",  src)
                .addParam("api", "queryDictMulti");
        // fontId is only sent when it is not negative
        if (fontId >= 0) {
            // A negative fontId leaves the parameter out entirely, so the request is not limited
            // to one font.
            request.addParam("fontId", fontId);
        }
        request.addParam("cnChar", extractChinese)
                .withCallback((e, rstJson) -> {
                    // activity is passed along so that no result is delivered after the screen has
                    // been destroyed.
                    handledictFontAdd(activity, callback, extractChinese, list, e, rstJson);
                }).get().execute();
    }

    /**
     * Identical to queryDictMulti; every argument is passed through unchanged.
     */
    public static void searchFonts(Activity activity, String str, int fontId, @Nullable String author, @Nullable String source, int src, @Nullable List<FontColBean> list, Callback<ArrayList<FontColBean>> callback) {
        queryDictMulti(activity, str, fontId, author, source, src, list, callback);
    }

    /**
     * Sends the moved item's srcId and the srcId it should now come before. The callback gets the
     * outcome from handleRetCodeResult.
     */
    public static void reorderStar(int srcId, int beforeId, Callback<Boolean> callback) {
        SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("api", "orderMyStar")
                .addParam("srcId", srcId)
                .addParam("beforeSrcId", beforeId)
                .withCallback((e, rstJson) -> {
                    handleRetCodeResult(callback, e, rstJson);
                }).get().execute();
    }

    /**
     * Fetches a page of author groups for the Chinese characters in str. k is sent as src and
     * offset is sent as "page". A transport error or any parse failure, such as a missing "data"
     * array, delivers null with no toast.
     */
    public static void queryAuthorGroups(String str, int k, int fontId, int offset, int limit, Callback<List<DictCategoryItem>> callback) {
        String extractChinese  =  StringUnicodeUtils.extractChinese(str);
        SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("api", "queryDictGrpAuthor")
                .addParam("cnChar", extractChinese)
                .addParam("src",  k)
                .addParam("fontId", fontId)
                .addParam("page", offset)
                .addParam("limit", limit)
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        callback.invoke(null);
                        return;
                    }
                    List<DictCategoryItem> authorGroups;
                    try {
                        JSONObject jsonObject  =  JSON.parseObject(rstJson);
                        JSONArray jsonArray  =  jsonObject.getJSONArray("data");
                        // Copying into a new ArrayList is what lets the List<AuthorGroup> from
                        // toJavaList be handed on as List<DictCategoryItem>.
                        authorGroups = new ArrayList<>(jsonArray.toJavaList(AuthorGroup.class));
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        callback.invoke(null);
                        return;
                    }
                    callback.invoke(authorGroups);
                }).get().execute();
    }

    /**
     * 碑帖类似
     * Stele class
     * */
    public static void querySourceGroups(String str, int k, int fontId, int offset, int limit, Callback<List<DictCategoryItem>> callback) {
        // Source-group counterpart of queryAuthorGroups. It takes the same parameters and handles
        // errors the same way, but uses the queryDictGrpSource operation and parses SourceGroup
        // items.
        String extractChinese  =  StringUnicodeUtils.extractChinese(str);
        SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("api", "queryDictGrpSource")
                .addParam("cnChar", extractChinese)
                .addParam("src",  k)
                .addParam("fontId", fontId)
                .addParam("page", offset)
                .addParam("limit", limit)
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        callback.invoke(null);
                        return;
                    }
                    List<DictCategoryItem> sourceGroups;
                    try {
                        JSONObject jsonObject  =  JSON.parseObject(rstJson);
                        JSONArray jsonArray  =  jsonObject.getJSONArray("data");
                        // The copy widens List<SourceGroup> to the List<DictCategoryItem> that the
                        // callback expects.
                        sourceGroups  =  new ArrayList<>(jsonArray.toJavaList(SourceGroup.class));
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        callback.invoke(null);
                        return;
                    }

                    callback.invoke(sourceGroups);
                }).get().execute();
    }

    /**
     * Loads the current user's starred entries. The uuid comes from SessionManager at call time,
     * and page is sent as "start". Any failure delivers null.
     */
    public static void queryMyStarred(int page, Callback<ArrayList<SingleEvlaBex>> callback) {
        SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("api", "myDictStar")
                .addParam("uuid", SessionManager.getUuid())
                .addParam("start", page)
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        callback.invoke(null);
                        return;
                    }
                    ArrayList<SingleEvlaBex> singleEvlaBexList;
                    try {
                        JSONObject jsonObject  =  JSON.parseObject(rstJson);
                        JSONArray jsonArray  =  jsonObject.getJSONArray("data");
                        // BrushUtils.parseModels turns the whole "data" array into SingleEvlaBex
                        // models in one call.
                        singleEvlaBexList  =  BrushUtils.parseModels(jsonArray);
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        callback.invoke(null);
                        return;
                    }
                    callback.invoke(singleEvlaBexList);
                }).get().execute();
    }


    /**
     * Creates or updates a stored collection and gives its id to the callback, or 0 on any
     * failure.
     */
    public static void uploadCollectedDict(FontColUploadData fontColUploadData, Callback<Integer> callback) {
        // The three payload fields are passed to excludeParam and then added with addParam. This
        // request is sent with putJson where the other calls use get.
        SignedApiRequest signRequest  =  SignedApiRequest.newInstance()
                .setUrl("/news/collectDict")
                .addParam("cn_char", fontColUploadData.cn_char)
                .excludeParam("data")
                .excludeParam("layout")
                .excludeParam("cn_layout")
                .addParam("data", fontColUploadData.data)
                .addParam("layout", fontColUploadData.layout)
                .addParam("cn_layout", fontColUploadData.cn_layout);
        int i  =  fontColUploadData.id;

        //大于0，代表是修改之前上传的数据
        //Greater than 0 means modifying previously uploaded data
        if (i > 0) {
            signRequest.addParam("id", i);
        }
        // The callback receives 0 for a transport error, a nonzero code, a missing "data" object
        // or a parse failure, and each of these shows an error toast.
        signRequest.withCallback((e, rstJson) -> {
            if (e != null) {
                DialogHelper.showErrorToast(e.getMessage());
                callback.invoke(0);
                return;
            }
            try {
                JSONObject jsonObject  =  JSON.parseObject(rstJson);
                int code  =  jsonObject.getIntValue("code");
                String message  =  jsonObject.getString("message");
                if (code != 0) {
                    // Throwing with the server message sends this case to the shared catch, which
                    // logs it, shows it and delivers 0.
                    throw new Exception(message);
                }
                JSONObject data  =  jsonObject.getJSONObject("data");
                int collectId  =  data.getIntValue("id");
                // Only a nonzero id is posted on the default EventBus as an EventMessage with code
                // 350. The callback still receives the id either way, so a 0 reaches it without
                // any toast.
                if (collectId != 0) {
                    EventBus.getDefault().post(EventMessage.create(350, collectId));
                }
                callback.invoke(collectId);
            } catch (Exception e2) {
                AppLog.logError(TAG, e2.getMessage());
                DialogHelper.showErrorToast(e2.getMessage());
                callback.invoke(0);
            }
        }).putJson().execute();
    }

    /**
     * Fetches one page of entries for the first character of str in the font given by style. str
     * must not be empty, because substring(0, 1) would throw StringIndexOutOfBoundsException
     * before any request is sent.
     */
    public static void queryDictPage(int style,String str, @Nullable String str2, @Nullable String str3, int src, int page, int limit, Callback<ArrayList<SingleEvlaBex>> callback) {
        // Only the first char is encoded with CnCharEncoder.encryptDictText. Any further
        // characters in str are ignored.
        String substring = CnCharEncoder.encryptDictText(str.substring(0, 1));
        SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("api", "queryDict")
                .addParam("cnChar", substring)
                .addParam("fontId", style)
                .addParam("page", page)
                .addParam("limit", limit)
                .addParam("author", str2)
                .addParam("source", str3)
                .addParam("src",  src)
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        callback.invoke(null);
                        return;
                    }
                    ArrayList<SingleEvlaBex> singleEvlaBexList;
                    try {
                        JSONObject jsonObject  =  JSON.parseObject(rstJson);
                        // The server's "data" is an array of arrays, and style also selects the
                        // inner one. For example, style 2 reads data[2]. An index out of range or
                        // a null inner array ends in the catch and delivers null.
                        JSONArray jsonObjectList  =  jsonObject.getJSONArray("data").getJSONArray(style);
                        singleEvlaBexList  =  BrushUtils.parseModels(jsonObjectList);
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        callback.invoke(null);
                        return;
                    }
                    callback.invoke(singleEvlaBexList);
                }).get().execute();
    }

    /**
     * Fetches entries for cnChar across fonts as one list of models per inner "data" array. fontId
     * -1 and page 1 are fixed, and the page argument is sent as "limit". The whole cnChar is
     * encoded, unlike queryDictPage, which encodes only the first character.
     */
    public static void queryDictByChar(String cnChar, @Nullable String author, @Nullable String source, int src, int page, Callback<ArrayList<ArrayList<SingleEvlaBex>>> callback) {
        String enCnChar  =  CnCharEncoder.encryptDictText(cnChar);
        SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("api", "queryDict")
                .addParam("cnChar", enCnChar)
                .addParam("fontId", -1)
                .addParam("page", 1)
                .addParam("limit", page)
                .addParam("author", author)
                .addParam("source", source)
                .addParam("src",  src)
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        callback.invoke(null);
                        return;
                    }
                    ArrayList<ArrayList<SingleEvlaBex>> singleBrushModelsList  =  new ArrayList<>();
                    try {
                        JSONObject jsonObject  =  JSON.parseObject(rstJson);
                        JSONArray jsonArray  =  jsonObject.getJSONArray("data");
                        if (jsonArray == null) {
                            // A missing "data" array is turned into an exception, so the catch
                            // logs it and the callback receives null rather than an empty list.
                            throw new Exception("无数据");
                        }
                        int size  =  jsonArray.size();
                        // The outer list keeps the server's order. For example, data [[a,b],[c]]
                        // becomes [[A,B],[C]] after parseModels.
                        for (int i  =  0; i < size; i++){
                            ArrayList<SingleEvlaBex> singleEvlaBexList  =  BrushUtils.parseModels(jsonArray.getJSONArray(i));
                            singleBrushModelsList.add(singleEvlaBexList);
                        }
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        callback.invoke(null);
                        return;
                    }
                    callback.invoke(singleBrushModelsList);
                }).get().execute();
    }


    /**
     * z chooses the operation: true sends "star" and false sends "unstar". The entry's type goes
     * as src and its srcId identifies it.
     */
    public static void setCollected(boolean z, SingleEvlaBex singleEvlaBex, Callback<Boolean> callback) {
        String action  =  z ? "star" : "unstar";
        SignedApiRequest request  =  SignedApiRequest.newInstance()
                .withUrl("/class/action.php")
                .addParam("api", action)
                .addParam("src", singleEvlaBex.getType())
                .addParam("srcId", singleEvlaBex.getSrcId());

        int newId  =  singleEvlaBex.getNewsId();

        //排序
        //sort
        int orderId  =  singleEvlaBex.getOrderId();
        // newsId and orderId are sent only when positive. A zero or negative value leaves the
        // parameter out.
        if (newId > 0) {
            request.addParam("newsId", newId);
        }
        if (orderId > 0) {
            request.addParam("orderId", orderId);
        }
        // The outcome comes from handleRetCodeResult, so a nonzero retCode gives false with a
        // toast.
        request.
                withCallback((e, rstJson) -> {
            handleRetCodeResult(callback, e, rstJson);
        })
                .get().execute();
    }

    /**
     * Loads a stored collection's layout as a BrushConfig and attaches the caller's fontColBeans
     * to its box configs. A transport error, a nonzero code or a parse failure shows a toast and
     * delivers null. A missing or invalid layout delivers an empty BrushConfig instead.
     */
    public static void loadCollection(int collectId, List<FontColBean> fontColBeans, Callback<BrushConfig> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/news/collectDictDetail")
                .addParam("id", collectId)
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        DialogHelper.showErrorToast(e.getMessage());
                        callback.invoke(null);
                        return;
                    }
                    BrushConfig brushConfig;
                    try {
                        JSONObject jsonObject = JSON.parseObject(rstJson);
                        int code = jsonObject.getIntValue("code");
                        String message = jsonObject.getString("message");
                        if (code != 0) {
                            throw new Exception(message);
                        }
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject layoutObj = data.getJSONObject("layout");
                        if (layoutObj == null) {
                            brushConfig = new BrushConfig();
                        } else {
                            brushConfig = layoutObj.toJavaObject(BrushConfig.class);
                            // cnLayout is read only for a valid layout, and it is parsed from the
                            // string value of that key.
                            if (brushConfig.isValid()) {
                                if (data.containsKey("cnLayout")) {
                                    brushConfig.cnLayout = JSON.parseObject(data.getString("cnLayout"), FontCnLayout.class);
                                }

                                // fontColBeans sets how many boxes there must be. For example, 5
                                // stored configs with 3 beans are cut to the first 3 through
                                // subList. 2 stored configs with 3 beans set boxConfigs to null
                                // and drop the stored box data.
                                int levelCount = fontColBeans.size();
                                if (brushConfig.boxConfigs.size() > levelCount) {
                                    // 左多右少，以右为主
                                    brushConfig.boxConfigs = brushConfig.boxConfigs.subList(0, levelCount);
                                } else if (brushConfig.boxConfigs.size() < levelCount) {
                                    // *左缺右全，以右为主
                                    brushConfig.boxConfigs = null; // 临摹数据作废
                                }
                                List<FontItemConfig> boxConfigs = brushConfig.boxConfigs;
                                if (boxConfigs != null) {
                                    // 把source临摹数据传递进boxConfigs
                                    for (int i = 0; i < levelCount; i++) {
                                        // After the trim above, boxConfigs has exactly levelCount
                                        // items here, so box i gets fontColBeans.get(i).
                                        boxConfigs.get(i).fontCol = fontColBeans.get(i);
                                    }
                                }
                            } else {
                                brushConfig = new BrushConfig();
                            }
                        }

                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        DialogHelper.showErrorToast(e2.getMessage());
                        callback.invoke(null);
                        return;
                    }
                    callback.invoke(brushConfig);
                })
                .get()
                .execute();
    }

    /**
     * Deletes a stored collection by id. The callback receives true only when the response code is
     * 0. Every failure shows an error toast and gives false.
     */
    public static void deleteCollectDict(int collectId, Callback<Boolean> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/news/deleteDict")
                .addParam("id", collectId)
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        DialogHelper.showErrorToast(e.getMessage());
                        callback.invoke(false);
                        return;
                    }
                    try {
                        JSONObject jsonObject = JSON.parseObject(rstJson);
                        int code = jsonObject.getIntValue("code");
                        String message = jsonObject.getString("message");
                        if (code != 0) {
                            throw new Exception(message);
                        }
                        callback.invoke(true);
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        DialogHelper.showErrorToast(e2.getMessage());
                        callback.invoke(false);
                    }
                })
                .get()
                .execute();
    }


    /**
     * Fetches a page of stored collections. offset is sent as "page" and limit as "pageSize". Any
     * failure gives null without a toast.
     */
    public static void fetchCollectDicts(int offset, int limit, Callback<ArrayList<FontFolderBean>> callback) {
        SignedApiRequest.newInstance()
                .addParam("page", offset)
                .addParam("pageSize", limit)
                .setUrl("/news/getCollectDict")
                .withCallback((e, rstJson) -> {
                    if (e != null) {
                        callback.invoke(null);
                        return;
                    }

                    // Each folder carries its id, cn_char and updated_at fields, plus one
                    // FontColBean for each element of its own "data" array.
                    ArrayList<FontFolderBean> fontFolderBeans;
                    try {
                        JSONObject jsonObject = JSON.parseObject(rstJson);
                        int code = jsonObject.getIntValue("code");
                        String message = jsonObject.getString("message");
                        if (code != 0) {
                            throw new Exception(message);
                        }
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        int groupListSize = dataArray.size();
                        fontFolderBeans = new ArrayList<>(groupListSize);
                        for (int i = 0; i < groupListSize; i++) {
                            JSONObject data = dataArray.getJSONObject(i);
                            FontFolderBean fontFolderBean = new FontFolderBean();
                            fontFolderBean.setId(data.getIntValue("id"));
                            fontFolderBean.setCn_char(data.getString("cn_char"));
                            fontFolderBean.setUpdated_at(data.getString("updated_at"));
                            JSONArray modelList = data.getJSONArray("data");
                            int modelListSize = modelList.size();
                            for (int j = 0; j < modelListSize; j++) {
                                // Each element is read as a JSON string and parsed again before
                                // BrushUtils.parseModel builds the model.
                                JSONObject json = JSON.parseObject(modelList.getString(j));
                                SingleEvlaBex model = BrushUtils.parseModel(json);
                                FontColBean fontCol = new FontColBean();
                                fontCol.setEvlaBex(model);
                                fontFolderBean.getItems().add(fontCol);
                            }
                            fontFolderBeans.add(fontFolderBean);
                        }
                        // The callback runs inside the try, after every folder has been built.
                        callback.invoke(fontFolderBeans);
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                        callback.invoke(null);
                    }
                })
                .get()
                .execute();
    }

    /**
     * Builds the result list for queryDictMulti. str is the extracted characters, and list holds
     * optional previous beans by position. If the activity is already destroyed, the method
     * returns without calling the callback at all. A transport error gives null with a toast, and
     * a parse failure gives null without one.
     */
    public static void handledictFontAdd(Activity activity, Callback<ArrayList<FontColBean>> callback, String str, List<FontColBean> list, Exception e, String rstJson) {
        if (activity.isDestroyed()) {
            return;
        }
        if (e != null) {
            callback.invoke(null);
            DialogHelper.showErrorToast(e.getMessage());
            return;
        }
        ArrayList<FontColBean> models = new ArrayList<>();
        try {
            JSONObject jsonObject = JSON.parseObject(rstJson);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Each response index i is paired with str.charAt(i). If there are more entries than
            // characters, charAt throws and the catch delivers null.
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                // 在循环中也要检查页面是否已销毁
                // Also stop when the activity was destroyed during the loop
                if (activity.isDestroyed()) {
                    // Returning here also skips the callback, so callers must not wait for an
                    // answer once the activity is gone.
                    return;
                }
                JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                FontColBean fontCol = new FontColBean();
                // 占位的汉字
                // Placeholder Chinese characters
                String cnCharItem = String.valueOf(str.charAt(i));
                // A null entry means the server has nothing for this character.
                if (jsonObjectItem == null) {
                    // 没有数据时优先使用传入的旧数据
                    // Without data, reuse the entry passed in if there is one
                    if (list != null && !list.isEmpty()) {
                        // Reuse applies only when list is non-empty and holds a non-null bean at
                        // i. Its cnChar is not reset. For example, with str of three characters,
                        // data [obj, null, obj] and list [a, b, c], the result is [new, b, new].
                        if (list.get(i) != null) {
                            models.add(list.get(i));
                            continue;
                        }
                    }
                    // Placeholder entry that has only the character set, so the position stays
                    // filled.
                    SingleEvlaBex crModel = new SingleEvlaBex();
                    crModel.setCnChar(cnCharItem);
                    fontCol.setEvlaBex(crModel);
                } else {
                    // Server entries are parsed and then given this position's character, which
                    // overrides any cnChar the response carried.
                    SingleEvlaBex crModel = BrushUtils.parseModel(jsonObjectItem);
                    crModel.setCnChar(cnCharItem);
                    fontCol.setEvlaBex(crModel);
                }
                models.add(fontCol);
            }
        } catch (Exception err) {
            AppLog.logError(TAG, err.getMessage());
            callback.invoke(null);
            return;
        }
        callback.invoke(models);
    }
}
