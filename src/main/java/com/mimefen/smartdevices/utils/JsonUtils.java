/*
 * Converts with Gson between JSON text and the collections the things model uses, and maps MQTT
 * connection status values to and from their integer codes. The collections are string lists, user
 * groups, accessories, access details, trigger settings keyed by string, and string maps. Each
 * method builds a new Gson, and each reader passes a TypeToken-derived Type. Each writer
 * serializes its argument as it is. A list or map written by one method reads back through its
 * pair.
 */
package com.mimefen.smartdevices.utils;

import com.mimefen.smartdevices.mqtt.MqttConnectionManager.ConnectionStatus;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.TriggerSetting;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public final class JsonUtils {

    public static ArrayList<String> fromJsonStringList(String json) {
        Type userListType = new TypeToken<ArrayList<String>>(){}.getType();

        // A null json string returns null; malformed JSON throws Gson's JsonSyntaxException.
        return new Gson().fromJson(json, userListType);
    }

    public static String toJsonStringList(ArrayList<String> json){
        // A null list serializes to the text null, which the matching reader turns back into null.
        return new Gson().toJson(json);
    }

    public static String toJsonUserGroupList(ArrayList<UserGroup> list){
        return new Gson().toJson(list);
    }

    public static ArrayList<UserGroup> fromJsonUserGroupList(String json) {
        // Without the TypeToken, erasure would leave Gson only the raw list type, and it would
        // fill the list with generic maps instead of UserGroup objects.
        Type listType = new TypeToken<ArrayList<UserGroup>>(){}.getType();

        return new Gson().fromJson(json, listType);
    }

    public static ArrayList<ThingAccessory> fromJsonThingAccessoryList(String json) {
        Type listType = new TypeToken<ArrayList<ThingAccessory>>(){}.getType();

        return new Gson().fromJson(json, listType);
    }

    public static String toJsonThingAccessoryList(ArrayList<ThingAccessory> json){
        return new Gson().toJson(json);
    }

    public static HashMap<String, TriggerSetting> fromJsonIndexMap(String json) {
        // Map keys stay strings and each value is read into a TriggerSetting.
        Type userListType = new TypeToken<HashMap<String, TriggerSetting>>(){}.getType();

        return new Gson().fromJson(json, userListType);
    }

    public static String toJsonIndexMap(HashMap<String, TriggerSetting> json) {
        return new Gson().toJson(json);
    }

    public static HashMap<String, String> fromJsonStringMap(String json) {
        Type userListType = new TypeToken<HashMap<String, String>>(){}.getType();

        return new Gson().fromJson(json, userListType);
    }

    public static String toJsonStringMap(HashMap<String, String> json) {
        return new Gson().toJson(json);
    }

    public static ArrayList<AccessDetail> fromJsonAccessDetailList(String json) {
        Type listType = new TypeToken<ArrayList<AccessDetail>>(){}.getType();

        return new Gson().fromJson(json, listType);
    }

    public static String toJsonAccessDetailList(ArrayList<AccessDetail> json){
        return new Gson().toJson(json);
    }

    public static ConnectionStatus statusFromInt(int status){
        // Codes are compared in the order written, so the first constant whose getCode matches
        // wins; a code matching none throws IllegalArgumentException.
        if(status == ConnectionStatus.NONE.getCode())
            return ConnectionStatus.NONE;
        else if(status == ConnectionStatus.MQTT_INITIALIZE.getCode())
            return ConnectionStatus.MQTT_INITIALIZE;
        else if(status == ConnectionStatus.MQTT_CONNECTING.getCode())
            return ConnectionStatus.MQTT_CONNECTING;
        else if(status == ConnectionStatus.MQTT_CONNECTED.getCode())
            return ConnectionStatus.MQTT_CONNECTED;
        else if(status == ConnectionStatus.MQTT_DISCONNECTED.getCode())
            return ConnectionStatus.MQTT_DISCONNECTED;
        else if(status == ConnectionStatus.MQTT_NOTCONNECTED_WAITINGFORINTERNET.getCode())
            return ConnectionStatus.MQTT_NOTCONNECTED_WAITINGFORINTERNET;
        else if(status == ConnectionStatus.MQTT_NOTCONNECTED_USERDISCONNECT.getCode())
            return ConnectionStatus.MQTT_NOTCONNECTED_USERDISCONNECT;
        else if(status == ConnectionStatus.MQTT_NOTCONNECTED_DATADISABLED.getCode())
            return ConnectionStatus.MQTT_NOTCONNECTED_DATADISABLED;
        else if(status == ConnectionStatus.MQTT_NOTCONNECTED_UNKNOWNREASON.getCode())
            return ConnectionStatus.MQTT_NOTCONNECTED_UNKNOWNREASON;
        else throw new IllegalArgumentException("Could not recognize status");
    }

    public static Integer statusToInt(ConnectionStatus status){
        // Boxed to Integer; a null status throws NullPointerException at getCode.
        return status.getCode();
    }
}
