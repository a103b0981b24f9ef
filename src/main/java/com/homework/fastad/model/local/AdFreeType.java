/*
 * Two constants naming the kinds of ad-free setting.
 */
package com.homework.fastad.model.local;

public enum AdFreeType {
    ALL_AD,
    ALL_EXPRESS_ONE_LIFE
}
