/*
 * Wraps an image address as a Glide model. The nested factory builds a loader that fetches the
 * address with Glide's HTTP fetcher and a 15-second timeout. Equality and hash go by the address
 * alone, so two models with the same address are interchangeable.
 */
package loadmodel;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/** An image address that Glide loads over HTTP with the {@link Loader}. */
public class ImageUrl {
    private static final int TIMEOUT_MS = 15_000;

    public final String url;

    public ImageUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageUrl && url.equals(((ImageUrl) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }

    /** Loads an {@link ImageUrl} as a stream. */
    public static class Loader implements ModelLoader<ImageUrl, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(ImageUrl model, int width, int height, Options options) {
            // The key is the address alone, so width, height and options never change the cache
            // entry used.
            Key key = new ObjectKey(model.url);
            return new LoadData<>(key, new HttpUrlFetcher(new GlideUrl(model.url), TIMEOUT_MS));
        }

        @Override
        public boolean handles(ImageUrl model) {
            return model.url.startsWith("http://") || model.url.startsWith("https://");
        }

        public static class Factory implements ModelLoaderFactory<ImageUrl, InputStream> {
            /**
             * The context goes unused; every build returns a new, stateless loader.
             */
            public Factory(Context context) {
            }

            @Override
            public ModelLoader<ImageUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new Loader();
            }

            @Override
            public void teardown() {
            }
        }
    }
}
