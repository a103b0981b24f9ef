package com.syronix.pay.api;

public enum PaySourceCode {
    /**
     * -1 is the fallback source used when a value does not match any entry.
     */
    PAY_DEFAULT(-1),//默认
    PAY_ACTIVATE_PLAN(0), //激活套餐
    PAY_SINGLE_ORDER(1), //单次订单
    PAY_MONTH(4),   //包月
    PAY_RENEWALS(5), //包月续费
    PAY_TUTOR_FIRST_ORDER(6),//辅导首单
    PAY_TUTOR_TIMES_ORDER(7),//辅导包次
    PAY_COMPOSITION_GAME(8),//作文大赛
    ;

    /**
     * Codes are not contiguous (2 and 3 are unused), so look them up by value, not ordinal.
     */
    public final int value;

    PaySourceCode(int value) {
        this.value = value;
    }
}
