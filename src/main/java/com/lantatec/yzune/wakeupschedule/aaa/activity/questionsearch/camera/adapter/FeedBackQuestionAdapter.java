/*
 * Shows a list of option strings as a single-choice list in a RecyclerView and highlights the
 * chosen one. Each bind sizes the option from the screen width, colors it by whether its position
 * equals selectedIndex, and attaches a click listener. A tap stores the new position and redraws
 * every row, so exactly one row looks selected. selectedIndex starts at 0, so the first option is
 * highlighted before any tap.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.questionsearch.camera.adapter;

import display.DensityUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lantatec.yzune.wakeupschedule.R;
import com.lantatec.yzune.wakeupschedule.aaa.widget.stateview.StateTextView;

import java.util.List;

public class FeedBackQuestionAdapter extends RecyclerView.Adapter {
    private Context context;
    private int selectedIndex;
    /**
     * Each element is cast to CharSequence when bound, so a non-CharSequence element throws
     * ClassCastException.
     */
    private List items;

    public FeedBackQuestionAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private void bindOption(RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        optionViewHolder.textView.setText((CharSequence) this.items.get(position));
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) optionViewHolder.textView.getLayoutParams();
        rp.leftMargin = DensityUtil.dp2px(20.0f);
        optionViewHolder.textView.setLayoutParams(rp);
        rp.topMargin = DensityUtil.dp2px(5.0f);
        rp.bottomMargin = DensityUtil.dp2px(5.0f);
        // Option width is 150/360 of the screen width, height keeps a 150:36 ratio
        rp.width = (int) ((((float) DensityUtil.getScreenWidth(this.context)) * 150.0f) / 360.0f);
        // Example: on a 1080 px wide screen, width = 1080 * 150 / 360 = 450 and height = 36 * 450
        // / 150 = 108.
        rp.height = (int) ((36.0f * ((float) rp.width)) / 150.0f);
        // The selected row gets the high-gray background with the item text color, and every other
        // row gets the gray background with high-gray text.
        if (position == this.selectedIndex) {
            optionViewHolder.textView.setTextColor(this.context.getResources().getColor(R.color.class_item_text_color));
            optionViewHolder.textView.setBackgroundResource(R.drawable.shape_l_round_solid_high_gray);
        } else {
            optionViewHolder.textView.setBackgroundResource(R.drawable.shape_l_round_solid_gray_yzune);
            optionViewHolder.textView.setTextColor(this.context.getResources().getColor(R.color.text_color_high_gray));
        }
        // The lambda captures the position from this bind, which stays current because each
        // selection rebinds all rows.
        optionViewHolder.itemView.setOnClickListener(view -> setSelectedPosition(position, view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_question_option, parent, false));
    }

    private void setSelectedPosition(int position, View view) {
        selectedIndex = position;
        // A full refresh is needed so the previously selected row is rebound and loses its
        // highlight, not just the tapped one.
        notifyDataSetChanged();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        StateTextView textView;

        OptionViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain tv_option as a StateTextView, or the cast fails.
            this.textView = (StateTextView) itemView.findViewById(R.id.tv_option);
        }
    }
}
