/*
 * Backs a photo grid in which each entry of list is an image source drawn in a square cell,
 * followed by one extra add tile until list holds maxNum entries. getView sizes each cell from the
 * grid width and loads its image through BitmapUtil. It then lays a review caption and translucent
 * cover from statusList over the image and shows a mask on the cell chosen with setCurSelect. Taps
 * and long presses go to an AddClickCallBack. The review overlay only covers positions below the
 * size of the main user's photo list from SystemConfig, so list, statusList and that photo list
 * are expected to line up by position.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.jsonbean.Photo;
import com.brilanex.heartbeat.app.widght.AutoGridView;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoGridViewAdatper extends BaseAdapter {

    private static final String TAG = "UserPhotoGridViewAdatpe";
    /**
     * Read from the GridView each time a new cell is inflated and used only to split the grid
     * width into equal cells.
     */
    private int nColNum;
    /**
     * Cap on photos: once list.size() reaches it, getCount drops the add tile.
     */
    private int maxNum;

    private boolean scrolling = false;

    private Context mContext;
    /**
     * Position that shows selectMask; the default -1 matches no cell, so no mask is shown until
     * setCurSelect picks one.
     */
    private int nCurSelect = -1;
    private int itemWidth;

    private AddClickCallBack mCallback;

    /**
     * Image sources by grid position; null is allowed and leaves a grid holding only the add tile.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Review status per position, read only for positions below the main user's photo count.
     */
    private List<Integer> statusList = new ArrayList<>();

    public UserPhotoGridViewAdatper(){}

    /**
     * Stores the caller's list objects themselves, so later edits to them appear after the next
     * refresh.
     */
    public UserPhotoGridViewAdatper(Context context, List<String> alist,List<Integer> status, int max){
        mContext = context;
        list = alist;
        maxNum = max;
        statusList = status;
    }

    /**
     * Replaces only the image list; statusList keeps its old entries, which must still match the
     * new positions.
     */
    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(list == null) {
            return 1;
        } else if(list.size() == maxNum){
            return maxNum;
        } else {
            return list.size()+1;
        }

    }

    @Override
    public Object getItem(int position) {
        Log.d(TAG, "getItem(" + position + ")");

        // A full list has no add tile, so each position maps to a photo; otherwise the add tile
        // and out-of-range positions return null.
        if(list != null && list.size()==maxNum){
            return list.get(position);
        } else if(list != null && position>=0 && position<list.size()){
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView item_grida_image;
        ImageView selectMask;
        TextView itemInreview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null ) {
            Log.d(TAG, "create  ViewHolder (" + position + ")");
            // Inflated without a parent, so the root's layout attributes from the XML are dropped
            // and the size is set explicitly below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gird_img, null);
            holder = new ViewHolder();
            holder.item_grida_image = (ImageView) convertView.findViewById(R.id.image);
            holder.selectMask = (ImageView) convertView.findViewById(R.id.select_mask);
            holder.itemInreview = (TextView) convertView.findViewById(R.id.grid_item_inreview);
            // The cast requires the adapter to be attached to a GridView, or a subclass such as
            // AutoGridView.
            nColNum = ((GridView) parent).getNumColumns();

            // Takes SystemConfig.Dp2px(mContext, 5.0F) once per column off the parent width and
            // splits the rest evenly; for example width 1000, 4 columns and a converted value of
            // 15 gives (1000 - 60) / 4 = 235 px square cells.
            itemWidth = (parent.getWidth() - nColNum * SystemConfig.Dp2px(mContext, 5.0F))/nColNum;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.d(TAG, "getView return pre(" + position + ")");

        // While an AutoGridView has its isOnMeasure flag set, the view is returned with its size
        // only, skipping image loading, overlays and listeners.
        if ((parent instanceof  AutoGridView) && ((AutoGridView) parent).isOnMeasure) {
            return convertView;
        }
        Log.d(TAG, "getView(" + position + ")");
        // The add tile clears the caption and, on API 23 and up, the foreground, because a
        // recycled view may still carry a photo's review overlay.
        if (isShowAddItem(position)) {
            Log.d(TAG, "set add(" + position + ")");
            holder.item_grida_image.setImageResource(R.drawable.zx);
            holder.item_grida_image.setBackgroundResource(R.color.gray);
            holder.itemInreview.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.item_grida_image.setForeground(null);
            }
        } else {
            Log.d(TAG, "set image(" + position + ") = " + list.get(position));
            BitmapUtil.autoPlaceImage(mContext, holder.item_grida_image, list.get(position), 0, 0);
        }

        // Both states are set so that a recycled view never keeps another cell's mask.
        holder.selectMask.setVisibility(nCurSelect == position ? View.VISIBLE : View.GONE);

        isShowPhotoInreview(position, holder);

        // Listeners are replaced on every bind so that a recycled view reports its current
        // position. Taps on photos and on the add tile both arrive here, and the receiver tells
        // them apart by comparing position with the list size.
        holder.item_grida_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(mCallback != null)
                    mCallback.onAddClicked(arg0, position);
            }
        });

        holder.item_grida_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mCallback != null)
                    return mCallback.onLongClieked(view, position);
                else
                    return false;
            }
        });

        return convertView;
    }

    /**
     * Looks up statusList by position: 0 shows the in-review text, 2 shows the review-failed text,
     * and both add the translucent cover on API 23 and up. Status 1 hides the caption and clears
     * the cover. Any other value leaves whatever the view showed before. Below API 23 only the
     * caption changes.
     */
    private void isShowPhotoInreview(int position,ViewHolder holder){
        final List<Photo> photos = SystemConfig.getMainUser().getPhotos();
        final ColorDrawable inreviewCover = new ColorDrawable(mContext.getResources().getColor(R.color.percent40translucentWhite));

        int num = photos.size();
        // Positions at or beyond the main user's photo count, including the add tile, get no
        // overlay change; below it statusList must have an entry for the position.
        if(num > 0 && num > position){
            int status = statusList.get(position);
            Log.i(TAG, "getView: status:" + status);
            // 0: in review, 1: review passed, 2: review failed
            if(status == 0) {
                holder.itemInreview.setVisibility(View.VISIBLE);
                holder.itemInreview.setText(R.string.myphoto_tip_inreview);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.item_grida_image.setForeground(inreviewCover);
                }
            }
            else if(status == 1){
                holder.itemInreview.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.item_grida_image.setForeground(null);
                }
            }
            else if(status == 2) {
                holder.itemInreview.setVisibility(View.VISIBLE);
                holder.itemInreview.setText(R.string.myphoto_tip_review_failed);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.item_grida_image.setForeground(inreviewCover);
                }
            }
        }

    }

    /**
     * The add tile sits right after the last photo; with a null list it is the only cell, at
     * position 0.
     */
    private boolean isShowAddItem(int position){
        if(list == null){
            return position == 0;
        }
        return position == list.size();
    }



    /**
     * Only stores the index; the mask moves once the cells are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setCurSelect(int nSelect) {
        if (nCurSelect == nSelect) {
            return;
        }
        nCurSelect = nSelect;
    }

    public void setAddClickCallBack(AddClickCallBack callBack){
        mCallback = callBack;
    }

    /**
     * onAddClicked gets every tap on a cell image; onLongClieked's return value is passed back as
     * the long-click result, where true marks the event as handled.
     */
    public interface AddClickCallBack {
        public void onAddClicked(View view , int position);
        public boolean onLongClieked(View view,int position);
    }
}
