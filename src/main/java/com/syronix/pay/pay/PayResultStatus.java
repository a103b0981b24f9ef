/*
 * Pairs each payment result code from PayResultStatusCode with a readable Chinese message and
 * turns a raw integer code back into its entry. Each constant takes its number from the
 * PayResultStatusCode value of the same name, so the two enums stay numerically in step.
 * getPaySource builds a new code-to-entry map on every call and returns PAY_FAIL for any code that
 * has no constant.
 */
package com.syronix.pay.pay;

import com.syronix.pay.api.PayResultStatusCode;

import java.util.HashMap;
import java.util.Map;

public enum PayResultStatus {
        PAY_SUCCESS(PayResultStatusCode.PAY_SUCCESS.value, "支付成功"), //支付成功
        PAY_FAIL(PayResultStatusCode.PAY_FAIL.value, "支付失败"), //支付失败
        PAY_CANCEL(PayResultStatusCode.PAY_CANCEL.value, "取消支付"), //取消支付
        PAY_NOT_SUPPORT_PAT(PayResultStatusCode.PAY_NOT_SUPPORT_PAT.value, "当前收银台sdk不支持这个支付方式"), //当前收银台sdk不支持这个支付方式
        PAY_EMPTY_PARAM(PayResultStatusCode.PAY_EMPTY_PARAM.value, "支付参数为空"), //支付参数为空
        PAY_FAIL_PARAM(PayResultStatusCode.PAY_FAIL_PARAM.value, "支付参数错误"), //支付参数错误
        PAY_FAIL_CLIENT_NO_SUPPORT_API(PayResultStatusCode.PAY_FAIL_CLIENT_NO_SUPPORT_API.value, "第三方sdk不支持支付api"), //第三方sdk不支持支付api
        PAY_FAIL_CLIENT_NO_INSTALL(PayResultStatusCode.PAY_FAIL_CLIENT_NO_INSTALL.value, "第三方客户端未安装"), //第三方客户端未安装
        PAY_FAIL_SCHEME_IS_EMPTY( PayResultStatusCode.PAY_FAIL_SCHEME_IS_EMPTY.value, "缺少scheme"),  //缺少scheme
        PAY_FAIL_LOW_VERSION(PayResultStatusCode.PAY_FAIL_LOW_VERSION.value, "客户端版本太低"),//客户端的版本太低
        PAY_FAIL_NET(PayResultStatusCode.PAY_FAIL_NET.value, "网络错误"),//网络导致的
        PAY_JD_NOTHING(PayResultStatusCode.PAY_JD_NOTHING.value, "无操作"),
        PAY_ZFB_PUNISHED(PayResultStatusCode.PAY_ZFB_PUNISHED.value, "isv.app-api-punished"); //被阿里封禁

        /**
         * Numeric result code copied from PayResultStatusCode; getPaySource uses it as the lookup
         * key.
         */
        private int pos;
        private String text;

        PayResultStatus(int pos, String text) {
            this.pos = pos;
            this.text = text;
        }

        /**
         * Example: getPaySource(2) returns PAY_CANCEL, while getPaySource(3) has no entry and
         * returns PAY_FAIL; if two constants shared a code, the one declared later would win
         * because it is put into the map last.
         */
        public static PayResultStatus getPaySource(int value) {
            Map<Integer, PayResultStatus> source = new HashMap<Integer, PayResultStatus>();
            for (PayResultStatus paySource : PayResultStatus.values()) {
                source.put(paySource.getPos(), paySource);
            }
            if (source.containsKey(value)) {
                return source.get(value);
            } else {
                return PAY_FAIL;
            }
        }

        public int getPos() {
            return pos;
        }

        public String getText() {
            return text;
        }
        /**
         * Changes the message on the shared enum constant itself, so every later getText call on
         * that constant anywhere in the process sees the new text.
         */
        public void setText(String text) {
            this.text = text;
        }
    }
