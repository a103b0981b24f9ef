package com.syronix.camel.cameraview;

/** Makes the preview size strategy for a strategy type and a viewfinder. */
public interface SizeStrategyFactory {
    /**
     * Which strategy each type value gives is up to the implementation.
     */
    SizeStrategy createSizeStrategy(int type, ViewFinder viewFinder);
}
