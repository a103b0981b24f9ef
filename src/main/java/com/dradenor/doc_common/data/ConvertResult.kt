package com.dradenor.doc_common.data

/** What a record's page list shows: not loaded yet, no pages, an error, or the pages. */
sealed class ConvertResult {
    /**
     * Classes rather than objects, so each instance is distinct: test with is, not ==.
     */
    class Idle : ConvertResult()
    class Empty : ConvertResult()
    class Error(val message: String) : ConvertResult()
    class Success(val list: List<ImageBean>) : ConvertResult()
}
