package executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Creates the app's task executors. */
public final class TaskExecutors {

    private TaskExecutors() {
    }

    /**
     * One daemon thread named {@code name}, of thread priority {@code priority}, running the tasks in
     * the order they come (callers keep unsynchronized state between their tasks); it ends after 30 s idle.
     */
    public static TaskExecutor newExecutor(String name, int priority) {
        // Core and maximum are both 1 and the queue is unbounded, so tasks wait in order instead
        // of starting threads and are never rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, name);
                    // A daemon thread does not keep the process alive.
                    thread.setDaemon(true);
                    thread.setPriority(priority);
                    return thread;
                });
        // Lets the single thread end after 30 s idle; the next task starts a new one with the same
        // name and priority.
        pool.allowCoreThreadTimeOut(true);
        return pool::execute;
    }
}
