package com.homework.alrato.common.model;

import com.baidu.homework.common.utils.INoProguard;
import com.homework.alrato.model.CodePos;
import com.homework.alrato.model.RewardMaterialConfig;
import com.homework.alrato.strategy.AlraToStrategyConfig;
import com.homework.alrato.util.AdTrackLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import server.ServerConfig;

import request.InputBase;

import util.StringUtils;

import params.Settings;

/**
 * 对应两个接口getAdMaterial、SdkAdRender里面的content字段属性
 */
public class RenderModel implements Serializable, INoProguard {
    @SuppressWarnings("FieldCanBeLocal")
    public static class Input extends InputBase {
        public static Input forRender(long cpId, int flowGroupId,
                                      int expGroupId, String codePosId, String adnId, String content, int price, String adPairId) {
            return new Input(cpId, flowGroupId, expGroupId, codePosId, adnId, content, price, adPairId);
        }

        public static Input forMaterial(int adType, long cpId, int flowGroupId,
                                        int expGroupId, String codePosId, String accountId, String sdkInfo, String adPairId) {
            return new Input(adType, cpId, flowGroupId, expGroupId, codePosId, accountId, sdkInfo, adPairId);
        }

        public int adType;
        public final long cpId;
        public final int flowGroupId;
        public final int expGroupId;
        public final String codePosId;

        public final int isShieldShake;//是否支持摇一摇防误触
        //双图双推
        public int isMultiPic;
        public int pairAdId;

        public String adnId;
        public String content = "";
        public int price;

        public String accountId = "";
        public String sdkInfo = "";

        public Input(long cpId, int flowGroupId,
                      int expGroupId, String codePosId, String adnId, String content, int price, String adPairId) {
            __aClass = RenderModel.class;
            __pid = "alrato";
            __method = 1;
            __url = "/adxserver/ad/sdkadrender";
            this.cpId = cpId;
            this.flowGroupId = flowGroupId;
            this.expGroupId = expGroupId;
            this.codePosId = codePosId;
            this.adnId = adnId;
            this.content = content;
            this.price = price;
            // isShieldShake is filled from the strategy config's load mode at construction time,
            // so later strategy changes do not reach an existing Input.
            this.isShieldShake = AlraToStrategyConfig.obtainInstance().getLoadMode();
            // A null adPairId leaves isMultiPic and pairAdId at 0; a non-null one sets isMultiPic
            // to 1 even when parsing fails.
            if (adPairId != null) {
                isMultiPic = 1;
                try {
                    // A non-numeric id such as "a1" is swallowed and pairAdId stays 0, so the
                    // request still goes out.
                    pairAdId = Integer.parseInt(adPairId);
                } catch (NumberFormatException ignore) {
                }
            }
        }

        /**
         * Material request constructor; adnId stays null and content stays "", and neither is sent
         * for this URL.
         */
        public Input(int adType, long cpId, int flowGroupId,
                      int expGroupId, String codePosId, String accountId, String sdkInfo, String adPairId) {
            __aClass = RenderModel.class;
            __pid = "alrato";
            __method = 1;
            __url = "/adxserver/ad/getadmaterial";
            this.adType = adType;
            this.cpId = cpId;
            this.flowGroupId = flowGroupId;
            this.expGroupId = expGroupId;
            this.codePosId = codePosId;

            this.accountId = accountId;
            this.sdkInfo = sdkInfo;
            this.isShieldShake = AlraToStrategyConfig.obtainInstance().getLoadMode();
            // Same pair handling as the render constructor; keep the two in step.
            if (adPairId != null) {
                isMultiPic = 1;
                try {
                    pairAdId = Integer.parseInt(adPairId);
                } catch (NumberFormatException ignore) {
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            // The query starts with "?&", so the first parameter follows an empty pair.
            b.append(ServerConfig.getBaseUrl(__pid));
            b.append(__url);
            b.append("?");
            b.append("&cpId=").append(cpId);
            b.append("&flowGroupId=").append(flowGroupId);
            b.append("&expGroupId=").append(expGroupId);
            b.append("&codePosId=").append(StringUtils.encode(codePosId));
            b.append("&isShieldShake=").append(isShieldShake);
            b.append("&isMultiPic=").append(isMultiPic);
            b.append("&pairAdId=").append(pairAdId);
            // __url decides which parameter set is sent, so a new endpoint string would fall into
            // the render branch.
            if ("/adxserver/ad/getadmaterial".equals(__url)) {
                b.append("&adType=").append(adType);
                b.append("&accountId=").append(StringUtils.encode(accountId));
                b.append("&sdkInfo=").append(StringUtils.encode(sdkInfo));
            } else {
                // For a render Input, adnId and content come straight from the caller, unlike
                // accountId and sdkInfo, which have "" defaults.
                b.append("&adnId=").append(StringUtils.encode(adnId));
                b.append("&content=").append(StringUtils.encode(content));
                b.append("&price=").append(price);
            }

            // Common params are appended last, after the request-specific ones.
            AdTrackLog.appendQuery(b, Settings.INSTANCE.getCommonParams());
            return b.toString();
        }

        @Override
        public Map getParams() {
            Map map = new HashMap<>();
            if ("/adxserver/ad/getadmaterial".equals(__url)) {
                map.put("adType", adType);
                map.put("accountId", accountId);
                map.put("sdkInfo", sdkInfo);
            } else {
                map.put("adnId", adnId);
                map.put("content", content);
                map.put("price", price);
            }
            map.put("codePosId", codePosId);
            map.put("cpId", cpId);
            map.put("flowGroupId", flowGroupId);
            map.put("expGroupId", expGroupId);
            map.put("isShieldShake", isShieldShake);
            map.put("isMultiPic", isMultiPic);
            map.put("pairAdId", pairAdId);
            map.putAll(Settings.INSTANCE.getCommonParams());
            return map;
        }
    }

    public String adTplId;
    public int downloadType; //下载类型 1-Wi-Fi和4G均允许；2-仅W-Fi
    public AdOwner adOwner;
    public String adType;
    /**
     * 渲染方式（1=原生样式）
     */
    public int renderType;

    /**
     * 认领类型（0：无认领；1：非认领；2： 认领）
     */
    public int approvalType;
    /**
     * 版位信息
     */
    public CodePos.ThirdInfoRes thirdInfoRes;

    public int isAdSlotShakeShield;

    public String codePosId;
    public String materialId;
    public String cpId;

    public String adnLogo;
    public String adnId;

    public AdMaterials adMaterial;
    public InteractConfig interactConfig;
    public DownloadAppInfo downloadAppInfo;

    public ClickAreaConfig waterfallConfig;
    public AdnReport reportInfo;
    public StrategyConfig strategyConfig;
    public RewardMaterialConfig rewardConfig;
}
