package com.dradenor.doc_common.ui.crop;

/** Told of the crop selection: its points' JSON while it changes, and when a drag ends. */
public interface CropCallback {
    /**
     * [rect] carries the points as JSON.
     */
    void onChanged(String rect);

    void onCropFinished();
}
