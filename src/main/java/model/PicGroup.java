package model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * One framed work of the camera-tab feed (/news/framedNewsList): author, avatar, picture and the
 * picture's width/height ratio.
 */
public class PicGroup {

    public int id;
    public String authorName;
    public String avatarUrl;
    public String pictureUrl;
    public float ratio = 1f;

    /**
     * Parses a reply of /news/framedNewsList, an envelope {code, message, data:[...]}, or a bare
     * array of items. Returns an empty list when there is no data.
     */
    public static ArrayList<PicGroup> parseList(String body) {
        ArrayList<PicGroup> list = new ArrayList<>();
        Object parsed = JSON.parse(body);
        JSONArray array = null;
        if (parsed instanceof JSONObject) {
            array = ((JSONObject) parsed).getJSONArray("data");
        } else if (parsed instanceof JSONArray) {
            array = (JSONArray) parsed;
        }
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i).toJavaObject(PicGroup.class));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public float getRatio() {
        return ratio;
    }
}
