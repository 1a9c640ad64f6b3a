/*
 * Subclasses create and bind holders of type VH for Model data. getAdapter returns the
 * package-private adapter field, which stays null until it is set.
 */
package com.symelio.madapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolderProvider<Model, VH extends RecyclerView.ViewHolder> {

    MAdapter adapter;

    /**
     * Returns the adapter this provider belongs to.
     */
    protected final MAdapter getAdapter(){
        return adapter;
    }

    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindViewHolder(VH holder, Model bindVO, int position);

}
