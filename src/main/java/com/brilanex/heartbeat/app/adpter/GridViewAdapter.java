/*
 * Drives a photo grid whose cells show the URLs in list, followed by a trailing add cell until
 * maxNum photos are present. getView sizes each new cell as a square from the parent GridView's
 * width. It then binds either the add icon or a photo, and overlays the selection mask and the
 * review state taken from the main user's photos at the same index. Taps and long presses on any
 * cell, the add cell included, go to the registered AddClickCallBack with that cell's position.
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

import com.bumptech.glide.Glide;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.jsonbean.Photo;
import com.brilanex.heartbeat.app.widght.AutoGridView;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private static final String TAG = "GridViewAdapter";
	private List<String> list = new ArrayList<String>();
	private Context mContext;
	/**
	 * Column count and cell width are recomputed only when a new cell is inflated, using the
	 * parent grid as it is at that moment.
	 */
	private int nColNum;
	private int itemWidth;
	private AddClickCallBack mCallback;
	/**
	 * Photo cap: once list holds this many URLs, the add cell is dropped.
	 */
	private int maxNum;
	private boolean scrolling = false;
	/**
	 * Index of the cell that shows the selection mask; the default of -1 matches no cell.
	 */
	private int nCurSelect = -1;

	public GridViewAdapter() {
	}

	public GridViewAdapter(Context mContext, List<String> list, int nMaxNum) {
		this.mContext = mContext;
		this.list = list;
		maxNum = nMaxNum;
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * No list gives only the add cell, and a full list gives maxNum photo cells; otherwise the
	 * count is the photos plus one add cell. With maxNum 9 and 4 URLs there are 5 cells, and
	 * position 4 is the add cell.
	 */
	@Override
	public int getCount() {
		if (list == null) {
			return 1;
		} else if (list.size() == maxNum) {
			return maxNum;
		} else {
			return list.size() + 1;
		}
	}

	/**
	 * Position maps straight to the index, as in getView; the add cell returns null.
	 */
	@Override
	public Object getItem(int position) {
		Log.d(TAG, "getItem(" + position + ")");
		if (list != null && list.size() == maxNum) {
			return list.get(position);
		}

		if (list != null && (position >= 0) && (position < list.size())) {
			return list.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			Log.d(TAG, "create  ViewHolder (" + position + ")");
			view = LayoutInflater.from(mContext).inflate(R.layout.item_gird_img, null);
			holder = new ViewHolder();
			holder.item_grida_image = (ImageView) view.findViewById(R.id.image);
			holder.selectMask = (ImageView) view.findViewById(R.id.select_mask);
			holder.itemInreview = (TextView) view.findViewById(R.id.grid_item_inreview);
			// The parent must be a GridView. The width left after 5 dp per column is split evenly:
			// a 1080-px grid with 3 columns, where 5 dp is 15 px, gives (1080 - 45) / 3 = 345-px
			// square cells.
			nColNum = ((GridView) parent).getNumColumns();
			itemWidth = (parent.getWidth() - nColNum
					* SystemConfig.Dp2px(mContext, 5.0F)) / nColNum;

			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(itemWidth, itemWidth);
			view.setLayoutParams(para);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Log.d(TAG, "getView return pre(" + position + ")");
		// While an AutoGridView reports that it is measuring, the sized cell is returned without
		// images, overlays or listeners.
		if (parent instanceof AutoGridView && ((AutoGridView) parent).isOnMeasure) {
			return view;
		}

		Log.d(TAG, "getView(" + position + ")");

		if (isShowAddItem(position)) {
			Log.d(TAG, "set add(" + position + ")");
			holder.item_grida_image.setImageResource(R.drawable.zx);
			holder.item_grida_image.setBackgroundResource(R.color.gray);
			// A reused cell may still carry a photo's review label and tint.
			holder.itemInreview.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				holder.item_grida_image.setForeground(null);
			}
		} else {

			Log.d(TAG, "set image(" + position + ") = " + list.get(position));
			holder.imgUrl = list.get(position);
			BitmapUtil.autoPlaceImage(mContext, holder.item_grida_image, list.get(position), 0, 0);

		}

		// This runs for every cell, so a recycled cell drops a mask it showed for another
		// position.
		holder.selectMask.setVisibility(nCurSelect == position ? View.VISIBLE : View.GONE);
		//判断是否有照片待审核
		isShowPhotoInreview(position, holder);

		// Photo cells and the add cell share this listener. The callback tells them apart by
		// position, because the add cell's position equals the number of URLs.
		holder.item_grida_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onAddClicked(v, position);
				}
			}
		});

		holder.item_grida_image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mCallback != null) {
					return mCallback.onLongClieked(v, position);
				}
				// With no callback registered, the long press is not consumed.
				return false;
			}
		});

		return view;
	}

	/**
	 * Position indexes the main user's photo list directly, so the review state lines up with the
	 * grid only when list follows that order. Status 0 shows the in-review text and status 2 the
	 * failed text, both with a translucent white foreground, while status 1 clears both. Any other
	 * status, or a position beyond the photos, leaves the cell as it was. Foregrounds are set only
	 * on API 23 and up.
	 */
	private void isShowPhotoInreview(int position, ViewHolder holder) {
		List<Photo> photos = SystemConfig.getMainUser().getPhotos();
		ColorDrawable darkOverComponent = new ColorDrawable(mContext.getResources().getColor(R.color.percent40translucentWhite));

		int num = photos.size();
		if (num > 0 && num > position) {
			Photo photo = photos.get(position);
			int status = photo.getStatus();
			Log.i(TAG, "getView: status:" + status);
			if (status == 0) {
				holder.itemInreview.setVisibility(View.VISIBLE);
				holder.itemInreview.setText(R.string.myphoto_tip_inreview);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					holder.item_grida_image.setForeground(darkOverComponent);
				}

			} else if(status == 1)  {
				holder.itemInreview.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					holder.item_grida_image.setForeground(null);
				}

			}else if(status == 2){
				holder.itemInreview.setVisibility(View.VISIBLE);
				holder.itemInreview.setText(R.string.myphoto_tip_review_failed);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					holder.item_grida_image.setForeground(darkOverComponent);
				}
			}
		}
	}

	/**
	 * 判断当前位置是否为添加图片按钮
	 */
	private boolean isShowAddItem(int position) {
		if (list == null) {
			return position == 0;
		} else {
			return position == list.size();
		}
	}

	private void bindItemMyHolder(ImageView itemImgView, int position) {
		Glide.with(mContext).load(list.get(position)).into(itemImgView);
	}

	class ViewHolder {
		ImageView item_grida_image;
		ImageView selectMask;
		String imgUrl;
		TextView itemInreview;
	}

	/**
	 * 点击与长按的回调接口
	 */
	public interface AddClickCallBack {
		public abstract void onAddClicked(View view, int position);

		public abstract boolean onLongClieked(View v, int position);
	}

	/**
	 * This only records the index. The mask moves on the next getView, so callers must refresh the
	 * grid themselves.
	 */
	public void setCurSelect(int nSelect) {
		if (nCurSelect == nSelect) {
			return;
		}
		nCurSelect = nSelect;
	}

	public void setAddClickCallBack(AddClickCallBack callBack) {
		mCallback = callBack;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/**
	 * Stored for callers only; getView never reads it.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}
}
