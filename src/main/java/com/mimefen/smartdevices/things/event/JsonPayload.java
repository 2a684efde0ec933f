/*
 * Pairs a string key with an org.json JSONObject; both are set once in the constructor and only
 * read afterwards.
 */
package com.mimefen.smartdevices.things.event;

import org.json.JSONObject;

public class JsonPayload {
    private String key ;
    private JSONObject json ;

    public JsonPayload(String key, JSONObject jsonPayload){
        this.key=key ;
        this.json=jsonPayload ;
    }

    public String getKey() {
        return key;
    }

    public JSONObject getJson() {
        return json;
    }
}
