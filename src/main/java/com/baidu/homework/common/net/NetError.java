package com.baidu.homework.common.net;

/**
 * The error a request ends with. Its code is the server's errNo, or one of the codes below for a
 * request that got no usable reply.
 */
public class NetError extends Exception {

    /** No reply: no host, no server, or the connection failed. */
    public static final int NETWORK_ERROR = -1;
    /** The server answered with an HTTP status other than 2xx. */
    public static final int SERVER_ERROR = -2;
    /** The reply could not be read as {errNo, errstr, data}. */
    public static final int PARSE_ERROR = -3;

    /**
     * Holds the code and text apart, so callers can branch on the code without parsing the
     * message.
     */
    private final ErrorCode errorCode;

    public NetError(int code, String errorInfo) {
        // The message repeats the code in front of the text, so code -2 with "bad gateway" reads
        // "-2: bad gateway".
        super(code + ": " + errorInfo);
        this.errorCode = new ErrorCode(code, errorInfo);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public static class ErrorCode {
        private final int code;
        private final String errorInfo;

        public ErrorCode(int code, String errorInfo) {
            this.code = code;
            this.errorInfo = errorInfo;
        }

        public int getCode() {
            return code;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        @Override
        public String toString() {
            // Same form as the exception's message.
            return code + ": " + errorInfo;
        }
    }
}
