package com.syronix.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.baidu.homework.common.ui.widget.HybridWebView;

/**
 * A hybrid web view that opens offline page packages: a {@code zyb://<module>/page/<path>} URL
 * loads the package's page from the app's assets, {@code zyb/<module>/<path>.html}, with the same
 * query. Other URLs load as they are.
 */
public class CacheHybridWebView extends HybridWebView {
    private static final String PACKAGE_SCHEME = "zyb";
    private static final String ASSET_ROOT = APP_PAGE_ROOT + "zyb/";

    /** The screen that created this view, and when. */
    public String containerName;
    public long containerCreateTime;
    /** Flags a page that renders off screen sets for the host's domain checks; this view keeps them. */
    public boolean domainMonitorEnabled;
    public boolean domainBlockerEnabled;

    public CacheHybridWebView(Context context) {
        super(context);
    }

    public CacheHybridWebView(Context context, boolean isX5Kit) {
        super(context, isX5Kit);
    }

    public CacheHybridWebView(Context context, boolean isX5Kit, int width, int height) {
        super(context, isX5Kit);
    }

    public CacheHybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheHybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(resolveUrl(url));
    }

    /** The local page a {@code zyb://} URL names, or the URL itself. */
    public static String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        Uri uri = Uri.parse(url);
        if (!PACKAGE_SCHEME.equals(uri.getScheme()) || uri.getHost() == null) {
            return url;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.startsWith("/page/")) {
            path = path.substring("/page/".length());
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String query = uri.getEncodedQuery();
        return ASSET_ROOT + uri.getHost() + "/" + path + ".html" + (query == null ? "" : "?" + query);
    }
}
