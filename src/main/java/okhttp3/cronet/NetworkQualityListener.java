/*
 * Keeps the latest effective connection type reported through the superclass and passes each
 * change to the observers that CronetHelper returns; the stored type reads 0 until the first
 * change arrives.
 */
package okhttp3.cronet;

import com.dradenor.org.chromium.net.NetworkQualityEffectConnTypeListener;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

public class NetworkQualityListener extends NetworkQualityEffectConnTypeListener {

    public int effectiveConnType = 0;

    public NetworkQualityListener(Executor executor) {
        super(executor);
    }

    public int getEffectiveConnType() {
        return effectiveConnType;
    }

    @Override
    public void onEffectiveConnectionTypeChanged(final int type) {
        // Stored before the observers run, so an observer calling getEffectiveConnType during its
        // callback sees the new type.
        effectiveConnType = type;
        new StringBuilder().append("onEffectiveConnectionTypeChanged: ").append(type);
        // Forward the new connection type to every registered observer.
        for (ConnTypeObserver listener : (CopyOnWriteArraySet<ConnTypeObserver>) CronetHelper.getConnTypeObservers()) {
            listener.onConnTypeChanged(type);
        }
    }

}
