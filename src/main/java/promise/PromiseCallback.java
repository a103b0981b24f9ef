package promise;

/** A callback of a {@link com.dradenor.base.Promise}: it wraps the settled value into the task that runs it. */
public interface PromiseCallback {
    Runnable wrap(Object value);
}
