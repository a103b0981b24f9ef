package executor;

import java.util.concurrent.Executor;

/** A named pool of background threads that runs the tasks handed to it. */
public interface TaskExecutor extends Executor {
}
