/*
 * Turns an iFlytek dictation result into plain text by taking one candidate word from each word
 * slot.
 */
package com.meldato.third.ifly;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads iFlytek dictation results.
 */
public class JsonParser {

    /**
     * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"今天"}]},...]}: the first candidate word of each "ws"
     * entry, joined. Bad JSON gives what was read before the fault.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate is kept; any further entries in "cw" are ignored.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            // A fault ends the loop, so only the words appended before it are returned. Input
            // without a "ws" array gives an empty string.
            e.printStackTrace();
        }
        return ret.toString();
    }
}
