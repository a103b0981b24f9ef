/*
 * Service contract for submitting a single log event.
 */
package com.syronix.rlog.api;

import com.syronix.rlog.logger.BaseEvent;
import com.dradenor.router.IServiceProvider;

public interface IRLogService extends IServiceProvider {

    void submitLog(BaseEvent baseEvent);
}
