/*
 * Integer codes for payment outcomes; the numbering skips 3 and 9, and PayResultStatus builds its
 * entries from these values.
 */
package com.syronix.pay.api;

public enum PayResultStatusCode {
        PAY_SUCCESS(0), //支付成功
        PAY_FAIL(1), //支付失败
        PAY_CANCEL(2), //取消支付
        PAY_NOT_SUPPORT_PAT(4), //当前收银台sdk不支持这个支付方式
        PAY_EMPTY_PARAM(5), //支付参数为空
        PAY_FAIL_PARAM(6), //支付参数错误
        PAY_FAIL_CLIENT_NO_SUPPORT_API(7), //第三方sdk不支持支付api
        PAY_FAIL_CLIENT_NO_INSTALL(8), //第三方客户端未安装
        PAY_FAIL_SCHEME_IS_EMPTY( 10),  //缺少scheme
        PAY_FAIL_LOW_VERSION(11),//客户端的版本太低
        PAY_FAIL_NET(12),//网络导致的
        PAY_JD_NOTHING(13),
        PAY_ZFB_PUNISHED(40006); //被阿里封禁

        /**
         * Public numeric code; PayResultStatus copies it into its own entries, so changing a
         * number here changes how results are classified there.
         */
        public final int value;

        PayResultStatusCode(int value) {
            this.value = value;
        }
    }
