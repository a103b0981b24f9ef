package pusherror;

/** Stand-in for the push SDK's error codes: the code its entry points note when a step throws. */
public final class PushErrorCodes {
    public static final int ERROR_CODE = -1;

    private PushErrorCodes() {
    }
}
