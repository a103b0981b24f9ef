/*
 * Abstract class implementing OooOO0O that adds no members of its own.
 */
package io.ktor.utils.io;

public abstract class Oooo000_2 implements OooOO0O {
}
