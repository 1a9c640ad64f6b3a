/*
 * Binds a LinkedList of FriendCircleOne posts to list rows, inflating layout_item_album once per
 * row and reusing it through a ViewHolder stored as the view's tag. getView fills each row from
 * the post and its UserBaseInfo and wires its controls. Follow, add-friend, delete, like and
 * praise taps go out through the AlbumItemClickCallbcak set with setLikedListener. Head, gift and
 * comment taps start activities, and photo taps post a ClickImage on the default EventBus. The
 * owner's scrolling flag is handed to each photo grid's ImageAdapter, and destroy drops the
 * context, list and callback, so getView must not run after it.
 */
package com.brilanex.heartbeat.app.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brilanex.heartbeat.app.ClickImage;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.StringUtil;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleOne;
import com.brilanex.heartbeat.app.jsonbean.PhotsInfo;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.view.activity.AlbumContentActivity;
import com.brilanex.heartbeat.app.view.activity.GiftActivity;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.app.widght.AutoGridView;
import com.brilanex.heartbeat.app.widght.CommListView;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import gallery.demo.com.gallery.model.GalleryPhotoModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

public class AlbumAdpter extends BaseAdapter {
	protected Context context;
	LayoutInflater mInflater;
	/**
	 * Read only when a row binds, so a change reaches rows bound afterwards and not rows already
	 * on screen.
	 */
	private boolean scrolling = false;
	LinkedList<FriendCircleOne> mList;
	private AlbumItemClickCallbcak mCallback;
	/**
	 * 2 hides the add-friend button on every post, 3 hides the like control, and any other value
	 * shows add-friend to non-friends.
	 */
	private int showType;
	/**
	 * Every click handler checks for null, so taps do nothing until a callback is set here.
	 */
	public void setLikedListener(AlbumItemClickCallbcak callbcak) {
		mCallback = callbcak;
	}
	public AlbumAdpter(Context ctx, LinkedList<FriendCircleOne> list, int type) {
		context = ctx;
		mList = list;
		showType = type;
	}
	/**
	 * After this getCount and getView dereference a null list, so the owning list must stop using
	 * the adapter first.
	 */
	public void destroy(){
		context = null;
		mInflater = null;
		mCallback = null;
		mList = null;
	}
	/**
	 * Child views of one row, found once at inflation and kept in the row's tag so recycled rows
	 * skip findViewById.
	 */
	public class ViewHolder{
		TextView txt_name;
		TextView txt_age;
		TextView txt_pos;
		TextView txt_time;
		TextView txt_msg;
		CustomHead img_head;
		AutoGridView grid_photo;
		Button btn_func;
		Button btn_friend;
		Button btn_del;
		TextView txt_comment;
		public TextView txt_praise;
		TextView txt_like;
		TextView  txt_gift;
		CommListView list_commen;
		TextView txt_moreNub;
	}
	
	/**
	 * Each method gets the tapped view, whose tag getView sets: the author's user id for follow
	 * and add-friend, the post id for delete. onVideoClicked serves both the like view (tagged
	 * with the post id) and the praise view (tagged with the user id), plus the row position.
	 */
	public interface AlbumItemClickCallbcak{
		public void onWatchClicked(View view);
		public void onAddFriendClicked(View view);
		public void onDeleteClicked(View view);
		public void onVideoClicked(View view,int pos);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Callers must read the post from their own list by position, because no item object is
	 * returned here.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// attachToRoot is false so the ListView adds the row itself, while the parent still
			// supplies layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_album,
							arg2,false);
			viewHolder = new ViewHolder();
			viewHolder.img_head = (CustomHead)convertView.findViewById(R.id.img_head);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.txt_age = (TextView)convertView.findViewById(R.id.txt_age);
			viewHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			viewHolder.txt_pos = (TextView) convertView.findViewById(R.id.txt_pos);
			viewHolder.btn_func = (Button)convertView.findViewById(R.id.btn_add_funs);
			viewHolder.btn_friend = (Button)convertView.findViewById(R.id.btn_add_friend);
			viewHolder.btn_del = (Button)convertView.findViewById(R.id.btn_del);
			viewHolder.txt_msg = (TextView)convertView.findViewById(R.id.txt_msg);
			viewHolder.txt_praise = (TextView)convertView.findViewById(R.id.txt_support);
			viewHolder.txt_like = (TextView)convertView.findViewById(R.id.txt_like);
			viewHolder.txt_comment = (TextView)convertView.findViewById(R.id.txt_discuss);
			viewHolder.txt_gift = (TextView)convertView.findViewById(R.id.txt_present);
			viewHolder.list_commen = (CommListView)convertView.findViewById(R.id.lv_comment);
			viewHolder.grid_photo = (AutoGridView) convertView.findViewById(R.id.gridview);
			viewHolder.txt_moreNub = (TextView)convertView.findViewById(R.id.txt_more_nub);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FriendCircleOne one = mList.get(position);
		if(one == null)
			return null;
		UserBaseInfo user = one.getUserBaseInfo();
		
		viewHolder.img_head.setUserInfo(user);
		
		// The post's own position wins, then the user's short city when a city is set, otherwise
		// the label hides; each branch sets visibility because recycled rows keep the last state.
		if(one.getPosition()!=null) {
			viewHolder.txt_pos.setVisibility(View.VISIBLE);
			viewHolder.txt_pos.setText(one.getPosition());
		}
		else if(user.getCity() != null){
			viewHolder.txt_pos.setVisibility(View.VISIBLE);
			viewHolder.txt_pos.setText(user.getCityShort());
		}
		else{
			viewHolder.txt_pos.setVisibility(View.GONE);
		}
		// With showType 2 the owner sees only delete and others only follow; otherwise the owner
		// sees only delete, and others see follow plus add-friend unless already friends.
		if (showType == 2) {
			viewHolder.btn_friend.setVisibility(View.GONE);
			if(user.isMainUser()){
				viewHolder.btn_del.setVisibility(View.VISIBLE);
				viewHolder.btn_func.setVisibility(View.GONE);
			}else{
				viewHolder.btn_del.setVisibility(View.GONE);
				viewHolder.btn_func.setVisibility(View.VISIBLE);
				
			}
		}else{
			if(user.isMainUser()){
				viewHolder.btn_func.setVisibility(View.GONE);
				viewHolder.btn_friend.setVisibility(View.GONE);
				viewHolder.btn_del.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btn_del.setVisibility(View.GONE);
				viewHolder.btn_func.setVisibility(View.VISIBLE);
				if(user.getIsFriend()){
					viewHolder.btn_friend.setVisibility(View.GONE);
				}else{
					viewHolder.btn_friend.setVisibility(View.VISIBLE);
				}
			}
		}
		
		String nuckname;
		// Names longer than five characters keep the first five plus "..", so "Alexandra" shows as
		// "Alexa..".
		if(user.getNickName().length()>5){
			nuckname = user.getNickName().substring(0, 5)+"..";
		}else{
			nuckname = user.getNickName();
		}
		viewHolder.txt_name.setText(nuckname);
		
		UIUtils.setTextAndColorForAge(context, viewHolder.txt_age, user.getBirthday(), user.getSex());
		
		viewHolder.txt_time.setText(DateUtils.getTimeFullString(one.getCreateTime()));
		
		viewHolder.txt_msg.setText(one.getMsg());
		// No photos hides the grid. One photo uses a single column as wide as that photo's
		// thumbnail width from StringUtil.getThumbSize. Two or more use three columns across the
		// full width.
		if(one.getPhotoList() == null||one.getPhotoList().length == 0)
		{
			viewHolder.grid_photo.setVisibility(View.GONE);
		}
		else {
			viewHolder.grid_photo.setVisibility(View.VISIBLE);
			if(one.getPhotoList().length == 1){
				viewHolder.grid_photo.setNumColumns(1);
				viewHolder.grid_photo.getLayoutParams().width = StringUtil.getThumbSize(one.getPhotoList()[0]+"").x;
			}
			else{
				viewHolder.grid_photo.setNumColumns(3);
				viewHolder.grid_photo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			// The cell side is the screen width minus a 90dp margin and two 3dp gaps, split in
			// three; if 90dp is 270px and 3dp is 9px, a 1080px screen gives (1080 - 270 - 18) / 3
			// = 264px.
			int width =  (SystemConfig.getWidth() - SystemConfig.Dp2px(context, 90.0F) - SystemConfig.Dp2px(context, 3.0F) *2 )/3 ; 
			
			List<String> list= new ArrayList<String>();
			for(PhotsInfo phost:one.getPhotoList()){
				// The grid loads the _mini.jpg variant of each path, while the tap handler below
				// hands full-size paths to the gallery.
				list.add(AddrUtils.getRootURL_Domain()+phost.getPath()+"_mini.jpg");
			}
			ImageAdapter imgAdapter = new ImageAdapter(context,list,width);
			imgAdapter.setScrolling(isScrolling());
			viewHolder.grid_photo.setAdapter(imgAdapter);
			viewHolder.grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Models are built in photo order so positon indexes the tapped picture, and
					// the image view is taken from the tapped cell's ImageAdapter.ViewHolder tag.
					ClickImage ckilk = new ClickImage();
					ckilk.models = new ArrayList<GalleryPhotoModel>();
					for(PhotsInfo info:one.getPhotoList()){
						ckilk.models.add(new GalleryPhotoModel(AddrUtils.getRootURL_Domain()+info.getPath()));
					}
					ckilk.imageView = ((ImageAdapter.ViewHolder)view.getTag()).imageView;
					ckilk.positon = position;
					// The gallery opens only if a subscriber for ClickImage is registered on the
					// default bus.
					EventBus.getDefault().post(ckilk);
				}
			});
		}
		viewHolder.txt_comment.setText(String.format("%s %d", context.getString(R.string.album_opr_discuss),one.getCommentCount()));
		viewHolder.txt_gift.setText(String.format("%s %d", context.getString(R.string.album_opr_present),one.getPresentNum()));
		// Above three comments, the "view all N comments" label shows and CommentAdpter gets 0 and
		// 3; otherwise it gets 0 and 0 and the label hides.
		if(one.getCommentCount()> 3){
			viewHolder.txt_moreNub.setVisibility(View.VISIBLE);
			viewHolder.txt_moreNub.setText(String.format("查看所有%d条评论", one.getCommentCount()));
			viewHolder.list_commen.setAdapter(new CommentAdpter(context,one,one.getCommentList(),0,3));
		}else{
			viewHolder.txt_moreNub.setVisibility(View.GONE);
			viewHolder.list_commen.setAdapter(new CommentAdpter(context,one,one.getCommentList(),0,0));
		}
		
		
		// Stored on the comment list so its item click handler, which only receives the parent
		// view, can find this row's post in mList.
		viewHolder.list_commen.index = position;
		viewHolder.btn_func.setTag(one.getUserBaseInfo().getUserId());
		viewHolder.btn_func.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallback != null)
					mCallback.onWatchClicked(v);
			}
		});
		viewHolder.btn_friend.setTag(one.getUserBaseInfo().getUserId());
		viewHolder.btn_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallback != null)
					mCallback.onAddFriendClicked(v);
			}
		});
		// Delete is keyed by post id, unlike follow and add-friend, which carry the author's user
		// id.
		viewHolder.btn_del.setTag(one.getId());
		viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallback != null)
					mCallback.onDeleteClicked(v);
			}
		});
		viewHolder.img_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks the post up again at click time by the captured position, so it follows
				// the list's contents at that moment.
				FriendCircleOne one = mList.get(position);
				Utils.start_Activity((Activity)context,UserInfoActivity.class, new BasicNameValuePair("userId", one.getUserBaseInfo().getUserId()));
			}
		});
		viewHolder.txt_like.setText(String.format("%s %d", context.getString(R.string.album_opr_support), one.getLikedCount()));
		// The filled icon shows only when getLiked() is exactly "A"; any other value, including
		// null, shows the empty icon.
		viewHolder.txt_like.setCompoundDrawablesWithIntrinsicBounds("A".equals(one.getLiked()) ? R.drawable.support : R.drawable.support_no, 0, 0, 0);
		viewHolder.txt_like.setTag(one.getId());
		// A user's own moments page (showType 3) does not handle the like.
		viewHolder.txt_like.setVisibility(showType == 3 ? View.GONE : View.VISIBLE);
		viewHolder.txt_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCallback != null)
					mCallback.onVideoClicked(v,position);
			}
		});
		// For the user's own posts the praise view is INVISIBLE, so it still takes its space and
		// keeps the row layout stable.
		if(one.getUserBaseInfo().isMainUser()){
			viewHolder.txt_praise.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.txt_praise.setVisibility(View.VISIBLE);
			viewHolder.txt_praise.setTag(one.getUserBaseInfo().getUserId());
			viewHolder.txt_praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCallback != null)
						mCallback.onVideoClicked(v,position);
				}
			});
		}
			
		// Opens GiftActivity for the post's author, passing the user id, sex, post id, album gift
		// channel and nick name captured from this bind.
		viewHolder.txt_gift.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Utils.start_Activity(
						(Activity) context,
						GiftActivity.class,
						new BasicNameValuePair("userId", user
								.getUserId()),
						new BasicNameValuePair("sex", user.getSex()),
						new BasicNameValuePair("friendCircleId",
								one.getId()),
						new BasicNameValuePair("GiftChannel", GiftActivity.GIFT_CHANNEL_ALBUM),
						new BasicNameValuePair("nickName", user
								.getNickName()));
			}
		});
		// Finds the post through the index stored on the CommListView and passes the tapped
		// comment's position as clickedIndex.
		viewHolder.list_commen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int index = ((CommListView)parent).index;
				FriendCircleOne one = mList.get(index);
				Utils.start_Activity(
						(Activity) context,
						AlbumContentActivity.class,
						new BasicNameValuePair("friendCircleId",
								one.getId()),
						new BasicNameValuePair("clickedIndex", String.valueOf(position)));
			}
		});
		return convertView;
	}
	public boolean isScrolling() {
		return scrolling;
	}
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}
	
}
