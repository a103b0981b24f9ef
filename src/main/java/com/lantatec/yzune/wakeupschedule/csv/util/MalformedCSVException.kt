/*
 * Unchecked exception that only forwards its message to RuntimeException, so callers need not
 * declare it.
 */
package com.lantatec.yzune.wakeupschedule.csv.util

class MalformedCSVException(message: String): RuntimeException(message)
