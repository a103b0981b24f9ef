/*
 * Holds one decoded character with the position passed to DecodedObject, where the character '$'
 * stands for FNC1.
 */
package com.google.zxing.oned.rss.expanded.decoders;

public final class DecodedChar extends DecodedObject {
    public final char value;

    public DecodedChar(int i, char c) {
        super(i);
        this.value = c;
    }

    public char getValue() {
        return this.value;
    }

    public boolean isFnc1() {
        return this.value == '$';
    }
}
