/*
 * Four download outcomes: none, success, failure and cancellation.
 */
package com.dradenor.doc_common.http;

public enum DownloadState {
    NONE, SUCCESS, FAILURE, CANCEL
}
