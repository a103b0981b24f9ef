/*
 * Wraps any adapter set on it in a ConcatAdapter behind one shared header adapter, so header rows
 * come first and are kept across setAdapter calls. Header views live in a list, and adding or
 * removing one notifies the header adapter. Each header gets a view type derived from its identity
 * hash, so each header has a type of its own.
 */
package com.baidu.homework.common.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views above the rows of its adapter (each header is one row of its
 * own, in the order added).
 */
public class CustomRecyclerView extends RecyclerView {
    private final HeaderAdapter headers = new HeaderAdapter();

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // A null adapter clears everything, headers included. The same header adapter is reused
        // for each new adapter.
        super.setAdapter(adapter == null ? null : new ConcatAdapter(headers, adapter));
    }

    public void addHeaderView(View view) {
        // A view already present is ignored, so it cannot appear twice. A new view goes last: e.g.
        // with two headers it becomes position 2.
        if (headers.views.contains(view)) return;
        headers.views.add(view);
        headers.notifyItemInserted(headers.views.size() - 1);
    }

    public void removeHeaderView(View view) {
        int index = headers.views.indexOf(view);
        // Removing a view that is not in the list does nothing.
        if (index < 0) return;
        headers.views.remove(index);
        headers.notifyItemRemoved(index);
    }

    private static class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<View> views = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // one view type per header view, so each holder keeps its own view
            return System.identityHashCode(views.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Finds the header whose identity hash equals viewType, detaches it from any earlier
            // parent (such as a previous holder), and wraps it in a full-width frame.
            for (View view : views) {
                if (System.identityHashCode(view) == viewType) {
                    if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                    FrameLayout holder = new FrameLayout(parent.getContext());
                    holder.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder.addView(view, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new RecyclerView.ViewHolder(holder) { };
                }
            }
            // Reached only when no current header matches the type.
            throw new IllegalStateException("no header view of type " + viewType);
        }

        /**
         * Nothing is bound, since each holder already contains its header view.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return views.size();
        }
    }
}
