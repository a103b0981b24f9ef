// Stand-in for the KS SDK's lost-bid report (see com.kwad.sdk.api.KsAdSDK).
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;
    public int adnType;
    public int isShow;
    public int isClick;
    public int adnMaterialType;
    public String adnName;
    public String adRequestId;

    public AdExposureFailedReason setWinEcpm(int v) { winEcpm = v; return this; }
    public AdExposureFailedReason setAdnType(int v) { adnType = v; return this; }
    public AdExposureFailedReason setIsShow(int v) { isShow = v; return this; }
    public AdExposureFailedReason setIsClick(int v) { isClick = v; return this; }
    public AdExposureFailedReason setAdnMaterialType(int v) { adnMaterialType = v; return this; }
    public AdExposureFailedReason setAdnName(String v) { adnName = v; return this; }
    public AdExposureFailedReason setAdRequestId(String v) { adRequestId = v; return this; }
}
