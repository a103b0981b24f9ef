/*
 * Three constants naming the layers of a marquee; no behavior is defined here.
 */
package com.dradenor.doc_common.ui.widget;

enum MarqueeLayers {

    MainText,
    SecondaryText,
    EdgesGradient
}
