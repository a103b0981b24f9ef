/*
 * Service contract that returns a referrer for a context as an untyped Pair.
 */
package com.syronix.nlog.api;

import android.content.Context;
import android.util.Pair;

import com.dradenor.router.IServiceProvider;

public interface IReferrerService extends IServiceProvider {
    Pair getReferrer(Context context);
}
