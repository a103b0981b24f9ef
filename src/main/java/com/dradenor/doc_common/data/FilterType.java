package com.dradenor.doc_common.data;

/**
 * fiter_type说明：
 *
 * 10：截图
 * 20：自动
 * 30：增强
 * 40：黑白
 * 50：强力
 * 60：灰色
 * 70：屏幕拍摄增强
 * 80：文本增强
 * 90：去除桌面杂物
 * 100：去除屏幕褶皱
 * 110：抗反光
 */
public enum FilterType {
    CROP(10),
    AUTO(20),
    ENHANCE(30),
    BLACK_WHITE(40),
    LIGHT(50),
    GREY(60),
    SCREEN_ENHANCE(70),
    TEXT_ENHANCE(80),
    REMOVE_HEAD(90),
    REMOVE_SCREEN_WRINKLES(100),
    ANTI_REFLECTION(110);

    private final int modeValue;

    FilterType(int modeValue) { this.modeValue = modeValue; }

    public final int getModeValue() { return modeValue; }
}
