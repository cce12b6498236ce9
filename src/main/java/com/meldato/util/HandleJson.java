package com.meldato.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 处理json
 */
public class HandleJson {
    /**
     * This field is static, so every HandleJson instance reads and writes the same object.
     * Constructing one from a string replaces it for all instances.
     */
    private static JSONObject mJsonObj;

    /**
     * 多参数处理，
     *
     * @param key   键
     * @param value 值
     * @throws JSONException
     */
    public void put(String key, String value) throws JSONException {
        // The first put without earlier content creates the shared object.
        if (mJsonObj == null) {
            mJsonObj = new JSONObject();
        }
        mJsonObj.put(key, value);
    }

    /**
     * 组装好json,并以String形式返回
     *
     * @return json字符串，未初始化时为空串
     */
    public String getJsonStr() {
        String str = "";
        if (mJsonObj != null) {
            str = mJsonObj.toString();
        }
        return str;
    }


    /**
     * 通过JSON字符串初始化
     *
     * @param content json字符串
     */
    public HandleJson(String content) {
        // On invalid JSON the shared object is cleared, so lookups return null.
        try {
            mJsonObj = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObj = null;
        }
    }

    /**
     * 使用已有（静态共享）的JSON
     */
    public HandleJson() {

    }

    /**
     * 查找json字段
     * 返回相应字段的值
     *
     * @param key 字段名
     * @return 字段值，不存在时为null
     */
    public String getJsonValueByKey(String key) {
        String value = null;
        if (mJsonObj == null) {
            return null;
        }
        try {
            // A missing key is logged and null is returned.
            value = mJsonObj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
