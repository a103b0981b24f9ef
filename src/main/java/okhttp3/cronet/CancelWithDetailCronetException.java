/*
 * A CronetException subclass that only passes its message and cause to the superclass constructor.
 */
package okhttp3.cronet;

import com.dradenor.org.chromium.net.CronetException;

public class CancelWithDetailCronetException extends CronetException {
    public CancelWithDetailCronetException(String message, Throwable cause) {
        super(message, cause);
    }
}
