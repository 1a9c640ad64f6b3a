/*
 * Supplies square image cells, itemWidth on each side, for a list of image URLs. Each cell is a
 * bare ImageView whose ViewHolder is stored as its tag. No image is loaded while the scrolling
 * flag is on, so once the flag is turned off the grid has to be redrawn before skipped cells load.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilanex.heartbeat.app.common.BitmapUtil;

import java.util.List;

/**
 * 动态的图片格子：每格一张正方形图片，边长为 itemWidth。列表滚动中(setScrolling(true))不加载图片。
 * 每格的 tag 是 ViewHolder，点击时用它的 imageView 作为大图查看的起点。
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> urls;
    private int itemWidth;
    private boolean scrolling = false;

    public ImageAdapter(Context context, List<String> urls, int itemWidth) {
        this.context = context;
        this.urls = urls;
        this.itemWidth = itemWidth;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.imageView = new ImageView(context);
            // A fixed width and height equal to itemWidth keep every cell square inside the
            // list-type parent.
            holder.imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = holder.imageView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // While scrolling, a recycled cell keeps showing its last image until it is bound again
        // with scrolling off.
        if (!scrolling) {
            BitmapUtil.autoPlaceImage(context, holder.imageView, urls.get(position), itemWidth, itemWidth);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView imageView;
    }
}
