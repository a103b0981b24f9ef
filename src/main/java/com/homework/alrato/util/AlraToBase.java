package com.homework.alrato.util;

/**
 * 快速广告基类
 **/
public abstract class AlraToBase {
}
