package com.dradenor.doc_common.ui.widget;

import java.util.ArrayList;
import java.util.List;

/** The stroke history of {@link DrawView}: strokes drawn, and strokes undone that can be redone. */
public class TouchPathLayer {
    public final List<TouchPath> paths = new ArrayList<>();
    public final List<TouchPath> undone = new ArrayList<>();

    /**
     * Both lists are emptied, so redo cannot bring back strokes from before the clear.
     */
    public void clear() {
        paths.clear();
        undone.clear();
    }
}
