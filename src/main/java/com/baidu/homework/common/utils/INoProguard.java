package com.baidu.homework.common.utils;

/** Marks a model whose names must stay as they are (its fields are read and written by gson). */
public interface INoProguard {
}
