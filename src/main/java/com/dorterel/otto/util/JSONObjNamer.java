/*
 * Builds {params[0]: array parsed from params[1]}, serializes it and parses the text back into a
 * new JSONObject. A JSONException prints a stack trace and returns null, while fewer than two
 * arguments throws instead.
 */
package com.dorterel.otto.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjNamer {

    public static JSONObject nameJSONObject(String... params) {
        JSONObject postObj = new JSONObject();

        JSONObject jsonobj = null;
        try {
            // wrap the array under the given name
            JSONArray jArray = new JSONArray(params[1].substring(0, params[1].toString().length()));
            postObj.put(params[0], jArray);

            String jsonString = postObj.toString();
            jsonobj = new JSONObject(jsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonobj;
    }
}
