/*
 * Holds fixed lookup tables, one per platform name, from an integer interaction type to the string
 * that platform expects. Each table is built lazily on first read and then reused. Callers pick a
 * table and look up a type, and get null for any key the table lacks.
 */
package com.homework.fastad.common.tool

/**
 * Per-platform lookup tables from an interaction type to the value that platform uses.
 */
object InteractionMapping {
    /**
     * Types 2 and 4 both give "2", so this table cannot be reversed uniquely.
     */
    val  oppo:Map<Int,String> by lazy {
        mapOf(
            1 to "1",
            3 to "3",
            2 to "2",
            4 to "2",
        )
    }
    /**
     * Types 2 and 3 swap here: 3 gives "2" and 2 gives "3".
     */
    val  normal:Map<Int,String> by lazy {
        mapOf(
            1 to "1",
            3 to "2",
            2 to "3",
            4 to "4",
        )
    }
    /**
     * Only two values come out: 1 and 3 give "0", while 2 and 4 give "2".
     */
    val  fenglan:Map<Int,String> by lazy {
        mapOf(
            1 to "0",
            3 to "0",
            2 to "2",
            4 to "2",
        )
    }
    /**
     * Type 4 gives "5". The pairs match xiaomi, but the two tables are separate.
     */
    val  huawei:Map<Int,String> by lazy {
        mapOf(
            1 to "0",
            3 to "1",
            2 to "2",
            4 to "5",
        )
    }
    /**
     * Holds the same pairs as keda: 1 gives "0", 3 gives "1", and both 2 and 4 give "2".
     */
    val huichuan:Map<Int,String> by lazy {
        mapOf(
            1 to "0",
            3 to "1",
            2 to "2",
            4 to "2",
        )
    }
    val  keda:Map<Int,String> by lazy {
        mapOf(
            1 to "0",
            3 to "1",
            2 to "2",
            4 to "2",
        )
    }
    /**
     * Holds the same pairs as huawei, so a change to one does not reach the other.
     */
    val  xiaomi:Map<Int,String> by lazy {
        mapOf(
            1 to "0",
            3 to "1",
            2 to "2",
            4 to "5",
        )
    }
    /**
     * This is the only table with keys 0, 5, 6 and 9, and it has no 7 or 8. Its values differ only
     * in their final character.
     */
    val  honer:Map<Int,String> by lazy {
        mapOf(
            0 to "%7B%5C%22type%5C%22%3A0%7D",
            1 to "%7B%5C%22type%5C%22%3A1%7D",
            2 to "%7B%5C%22type%5C%22%3A2%7D",
            3 to "%7B%5C%22type%5C%22%3A3%7D",
            4 to "%7B%5C%22type%5C%22%3A4%7D",
            5 to "%7B%5C%22type%5C%22%3A5%7D",
            6 to "%7B%5C%22type%5C%22%3A6%7D",
            9 to "%7B%5C%22type%5C%22%3A9%7D",
        )
    }
    /**
     * Holds the same pairs as normal but is a separate map.
     */
    val  default:Map<Int,String>by lazy {
        mapOf(
            1 to "1",
            3 to "2",
            2 to "3",
            4 to "4",
        ) }
}
