/*
 * Contract for a serializable record that converts itself to database ContentValues or JSON and
 * can refill itself from a JSON object or string.
 */
package com.homework.lib_datareport.storage;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInfo extends Serializable {
    ContentValues toContentValues();
    public int getId();
    JSONObject toJson() throws JSONException;
    void parserJson(JSONObject json);

    void parserJsonStr(String json);
}
