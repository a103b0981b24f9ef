/*
 * Bundles one frame's raw bytes with the API version and display orientation they came with.
 */
package com.dradenor.camera.core

data class FrameData(
    val apiVersion: Int,
    val displayOrientation: Int,
    val bytes: ByteArray
) {
    /**
     * Prints every byte value rather than the array's reference.
     */
    override fun toString(): String {
        return "FrameData(apiVersion=$apiVersion, " +
                "displayOrientation=$displayOrientation, " +
                "byte=${bytes.contentToString()})"
    }
}
