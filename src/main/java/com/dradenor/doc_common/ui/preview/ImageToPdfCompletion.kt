/*
 * Routes a nullable Result to one of two callbacks; a null result invokes neither and yields null.
 */
package com.dradenor.doc_common.ui.preview

inline fun imageToPdfCompletion(
    result: Result<String>?,
    onSuccess: (String) -> Unit,
    onFailure: (Throwable) -> Unit,
) = result?.let {
    result.exceptionOrNull().let { exception ->
        if (null == exception) {
            onSuccess.invoke(result.getOrThrow())
        } else {
            onFailure.invoke(exception)
        }
    }
}
