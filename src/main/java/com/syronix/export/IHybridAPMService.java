/*
 * Service contract for reporting a named hybrid event with two maps.
 */
package com.syronix.export;

import com.dradenor.router.IServiceProvider;

import java.util.Map;

public interface IHybridAPMService extends IServiceProvider {
    void reportHybridEvent(String event, Map nps, Map ups);
}
