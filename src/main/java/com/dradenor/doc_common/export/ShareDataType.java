/*
 * Kinds of content a share can carry: a link, an image or a file.
 */
package com.dradenor.doc_common.export;

public enum ShareDataType {
    URL, IMAGE, FILE
}
