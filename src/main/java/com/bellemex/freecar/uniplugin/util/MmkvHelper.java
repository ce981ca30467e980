/*
 * Keeps app settings and session data in the default MMKV store through one lazily created
 * instance. The constructor sets the static store that both static and instance methods use, so
 * getInstance must run before any static accessor touches it. Token, IM sign and user id are also
 * cached in static fields, and logout clears those caches along with the stored token. Structured
 * values are kept as JSON text, written with Gson and read back with Gson or org.json.
 */
package com.bellemex.freecar.uniplugin.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmkvHelper {

    private static MMKV mmkv;

    private final Gson gson = new Gson();

    /**
     * The holder class loads, and so builds the instance, only on the first getInstance call.
     */
    public static class MmkvHolder {
        private static final MmkvHelper instance = new MmkvHelper();
    }

    private MmkvHelper() {
        mmkv = MMKV.defaultMMKV();
    }

    public static MmkvHelper getInstance() {
        return MmkvHolder.instance;
    }


    /**
     * Held only in memory and never stored here. It is null until saveUserId runs, which makes the
     * push key PUSH_MSG_KEY_null.
     */
    private static String userId;


    private static String accessToken;

    public static String getUserId() {
        return userId;
    }

    public static void saveUserId(String userId) {
        MmkvHelper.userId = userId;
    }

    /**
     * Flattens every key/value pair of a stored JSON array of objects into one map. Later
     * duplicates overwrite earlier ones, and values are read as strings. A missing key reads as an
     * empty string, which fails to parse, and like any other parse error gives an empty map.
     */
    public Map<String, String> getInfo(String key) {
        String info = mmkv.decodeString(key, "");
        Map<String, String> map = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(info);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray names = jsonObject.names();
                if (names != null) {
                    for (int k = 0; k < names.length(); k++) {
                        String sonkey = names.getString(k);
                        String value = jsonObject.getString(sonkey);
                        map.put(sonkey, value);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return map;
    }

    /**
     * Converts the map to JSON with Gson and stores it as a one-element array, replacing what the
     * key held; this is the shape getInfo reads back.
     */
    public void saveInfo(String key, Map<String, Object> info) {
        Gson gson = new Gson();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(info));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);

        mmkv.encode(key, jsonArray.toString());
    }

    /**
     * Cached after the first non-null read; saveIM_UserId refreshes the cache and logout resets
     * it.
     */
    public static String getIMUserSign() {
        if (null != imUserSign)
            return imUserSign;
        imUserSign = mmkv.decodeString("user_im_info");
        return imUserSign;
    }

    private static String imUserSign;

    public static void saveUserToken(String token) {
        accessToken = token;
        mmkv.encode("user_token", accessToken);
    }

    /**
     * A missing token reads as an empty string and is cached, so later reads skip the store until
     * saveUserToken or logout changes the field.
     */
    public static String getAccessToken() {
        if (null != accessToken)
            return accessToken;
        accessToken = mmkv.decodeString("user_token", "");
        return accessToken;
    }

    public void saveIM_UserId(String loginUSerId) {
        imUserSign = loginUSerId;
        mmkv.encode("user_im_info", loginUSerId);
    }
    public void savePos(String savePos) {
        mmkv.encode("home_show_pos", savePos);
    }

    public String getShowPos() {
        return mmkv.decodeString("home_show_pos", "未定位");
    }
    /**
     * Writes 0 for both values, which is the same value the getters return when nothing is stored.
     */
    public void cleanLatLong() {
        saveLatLong(0, 0);
    }

    public void saveLatLong(double Latitude, double Longitude) {
        mmkv.encode("Latitude", Latitude);
        mmkv.encode("Longitude", Longitude);
    }

    public double getLatitude() {
        return mmkv.decodeDouble("Latitude", 0);
    }

    public double getLongitude() {
        return mmkv.decodeDouble("Longitude", 0);
    }

    /*
     * 首页顶部语音条开关
     * */
    public boolean getshowVoiceSwitch() {
        return mmkv.decodeBool("show_top_article", true);
    }

    public boolean showVoiceSwitch(boolean Switch) {
        return mmkv.encode("show_top_article", Switch);
    }

    /*
     * 更改UI风格
     * */

    public boolean isDarkTheme() {
        return mmkv.decodeBool("key_dark_theme", false);
    }

    public void setDarkTheme(boolean flag) {
        mmkv.encode("key_dark_theme", flag);
    }

    /**
     * Writes false to the first flag and returns whether the write succeeded, not the flag itself.
     * getFirst reads true until this has run.
     */
    public boolean isFirst() {
        return mmkv.encode("first", false);
    }

    public boolean getFirst() {
        return mmkv.decodeBool("first", true);
    }

    public boolean isOrderScene() {
        return mmkv.decodeBool("OrderScene", true);
    }

    public void saveSceneOrder(boolean Switch) {
        mmkv.encode("OrderScene", Switch);
    }

    public MMKV getMmkv() {
        return mmkv;
    }

    /**
     * A null or empty list is skipped and leaves the old value in place; clearHistory removes the
     * key instead.
     */
    public <T> void saveList(String key, List<T> tList) {
        if (tList != null && tList.size() > 0) {
            String json = gson.toJson(tList);
            mmkv.encode(key, json);
        }
    }

    /**
     * Parses each array element into clazz. On a parse error the elements read so far are
     * returned, and a missing key gives an empty list.
     */
    public <T> List<T> getTList(String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        String content = mmkv.decodeString(key, null);
        if (content == null) {
            return list;
        }
        JsonParser parser = new JsonParser();
        try {
            Gson gson = new Gson();
            JsonArray jsonArray = parser.parse(content).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                list.add(gson.fromJson(element, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clearHistory(String key) {
        mmkv.remove(key);
    }

    /**
     * Removes every entry equal to key from the stored search history, rewriting the list after
     * each match and deleting the key once the list is empty.
     */
    public void removeKeywords(String key) {
        List<String> list = getDataList("search_history");
        if (list == null || list.size() == 0) {
            return;
        }
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(key, it.next())) {
                it.remove();
                if (list.isEmpty()) {
                    clearHistory("search_history");
                } else {
                    saveList("search_history", list);
                }
            }
        }
    }

    /**
     * T is erased at runtime, so Gson builds the elements from the JSON alone, which fits the
     * plain string history that removeKeywords reads.
     */
    public <T> List<T> getDataList(String key) {
        List<T> dataList = new ArrayList<>();
        String data = mmkv.decodeString(key, null);
        if (data == null) {
            return dataList;
        }
        dataList = gson.fromJson(data, new TypeToken<List<T>>() {
        }.getType());
        return dataList;
    }

    /**
     * The IM sign stays stored under user_im_info, so the next getIMUserSign reloads it.
     */
    public void logout() {
        mmkv.remove("user_token");
        accessToken = null;
        userId = null;
        imUserSign = null;
    }


    /**
     * Keyed by user id, so saveUserId must run first for the value to belong to the current user.
     */
    public String getPushMsgNo() {
        return mmkv.decodeString("PUSH_MSG_KEY_" +userId, "");
    }

    public void savePushMsgNo(String pushMsgNo) {
        mmkv.encode("PUSH_MSG_KEY_" +userId, pushMsgNo);
    }

    public String getDevicePushToken() {
        return mmkv.decodeString("device_push_token", "");
    }

    public void saveDevicePushToken(String token) {
        mmkv.encode("device_push_token", token);
    }
}
