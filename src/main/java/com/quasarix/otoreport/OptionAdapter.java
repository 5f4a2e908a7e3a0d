/*
 * Binds a list of tab titles to views inflated from option_item, each used as a TextView. The one
 * at selectedPosition is marked selected. Each tap goes to the listener given at construction,
 * with the tab's current position, its title and the view. The selection changes only through
 * setSelectedPosition and shows on a tab the next time that tab is bound.
 */
package com.quasarix.otoreport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** The form's tabs: one title each, the selected one in its own colour. */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {

    public interface OnOptionClickListener {
        void onOptionClick(int position, String text, View view);
    }

    private final ArrayList titles;
    private final OnOptionClickListener listener;
    /**
     * -1 matches no position, so no tab is selected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public OptionAdapter(ArrayList titles, OnOptionClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    /** A position outside the titles selects none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String text = (String) titles.get(position);
        holder.title.setText(text);
        // The item's background and text colours follow the selected state.
        holder.title.setSelected(position == selectedPosition);
        // getAdapterPosition is read at tap time, not taken from the bound position, so a holder
        // that was reused or shifted after binding still reports the place it holds now.
        holder.title.setOnClickListener(v -> listener.onOptionClick(holder.getAdapterPosition(), text, v));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = (TextView) view;
        }
    }
}
