/*
 * Abstract subclass of PKWareExtraHeader that adds no fields or methods.
 */
package org.apache.commons.compress.archivers.zip;

public abstract class Oooo000_2 extends PKWareExtraHeader {
}
