/*
 * Lets the user reorder the sort grid by dragging, but only after the sort adapter has seen a long
 * press. getMovementFlags reads the adapter's longPressed flag and allows drag in all four
 * directions, with no swipe. When a drag starts, onSelectedChanged enlarges the cell. Each step of
 * the drag goes through onMove to adapter.moveItem. When the drag ends, clearView restores the
 * cell's size and rebinds every item.
 */
package com.dradenor.doc_common.ui.scan.sort;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    private SortPicItemAdapter adapter;

    public ItemDragCallback(SortPicItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The full refresh is needed because moveItem only reports a move, which does not rebind
     * cells. Each cell's index label and crop type were set from its position at its last bind, so
     * they stay stale until every item is bound again.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The cast assumes that only cells from the sort adapter are ever dragged.
        SortPicItemAdapter.ViewHolder myViewHolder = (SortPicItemAdapter.ViewHolder) viewHolder;
        myViewHolder.itemView.setScaleX(1.0f);
        myViewHolder.itemView.setScaleY(1.0f);
        // 将所有 item 刷新
        adapter.notifyDataSetChanged();
    }


    private boolean dragEnabled;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The flag comes from the sort adapter this callback was made with (the grid may hold it
        // inside a ConcatAdapter); returning 0 blocks any drag before a long press.
        dragEnabled = adapter.longPressed;
        if (!dragEnabled) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if ((dX != 0 && dY != 0) || isCurrentlyActive) {
            dragEnabled = adapter.longPressed;
        }
    }

    /**
     * ItemTouchHelper calls this once for each cell the drag crosses, so a drag from 0 to 2 may
     * arrive as 0→1 and then 1→2. Returning true tells ItemTouchHelper that the move was applied,
     * so the drag continues.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        adapter.moveItem(fromPosition, toPosition);

        return true;
    }

    /**
     * Swipe flags are always 0, so ItemTouchHelper reports no swipes here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The 1.1 scale is set only when a drag starts, and clearView resets it to 1.0.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            SortPicItemAdapter.ViewHolder myViewHolder = (SortPicItemAdapter.ViewHolder) viewHolder;
            myViewHolder.itemView.setScaleX(1.1f);
            myViewHolder.itemView.setScaleY(1.1f);
        }
    }
}
