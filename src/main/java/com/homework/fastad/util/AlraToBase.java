package com.homework.fastad.util;

/**
 * 快速广告基类
 **/
public abstract class AlraToBase {
}
