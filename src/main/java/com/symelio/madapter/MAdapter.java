/*
 * A RecyclerView adapter whose view type number is the index of an item's class in the registered
 * list. The same index selects the provider that creates and binds the holder. An optional
 * FlatTypeAdapter can supply a different class as the lookup key and different data for binding.
 * register must be called for every class in use before items are shown, or getItemViewType
 * throws.
 */
package com.symelio.madapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型 RecyclerView 适配器：每个 item 的类型（默认为它的 Class，或由 FlatTypeAdapter 给出）
 * 对应一个注册过的 ViewHolderProvider，由它创建和绑定 ViewHolder。<br>
 */
public class MAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference; changes to it show up after the usual notify calls.
     */
    private final List<?> items;
    private final List<Class<?>> classes = new ArrayList<>();
    /**
     * Parallel to classes: providers.get(i) serves items whose type is i.
     */
    private final List<ViewHolderProvider> providers = new ArrayList<>();
    private FlatTypeAdapter flatTypeAdapter;

    public MAdapter(List<?> items) {
        this.items = items;
    }

    /**
     * 为 clazz 类型的 item 注册 provider；同一类型再次注册时替换原来的 provider
     */
    public MAdapter register(Class<?> clazz, ViewHolderProvider provider) {
        // Gives the provider a reference back to this adapter.
        provider.adapter = this;
        int type = classes.indexOf(clazz);
        // Re-registering replaces the provider in place, so existing type numbers stay the same.
        if (CheckUtil.checkExits(type)) {
            providers.set(type, provider);
        } else {
            classes.add(clazz);
            providers.add(provider);
        }
        return this;
    }

    public MAdapter setFlatTypeAdapter(FlatTypeAdapter flatTypeAdapter) {
        this.flatTypeAdapter = flatTypeAdapter;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // With a FlatTypeAdapter the key is whatever class it returns, which need not be the
        // item's own class.
        Class<?> clazz = flatTypeAdapter != null ? flatTypeAdapter.onFlattenClass(item) : item.getClass();
        int type = classes.indexOf(clazz);
        if (CheckUtil.notRegistered(type)) {
            throw new IllegalStateException("没有为 " + clazz.getName() + " 注册 ViewHolderProvider");
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the classes index that getItemViewType returned, so it also indexes
        // providers.
        return providers.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        Object data = flatTypeAdapter != null ? flatTypeAdapter.onFlattenItem(item) : item;
        // The holder's own view type picks the provider, so this matches the one that created it;
        // the item itself is not looked up again for this.
        providers.get(holder.getItemViewType()).onBindViewHolder(holder, data, position);
    }
}
