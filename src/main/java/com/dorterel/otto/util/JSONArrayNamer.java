/*
 * Wraps a JSON array string under a given name. params[0] is the key and params[1] the array text,
 * giving {key: [...]}, which is serialized and parsed back into a new JSONObject. Bad array text
 * is caught, and the method then returns null.
 */
package com.dorterel.otto.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayNamer {

    public static JSONObject nameJSONObject(String... params) {
        JSONObject postObj = new JSONObject();

        JSONObject jsonobj = null;
        try {
            // build outer JSONObject
            JSONArray jArray = new JSONArray(params[1].substring(0, params[1].toString().length()));
            postObj.put(params[0], jArray);

            // convert postObj to a new JSONObject
            String jsonString = postObj.toString();
            jsonobj = new JSONObject(jsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonobj;
    }
}
