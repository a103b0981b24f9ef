/*
 * A serializable record of one event with six reference-typed fields, all settable and readable
 * through plain accessors. The Gson SerializedName keys match the field names, so the JSON names
 * are ty, id, pid, t, ext and extParams.
 */
package com.dradenor.doraemon.common.data;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class EventData implements Serializable {
    @SerializedName("ty")
    private String ty ;

    @SerializedName("id")
    private String id ;

    @SerializedName("pid")
    private String pid ;

    /**
     * t is a boxed Long, so it may hold null and getT can return null; unboxing it without a check
     * would throw.
     */
    @SerializedName("t")
    private Long t ;

    @SerializedName("ext")
    private String ext ;

    @SerializedName("extParams")
    private String extParams ;

    /**
     * The parameter order puts pid before id, unlike the field order, so positional callers must
     * pass pid second and id third.
     */
    public EventData(String ty, String pid, String id, Long t, String ext, String extParams) {
        this.ty = ty;
        this.pid = pid;
        this.id = id;
        this.t = t;
        this.ext = ext;
        this.extParams = extParams;
    }

    public final String getExt() {
        return this.ext;
    }

    public final String getExtParams() {
        return this.extParams;
    }

    public final String getId() {
        return this.id;
    }

    public final String getPid() {
        return this.pid;
    }
    
    public final Long getT() {
        return this.t;
    }
    
    public final String getTy() {
        return this.ty;
    }

    public final void setExt(String ext) {
        this.ext = ext;
    }
    
    public final void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    public final void setId(String id) {
        this.id = id;
    }
    
    public final void setPid(String pid) {
        this.pid = pid;
    }

    public final void setT(Long t) {
        this.t = t;
    }
    
    public final void setTy(String ty) {
        this.ty = ty;
    }

}
