/*
 * Declares an empty final class with no fields or methods.
 */
package io.ktor.client.plugins.api;

public final class Oooo0_2 {
}
