/*
 * Pairs each payment entry-point code from PaySourceCode with a readable Chinese label and turns a
 * raw integer back into its entry. Each constant takes its number from the PaySourceCode value of
 * the same name. The lookup falls back to PAY_DEFAULT, whose code is -1, when no constant matches.
 */
package com.syronix.pay.pay;

import com.syronix.pay.api.PaySourceCode;

import java.util.HashMap;
import java.util.Map;

public enum PaySource {
        PAY_DEFAULT(PaySourceCode.PAY_DEFAULT.value, "默认"), //默认
        PAY_ACTIVATE_PLAN(PaySourceCode.PAY_ACTIVATE_PLAN.value, "套餐页"), //激活套餐
        PAY_SINGLE_ORDER(PaySourceCode.PAY_SINGLE_ORDER.value, "单次订单"), //单次订单
        PAY_MONTH(PaySourceCode.PAY_MONTH.value, "一对一包月"),   //包月
        PAY_RENEWALS(PaySourceCode.PAY_RENEWALS.value, "包月续费"), //包月续费
        PAY_TUTOR_FIRST_ORDER(PaySourceCode.PAY_TUTOR_FIRST_ORDER.value, "辅导首单订单"),//辅导首单
        PAY_TUTOR_TIMES_ORDER(PaySourceCode.PAY_TUTOR_TIMES_ORDER.value, "辅导包次订单"),//辅导包次
        PAY_COMPOSITION_GAME(PaySourceCode.PAY_COMPOSITION_GAME.value, "作文大赛出书订单"),//作文大赛
        ;

        private int pos;
        private String text;

        PaySource(int pos, String text) {
            this.pos = pos;
            this.text = text;
        }

        /**
         * The map is rebuilt on every call. Example: getPaySource(4) returns PAY_MONTH, while 2
         * and 3 have no constant and both yield PAY_DEFAULT.
         */
        public static PaySource getPaySource(int value) {
            Map<Integer, PaySource> source = new HashMap<Integer, PaySource>();
            for (PaySource paySource : PaySource.values()) {
                source.put(paySource.getPos(), paySource);
            }
            if (source.containsKey(value)) {
                return source.get(value);
            } else {
                return PAY_DEFAULT;
            }
        }

        public int getPos() {
            return pos;
        }

        public String getText() {
            return text;
        }
    }
