/*
 * Declares an open internal subclass of OooOo with no added members.
 */
package kotlin.sequences

internal open class Oooo0 : OooOo()
