/*
 * Exposes fixed network statistics: round-trip times, byte, request and error counts, throughput,
 * loss, jitter and link speeds, plus a metered flag, with no state.
 */
package okhttp3.cronet;

// Placeholder statistics: every value is zero / false.
public class NetStatsStub {

    /**
     * Returns 0 whatever traffic has occurred, so a zero here cannot be told apart from a real
     * measurement.
     */
    public long getHttpRtt() {
        return 0L;
    }

    public long getTransportRtt() {
        return 0L;
    }

    public long getBytesReceived() {
        return 0L;
    }

    public long getBytesSent() {
        return 0L;
    }

    public long getRequestCount() {
        return 0L;
    }

    public long getErrorCount() {
        return 0L;
    }

    public long getThroughputKbps() {
        return 0L;
    }

    public long getPacketLoss() {
        return 0L;
    }

    public long getJitter() {
        return 0L;
    }

    public boolean isMetered() {
        return false;
    }

    public long getDownlinkKbps() {
        return 0L;
    }

    public long getUplinkKbps() {
        return 0L;
    }

}
