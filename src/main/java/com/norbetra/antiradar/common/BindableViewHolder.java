/*
 * A RecyclerView view holder base that keeps the last bound item, and optionally its position, so
 * that rebind can repeat a bind later.
 */
package com.norbetra.antiradar.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

    public int index;
    public Object mItem;

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Object item) {
        mItem = item;
    }

    /**
     * Calls the one-argument bind, so a subclass override of it redraws from mItem while index
     * keeps its old value.
     */
    public void rebind() {
        bind(mItem);
    }

    /**
     * Sets both fields directly and does not route through bind(Object), so an override of that
     * method is not called here.
     */
    public void bind(Object item, int pos) {
        mItem = item;
        index = pos;
    }
}
