/*
 * Three constants naming the slots of a tab bar; no behavior is defined here.
 */
package com.dradenor.doc_common.ui.widget;

enum TabSlots {
    Tabs,
    Divider,
    Indicator
}
