/*
 * Shows the result screen for spreadsheet conversion by switching views in the type fragment's
 * binding. showResultView reads the provider's readiness and looks up the Excel task in the shared
 * ConvertTaskHolder. Only when the provider is ready and the task has a non-empty preview list
 * does it reveal the web container and load the fixed preview page into the web view. The failure
 * and loading views are always hidden, while the loading-images view is shown or hidden purely by
 * provider readiness. Each view access tolerates a null binding by skipping that view.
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
public final class ExcelFragment extends TypeFragment {
    @Override
    public void showResultView() {
        // Read once and reused for both the preview check and the loading-images visibility at the
        // end.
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
        // The order of these checks matters: previewDocs is only called on a non-null task, and
        // the inline assignment lets the same list be null-checked and then tested for emptiness.
        if (xrRequestReady && task != null && (resultFiles = task.previewDocs()) != null && !resultFiles.isEmpty()) {
            DocTransLayoutTypeFragmentBinding binding2 = getBinding();
            View webContainer;
            if (binding2 == null) {
                webContainer = null;
            } else {
                webContainer = binding2.webContainer;
            }
            if (webContainer != null) {
                webContainer.setVisibility(View.VISIBLE);
            }
            DocTransLayoutTypeFragmentBinding binding22 = getBinding();
            CacheHybridWebView webView;
            if (binding22 == null) {
                webView = null;
            } else {
                webView = binding22.webView;
            }
            if (webView != null) {
                webView.loadUrl(getPreviewUrl());
            }
        } else {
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
        }
        DocTransLayoutTypeFragmentBinding binding3 = getBinding();
        View convertLoading;
        if (binding3 == null) {
            convertLoading = null;
        } else {
            convertLoading = binding3.convertLoading;
        }
        if (convertLoading != null) {
            convertLoading.setVisibility(View.GONE);
        }
        // The convertFailure variable is reused here to hold the loading-images view, which is
        // shown only while the provider is not ready, whether or not a preview was loaded.
        DocTransLayoutTypeFragmentBinding binding4 = getBinding();
        if (binding4 != null) {
            convertFailure = binding4.loadingImages;
        } else {
            convertFailure = null;
        }
        if (convertFailure == null) {
            return;
        }
        convertFailure.setVisibility(xrRequestReady ? View.GONE : View.VISIBLE);
    }

    @Override
    public ConvertType getConvertType() {
        return ConvertType.EXCEL;
    }

    /**
     * Fixed address loaded into the web view when a preview exists.
     */
    public String getPreviewUrl() {
        return "zyb://dx-tools/page/excelsPreview/index?KdzyHideTitle=1&supportZoom=1";
    }
}
