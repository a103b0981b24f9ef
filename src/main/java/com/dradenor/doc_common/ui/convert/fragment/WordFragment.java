/*
 * Shows the result screen for document conversion by toggling views in the type fragment's
 * binding. showResultView checks provider readiness and looks up the Word task in the shared
 * ConvertTaskHolder. When the provider is ready and the task has at least one preview doc, it
 * hides the loading-images view, shows the web container and loads the fixed preview page.
 * Otherwise the web container is hidden and the loading-images view is shown. In every case the
 * failure and loading views end up hidden, and a null binding simply skips the view it would have
 * touched.
 */
package com.dradenor.doc_common.ui.convert.fragment;

import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import com.syronix.widget.CacheHybridWebView;
import com.dradenor.doc_common.data.ConvertType;
import com.dradenor.doc_common.databinding.DocTransLayoutTypeFragmentBinding;
import com.dradenor.doc_common.export.ZybDocCommon;
import com.dradenor.doc_common.task.ConvertTask;
import com.dradenor.doc_common.task.ConvertTaskHolder;

import java.util.Collection;

@StabilityInferred(parameters = 0)
public final class WordFragment extends TypeFragment {
    @Override
    public void showResultView() {
        // Unlike the spreadsheet variant, readiness here only gates the preview; it does not by
        // itself decide the loading-images visibility.
        boolean xrRequestReady = ZybDocCommon.getProvider().isReady();
        View convertFailure;
        DocTransLayoutTypeFragmentBinding binding = getBinding();
        if (binding == null) {
            convertFailure = null;
        } else {
            convertFailure = binding.convertFailure;
        }
        if (convertFailure != null) {
            convertFailure.setVisibility(View.GONE);
        }
        ConvertTaskHolder convertTaskHolder = ConvertTaskHolder.INSTANCE;
        ConvertTask task = convertTaskHolder.findTask(getConvertType());
        Collection<?> resultFiles;
        // All four conditions must hold: previewDocs is called only after the task is known to be
        // non-null, and an empty list falls to the else branch just as a missing task does.
        if (xrRequestReady && task != null && (resultFiles = task.previewDocs()) != null && !resultFiles.isEmpty()) {
            DocTransLayoutTypeFragmentBinding binding2 = getBinding();
            View loadingImages;
            if (binding2 == null) {
                loadingImages = null;
            } else {
                loadingImages = binding2.loadingImages;
            }
            if (loadingImages != null) {
                loadingImages.setVisibility(View.GONE);
            }
            DocTransLayoutTypeFragmentBinding binding4 = getBinding();
            View webContainer;
            if (binding4 == null) {
                webContainer = null;
            } else {
                webContainer = binding4.webContainer;
            }
            if (webContainer != null) {
                webContainer.setVisibility(View.VISIBLE);
            }
            DocTransLayoutTypeFragmentBinding binding5 = getBinding();
            CacheHybridWebView webView;
            if (binding5 == null) {
                webView = null;
            } else {
                webView = binding5.webView;
            }
            if (webView != null) {
                webView.loadUrl(getPreviewUrl());
            }
        } else {
            // No preview is available, so the web container is hidden and the loading-images view
            // takes its place.
            DocTransLayoutTypeFragmentBinding binding2 = getBinding();
            View webContainer;
            if (binding2 == null) {
                webContainer = null;
            } else {
                webContainer = binding2.webContainer;
            }
            if (webContainer != null) {
                webContainer.setVisibility(View.GONE);
            }
            DocTransLayoutTypeFragmentBinding binding4 = getBinding();
            View loadingImages;
            if (binding4 == null) {
                loadingImages = null;
            } else {
                loadingImages = binding4.loadingImages;
            }
            if (loadingImages != null) {
                loadingImages.setVisibility(View.VISIBLE);
            }
        }
        // The convertFailure variable is reused for the loading view, which is hidden on both
        // paths.
        DocTransLayoutTypeFragmentBinding binding3 = getBinding();
        if (binding3 != null) {
            convertFailure = binding3.convertLoading;
        } else {
            convertFailure = null;
        }
        if (convertFailure == null) {
            return;
        }
        convertFailure.setVisibility(View.GONE);
    }

    @Override
    public ConvertType getConvertType() {
        return ConvertType.WORD;
    }

    /**
     * Fixed address loaded into the web view when a preview exists.
     */
    public String getPreviewUrl() {
        return "zyb://dx-tools/page/wordsPreview/index?KdzyHideTitle=1&supportZoom=1";
    }
}
