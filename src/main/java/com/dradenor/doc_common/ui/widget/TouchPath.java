package com.dradenor.doc_common.ui.widget;

import android.graphics.Path;

/** One stroke of {@link DrawView}: its path and the brush width it was drawn with. */
public class TouchPath {
    /**
     * The stroke's own shape, replayed when the picture is redrawn.
     */
    public Path path;
    /**
     * Kept per stroke, so a redraw uses each stroke's own brush.
     */
    public float width;
}
