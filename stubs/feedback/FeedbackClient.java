package feedback;

import plan.ReminderPlan;

/**
 * Stand-in for the client of the vendor's reminder capsule service (see island.DynamicIslandService):
 * the app registers for the service's answer codes and submits its reminder plan, which the client
 * keeps as the current plan. Code 0 is success, 10003 a plan that fails the service's checks (no app
 * id or no items).
 */
public final class FeedbackClient {
    public interface Callback {
        void onResult(int code);
    }

    private ReminderPlan currentPlan;

    /** The service is reached: the callback gets 0 at once. */
    public void registerCallback(Callback callback) {
        callback.onResult(0);
    }

    public void submitPlan(ReminderPlan plan, Callback callback) {
        if (plan.getAppId() == null || plan.getItems() == null) {
            callback.onResult(10003);
            return;
        }
        synchronized (this) {
            currentPlan = plan;
        }
        callback.onResult(0);
    }

    /** The plan the capsule shows now, or null. */
    public synchronized ReminderPlan getCurrentPlan() {
        return currentPlan;
    }
}
