/*
 * Reads the query part of the launching intent's data URI into a flat JSON object of decoded
 * key-value pairs, which getStartParamStr hands out once as text. parse must run with the
 * launching activity before the first read. It clears any older value and removes the data from
 * the intent, so the same launch is not parsed twice.
 */
package com.meldato.platform;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

public class ZStartParam {
    private static JSONObject mStartParm;

    public interface ParamKeys {
        String METHOD = "cmd";
        String PARAM = "param";
    }

    public static void parse(Activity context) {
        try {
            mStartParm = null;
            String startParm = context.getIntent().getDataString();
            if (startParm != null) {
                // Splits at the first '?' only. For example, data ending in ?cmd=1&param=a%20b
                // gives {"cmd":"1","param":"a b"}, while data with no '?' leaves mStartParm null.
                String itemStr[] = startParm.split("\\?", 2);
                if (itemStr.length >= 2)
                    mStartParm = parsePar(itemStr[1]);
                context.getIntent().setData(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was parsed or the value has already been read once.
     */
    public static String getStartParamStr() {
        if (mStartParm == null)
            return null;
        String res = mStartParm.toString();
        mStartParm = null;
        return res;
    }

    private static JSONObject parsePar(String s) {
        try {
            String parms[] = s.split("\\&");
            JSONObject parm = new JSONObject();
            for (int i = 0; i < parms.length; ++i) {
                if (parms[i] == null)
                    continue;
                String keyValue[] = parms[i].split("=", 2);
                // Pairs without '=' or with an empty value are skipped, and a repeated key keeps
                // its last value.
                if (keyValue == null || keyValue.length < 2 || keyValue[1].isEmpty())
                    continue;
                parm.put(keyValue[0], Uri.decode(keyValue[1]));
            }
            return parm;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
