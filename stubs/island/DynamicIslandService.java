package island;

import android.content.Context;

import feedback.FeedbackClient;

/**
 * Stand-in for a phone maker's reminder capsule service (the "dynamic island" of its system UI), a
 * vendor service of the device that can't be had here. One service a process; its client keeps the
 * plan the app submitted last, as the system would show it.
 */
public final class DynamicIslandService {
    private static DynamicIslandService instance;
    private final FeedbackClient client = new FeedbackClient();

    private DynamicIslandService() {
    }

    public static synchronized DynamicIslandService getInstance(Context context) {
        if (instance == null) instance = new DynamicIslandService();
        return instance;
    }

    public FeedbackClient getFeedbackClient() {
        return client;
    }
}
