/*
 * Mutable holder for share settings whose public fields start at defaults: the helper's default
 * title, a string resource for url, empty strings, and -1 for directChannel.
 */
package com.syronix.action.data;

import com.syronix.plugin.R;

import java.util.List;

import appcontext.AppContextHolder;

import share.ShareTitleHelper;

public class PluginShareData {
    public String title = ShareTitleHelper.getDefaultTitle();
    public String content = "";
    /**
     * Reads AppContextHolder's context while the object is being constructed, so that context must
     * be available before any instance is created.
     */
    public String url = AppContextHolder.getContext().getString(R.string.common_share_yingyongbao);
    public String imgUrl = "";
    public String origin = "";
    public String icon = "";
    public long style;
    /**
     * Left null until assigned, unlike the string fields, which start empty.
     */
    public List<Long> channelArray;

    public String imgBase64 = "";
    public String fileExtension = "";
    public long shotScreen;
    public long directChannel = -1;


    //小程序字段
    public String miniProgramId = "";
    public String miniProgramPath = "";

    //微博字段
    public String contentWeiBo = "";
    public String contentWeibo = "";
}
