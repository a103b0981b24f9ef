/*
 * Concrete subclass of BaseHybridParamsInfo that adds no fields or behavior.
 */
package com.syronix.page.model;

public class DefaultHybridParamsInfo extends BaseHybridParamsInfo {
}
