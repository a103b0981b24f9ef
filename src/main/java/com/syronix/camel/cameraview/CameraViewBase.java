package com.syronix.camel.cameraview;

/**
 * Abstract type with no members here.
 */
public abstract class CameraViewBase {
}
