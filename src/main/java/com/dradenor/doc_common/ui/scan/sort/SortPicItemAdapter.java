/*
 * Shows a list of ImageTask pages as a grid of rounded thumbnails that can be reordered by drag
 * and deleted. Each bind loads the task's source file with Glide and sets the cell padding. It
 * also shows a 1-based index and writes the current position back into the task through
 * setCropType. A long press sets the public longPressed flag, which ItemDragCallback checks before
 * allowing a drag; moveItem then rearranges the shared list one step at a time. Image and delete
 * taps are forwarded to the ItemActionListener.
 */
package com.dradenor.doc_common.ui.scan.sort;

import display.DensityUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dradenor.doc_common.R;
import com.dradenor.doc_common.task.ImageTask;
import com.dradenor.doc_common.ui.widget.RoundedCornerTransform;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class SortPicItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is set to true on a long press and is never cleared in this class, so once set,
     * dragging stays possible.
     */
    public boolean longPressed;
    private int layoutRes;
    private int spanCount;
    /**
     * This is the caller's own list, not a copy, so moves and removals change it directly. Every
     * element is cast to ImageTask when bound or renumbered.
     */
    private List items;
    private Context context;
    private boolean orderChanged;

    private LongClickListener longClickListener;
    private ItemActionListener itemListener;
    private int longClickCount;

    private final int paddingTiny = DensityUtil.dp(3.3f);
    private final int paddingSmall = DensityUtil.dp(5f);
    private final int paddingLarge = DensityUtil.dp(10f);
    private final int paddingMedium = DensityUtil.dp(12f);

    public SortPicItemAdapter(Context context, List items) {
        // With a fixed span of 3, bindImage always takes the three-column padding branch.
        spanCount = 3;
        layoutRes = R.layout.scan_sort_item_pic;
        this.context = context;
        this.items = items;
    }

    /**
     * Returning true consumes the long press, so the image's click listener does not also fire for
     * it.
     */
    private boolean onItemLongPressed(ViewHolder holder, View view) {
        longPressed = true;

        longClickCount++;
        if (longClickListener != null) {
            longClickListener.onItemLongClick(holder);
        }

        return true;
    }

    private void onImageClicked(ImageTask item, View v) {
        itemListener.onImageClick(item);
    }

    private void onDeleteClicked(int position, ImageTask item, View v) {
        itemListener.onItemDelete(position, item);
    }


    private void bindImage(ViewHolder holder, ImageTask item) {
        if (holder == null || holder.image == null) {
            return;
        }

        File file = new File(item.resolveSourcePath());

        RoundedCornerTransform transform =
                new RoundedCornerTransform(context, DensityUtil.dp(context, 8f), 15);

        Glide.with(context).load(file).transform(transform).into(holder.image);


        // This is the position at the moment of binding. It drives the padding, the label and the
        // crop type, so the third cell (pos 2) shows "3" and gets setCropType(2).
        int pos = holder.getLayoutPosition();
        // 三列时左右留白；否则按奇偶位置设置间距
        if (spanCount == 3) {
            holder.container.setPadding(paddingSmall, 0, paddingSmall, paddingLarge);
        } else {
            if (pos % 2 == 0) {
                holder.container.setPadding(0, paddingMedium, paddingSmall, 0);
            } else {
                holder.container.setPadding(paddingSmall, paddingMedium, 0, 0);
            }
        }

        // Click listeners are attached only if an ItemActionListener was set before this bind; a
        // listener set later takes effect only when the cells are bound again.
        holder.image.setOnLongClickListener((v) -> onItemLongPressed(holder, v));

        if (itemListener != null) {
            holder.image.setOnClickListener((v) -> onImageClicked(item, v));
        }

        if (itemListener != null) {
            // The delete tap reports the position captured at this bind, not a value looked up at
            // tap time.
            holder.deleteButton.setOnClickListener((v) -> onDeleteClicked(pos, item, v));
        }

        item.setCropType(pos);
        holder.indexText.setText(String.format("%d", pos + 1));
        // The delete button is hidden when only one item remains, so the grid cannot be emptied
        // from here.
        holder.deleteButton.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
    }


    /**
     * The chain of swaps between neighbours is the same as removing the item at fromPosition and
     * inserting it at toPosition. For example, moving from 1 to 3 in [A,B,C,D] swaps (1,2) and
     * then (2,3), giving [A,C,D,B]. notifyItemMoved animates the change without rebinding, so the
     * labels refresh later through the drag callback.
     */
    void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        orderChanged = true;
        itemListener.onItemMoved(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Keeps the crop types contiguous from 0 to n−1. After index 1 of four items is removed, the
     * remaining three get 0, 1 and 2.
     */
    private void renumberCropTypes() {
        for (int i = 0; i < items.size(); i++) {
            ((ImageTask) items.get(i)).setCropType(i);
        }
    }

    /**
     * The task argument is only checked for null; removal is by position. A position outside 0 to
     * size−1 changes nothing.
     */
    public void removeItem(int position, ImageTask task) {
        if (task == null) return;
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            if (position != items.size() - 1) {
                orderChanged = true;
            }
            renumberCropTypes();
            // A full refresh is used because each later cell's label shifts down by one, and the
            // delete button's visibility may flip when the count drops to 1.
            notifyDataSetChanged();
        }
    }


    /**
     * Returns this adapter, so the call can be chained after the constructor.
     */
    public SortPicItemAdapter setLongClickListener(LongClickListener listener) {
        longClickListener = listener;
        return this;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        bindImage((ViewHolder) holder, (ImageTask) items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The root item view doubles as the container that bindImage pads.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private ImageView image;
        private TextView indexText;
        private ImageView deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            image = itemView.findViewById(R.id.scan_sort_image);
            indexText = itemView.findViewById(R.id.scan_image_index);
            deleteButton = itemView.findViewById(R.id.scan_image_delete);
        }

    }


    /**
     * moveItem calls onItemMoved once for each drag step, with adapter positions, right after the
     * list has been swapped.
     */
    public interface ItemActionListener {

        void onImageClick(ImageTask item);

        void onItemMoved(int fromPosition, int toPosition);

        void onItemDelete(int position, ImageTask item);
    }

    public interface LongClickListener {
        void onItemLongClick(ViewHolder holder);
    }

}
