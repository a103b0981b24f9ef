/*
 * Declares a router-provided service that reports one user action.
 */
package com.baidu.homework.uba.api;

import com.dradenor.router.IServiceProvider;

public interface IUBAService extends IServiceProvider {
    void report(String opSource,int id,String op);
}
