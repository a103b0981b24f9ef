package com.dradenor.annotation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered action finders: each maps a bridge action name to the class that handles it.
 */
public final class WebActionContainer {

    public interface IActionFinder {
        /** The class name of the action registered under {@code name}, or null. */
        String findAction(String name);
    }

    /**
     * Copy-on-write, so findAction can iterate while register adds, without a lock.
     */
    private static final List<IActionFinder> finders = new CopyOnWriteArrayList<>();

    private WebActionContainer() {
    }

    /** Adds a finder; a second finder of the same class is not added. */
    public static void register(IActionFinder finder) {
        for (IActionFinder f : finders) {
            // Compared by class, not equality: a fresh instance of a registered finder class is
            // dropped.
            if (f.getClass() == finder.getClass()) {
                return;
            }
        }
        finders.add(finder);
    }

    /** The class name the first finder that knows {@code name} gives, or null. */
    public static String findAction(String name) {
        // Finders are asked in the order they were registered, so an earlier finder shadows a
        // later one for the same name.
        for (IActionFinder finder : finders) {
            String className = finder.findAction(name);
            if (className != null) {
                return className;
            }
        }
        return null;
    }
}
