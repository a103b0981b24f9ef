/*
 * Holds one user-behaviour step record, adding business, step and step time to the base fields for
 * database rows and JSON output.
 */
package com.homework.lib_uba.function.uba;

import android.content.ContentValues;

import com.homework.lib_uba.data.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import logging.UbaLog;

class UBAInfo extends BaseInfo {
    /**
     * Start as empty strings, so unset fields are written as empty values rather than null.
     */
    private String biz = "", step = "", step_time = "";

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setStep_time(String step_time) {
        this.step_time = step_time;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("biz", biz);
        values.put("step", step);
        values.put("step_time", step_time);
        return values;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Base fields are built first; the business and step entries are then added to that same
        // object.
        JSONObject object = super.toJson();
        object.put("biz", biz);
        // the step name itself is the key, mapped to its time
        object.put(step, step_time);
        return object;
    }

    @Override
    public String toString() {
        String str;
        try {
            str = toJson().toString();
        } catch (Exception e) {
            str = super.toString();
        }
        // Every toString call also logs the resulting text.
        UbaLog.log("Info ", str);
        return str;
    }

}
