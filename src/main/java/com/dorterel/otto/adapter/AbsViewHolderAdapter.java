package com.dorterel.otto.adapter;

import android.support.v7.widget.RecyclerView;

import com.dorterel.otto.viewholder.AbsViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A RecyclerView adapter over a list of objects, each bound by an AbsViewHolder. Subclasses
 * create the holders; this class hands each holder its object and its lifecycle calls.
 */
public abstract class AbsViewHolderAdapter<T> extends RecyclerView.Adapter<AbsViewHolder<T>> {

    private final List<T> mObjects;

    public AbsViewHolderAdapter(final List<T> objects) {
        mObjects = objects;
    }

    @SafeVarargs
    public AbsViewHolderAdapter(final T... objects) {
        mObjects = new ArrayList<>(Arrays.asList(objects));
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    @Override
    public void onBindViewHolder(AbsViewHolder<T> holder, int position) {
        holder.onBindView(getItem(position));
    }

    @Override
    public void onViewRecycled(AbsViewHolder<T> holder) {
        holder.onViewRecycled();
    }

    @Override
    public void onViewAttachedToWindow(AbsViewHolder<T> holder) {
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(AbsViewHolder<T> holder) {
        holder.onViewDetachedFromWindow();
    }
}
