package com.syronix.rlog.logger;

/** The host's delegate for log reporting. */
public interface IRLogDelegate {
}
