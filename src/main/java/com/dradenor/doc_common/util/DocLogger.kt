/*
 * Hands out one logger named DocCommon, created when the object first loads.
 */
package com.dradenor.doc_common.util

import logging.Logger

/** The document library's log. */
object DocLogger {
    private val logger = Logger.getLogger("DocCommon")

    @JvmStatic
    fun getLogger(): Logger = logger
}
