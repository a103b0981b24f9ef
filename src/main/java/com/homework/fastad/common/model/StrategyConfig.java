/*
 * Serializable holder of one nested ClickStrategyConfig whose only field is the int
 * enableCtrMutex.
 */
package com.homework.fastad.common.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;

/** Click strategy of an ad. */
public class StrategyConfig implements Serializable, INoProguard {
    public ClickStrategyConfig clickStrategyConfig;

    public static class ClickStrategyConfig implements Serializable, INoProguard {
        public int enableCtrMutex;
    }
}
