package com.dradenor.router;

/** The router's own start-up service, looked up when {@link RouterConfig#autoInit} is set. */
public interface ArouterService extends IServiceProvider {
}
