/*
 * Hosts a pull-to-refresh list whose adapter hands every binding, holder, view-type and item
 * lookup back to abstract methods of the fragment, with the rows kept in the fragment's own list.
 * onCreateView builds the pull view and then calls setupList, which wires up the adapter and
 * listener and starts the first load. Later pulls reach loadData through onPullUpdate, and each
 * refresh of the pull view also reaches the onRefresh hook.
 */
package com.baidu.homework.common.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradenor.lib.R;

import java.util.ArrayList;
import java.util.List;

import adapter.HolderAdapter;
import fragment.BaseFragment;

public abstract class SimpleListFragment<ItemType, HolderType extends HolderAdapter.ViewHolder> extends BaseFragment implements ListPullView.OnUpdateListener {
    public ListPullView pullView;
    public HolderAdapter adapter;
    /**
     * The adapter's count is this list's size, so rows appear only once items are added here.
     */
    public List items = new ArrayList<>();

    @Override
    public void onPullUpdate(boolean pullUp) {
        loadData(pullUp);
    }

    public ListPullView createPullView() {
        // Pull view that reports every refresh back to the fragment
        return new ListPullView(getActivity()) {
            @Override
            public void refresh(boolean must, boolean toTop, boolean full) {
                // The base refresh runs first, then the onRefresh hook is told, with the must flag
                // forwarded.
                super.refresh(must, toTop, full);
                SimpleListFragment.this.onRefresh(this, must);
            }
        };
    }

    /**
     * Empty by default, so refreshes have no extra effect unless a subclass overrides this.
     */
    public void onRefresh(ListPullView pullView, boolean must) {
    }

    public abstract void loadData(boolean pullUp);

    public abstract void onBindItem(int position, HolderAdapter.ViewHolder holder, Object item);

    public abstract HolderAdapter.ViewHolder createHolder(View view, int viewType);

    public abstract int[] getLayoutIds();

    public abstract int getItemType(int index);

    public class ItemAdapter extends HolderAdapter {


        public ItemAdapter(Context context, int[]... layoutIds) {
            super(context, layoutIds);
        }

        public ItemAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }


        @Override
        public void bindItem(int index, HolderAdapter.ViewHolder holder, Object content) {
            SimpleListFragment.this.onBindItem(index, holder, content);
        }

        @Override
        public HolderAdapter.ViewHolder createItemHolder(View v, int viewType) {
            return SimpleListFragment.this.createHolder(v, viewType);
        }

        @Override
        public int getCount() {
            return SimpleListFragment.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return SimpleListFragment.this.getItemAt(position);
        }

        @Override
        public int getItemViewType(int position) {
            return SimpleListFragment.this.getItemType(position);
        }

    }

    public Object getItemAt(int position) {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public abstract int getPageSize();

    public void setupList() {
        int[] layoutIds = getLayoutIds();
        // Exactly one layout id uses the single-layout constructor; any other count, zero
        // included, goes through the array constructor.
        if (layoutIds.length == 1) {
            adapter = new ItemAdapter(getActivity(), layoutIds[0]);
        } else {
            adapter = new ItemAdapter(getActivity(), layoutIds);
        }
        pullView.getListView().setAdapter(adapter);
        pullView.setOnUpdateListener(this);
        // The page size is given to the pull view before loadData(false) starts the first load.
        pullView.prepareLoad(getPageSize());
        loadData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout layout = new FrameLayout(getActivity());
        // The pull view must exist before setupList runs, because setupList dereferences it; the
        // two -1 values are MATCH_PARENT for width and height.
        pullView = createPullView();
        layout.addView(pullView, -1, -1);
        setupList();
        layout.setBackgroundColor(getActivity().getResources().getColor(R.color.skin_bg_1));
        return layout;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

}
