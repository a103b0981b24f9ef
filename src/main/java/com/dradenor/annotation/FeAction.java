package com.dradenor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the bridge action a {@code WebAction} class answers to; the finders
 * ({@code ZYBActionFinder_IMPL*}) map these names to the class names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FeAction {
    /**
     * Must match a key that some finder maps, or the action is never found.
     */
    String name();
}
