/*
 * Lays out a photo grid for a RecyclerView: each entry of list is an image source in a fixed-size
 * square, and one add tile follows the last photo until maxNum is reached. onCreateViewHolder
 * inflates a cell and sizes its image. onBindViewHolder loads the photo or the add icon, applies
 * the review overlay taken from statusList and the selection mask set through setCurSelect, and
 * routes taps and long presses to an AddClickCallBack. Overlays are applied only below the main
 * user's photo count from SystemConfig, so list, statusList and that photo list should line up by
 * position.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.jsonbean.Photo;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoGridViewAdatperV2 extends RecyclerView.Adapter<UserPhotoGridViewAdatperV2.ViewHolder>{

    private static final String TAG = "UserPhotoGridViewAdatpe";
    private int nColNum;
    /**
     * Cap on photos; when list.size() equals it, no add tile is counted.
     */
    private int maxNum;

    private boolean scrolling = false;

    private Context mContext;
    private int nCurSelect = -1;
    private int itemWidth;

    private AddClickCallBack mCallback;

    /**
     * Image sources by position; a null list leaves only the add tile.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Review status per position, read for positions below the main user's photo count.
     */
    private List<Integer> statusList = new ArrayList<>();

    public UserPhotoGridViewAdatperV2(){}

    /**
     * Keeps the caller's list objects themselves, so later changes to them appear on the next
     * refresh.
     */
    public UserPhotoGridViewAdatperV2(Context context, List<String> alist,List<Integer> status, int max){
        mContext = context;
        list = alist;
        maxNum = max;
        statusList = status;
    }

    /**
     * Swaps only the image list and triggers a full rebind; statusList keeps its old entries.
     */
    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(list == null) {
            return 1;
        } else if(list.size() == maxNum){
            return maxNum;
        } else {
            return list.size()+1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public UserPhotoGridViewAdatperV2.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        UserPhotoGridViewAdatperV2.ViewHolder holder;

        // Inflated without a parent, so the root's layout attributes from the XML are not applied;
        // only the image is sized below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gird_img, null);
        holder = new UserPhotoGridViewAdatperV2.ViewHolder(view);
        holder.item_grida_image = (ImageView) view.findViewById(R.id.image);
        holder.selectMask = (ImageView) view.findViewById(R.id.select_mask);
        holder.itemInreview = (TextView) view.findViewById(R.id.grid_item_inreview);
        nColNum = 5;
        // Each image gets the same square side of Dp2px(mContext, 60.0F), whatever the
        // RecyclerView's width.
        itemWidth = SystemConfig.Dp2px(mContext, 60.0F);

        // The cast requires the image's parent in item_gird_img to be a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.item_grida_image.getLayoutParams();
        param.width = param.height = itemWidth;
        holder.item_grida_image.setLayoutParams(param);
        return holder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_grida_image;
        ImageView selectMask;
        TextView itemInreview;

        public ViewHolder(View view){
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UserPhotoGridViewAdatperV2.ViewHolder holder, int position) {

        // The add tile hides the review caption and shows the add icon on a white background.
        if (isShowAddItem(position)) {
            Log.d(TAG, "set add(" + position + ")");
            holder.item_grida_image.setImageResource(R.drawable.zx);
            holder.item_grida_image.setBackgroundResource(R.color.white);
            holder.itemInreview.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "set image(" + position + ") = " + list.get(position));
            // Photo cells hand the source string to BitmapUtil, which places the image into the
            // view.
            BitmapUtil.autoPlaceImage(mContext, holder.item_grida_image, list.get(position), 0, 0);
        }

        // Both states are set so a recycled holder never keeps another position's mask.
        holder.selectMask.setVisibility(nCurSelect == position ? View.VISIBLE : View.GONE);

        isShowPhotoInreview(position, holder);

        // Listeners are set on every bind and capture the position at bind time; setList's full
        // refresh rebinds all cells, so positions stay current. Taps on photos and on the add tile
        // both reach onAddClicked.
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

    }

    /**
     * Status 0 shows the in-review text and status 2 the review-failed text, both with a
     * translucent cover on API 23 and up. Status 1 hides the text and clears the cover. Other
     * values change nothing, and below API 23 only the caption changes.
     */
    private void isShowPhotoInreview(int position,UserPhotoGridViewAdatperV2.ViewHolder holder){
        final List<Photo> photos = SystemConfig.getMainUser().getPhotos();
        final ColorDrawable inreviewCover = new ColorDrawable(mContext.getResources().getColor(R.color.percent40translucentWhite));

        int num = photos.size();
        // Skips positions at or past the main user's photo count; below it, statusList must hold
        // an entry for the position.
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
     * The add tile is the cell just past the last photo, or position 0 when the list is null.
     */
    private boolean isShowAddItem(int position){
        if(list == null){
            return position == 0;
        }
        return position == list.size();
    }



    /**
     * Only records the index; the mask changes once cells are rebound.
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
     * onLongClieked's return value becomes the long-click result, so returning true consumes the
     * event.
     */
    public interface AddClickCallBack {
        public void onAddClicked(View view , int position);
        public boolean onLongClieked(View view,int position);
    }

}
