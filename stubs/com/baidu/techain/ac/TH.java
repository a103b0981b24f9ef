package com.baidu.techain.ac;

/**
 * Stand-in for the push SDK's entry class (the vendor push service can't be had here): only the
 * debug switch that the push entry points read.
 */
public class TH {
    public static boolean sDebug = false;
}
