// Replacement written for this app (the gallery module is not served): full-screen overlay paging through photos.
package gallery.demo.com.gallery.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import gallery.demo.com.gallery.model.GalleryPhotoModel;

import java.util.ArrayList;
import java.util.List;

public class GalleryView extends FrameLayout {

    public interface HideBackCall {
        void onHide();
    }

    private final ViewPager pager;
    private final List<GalleryPhotoModel> photos = new ArrayList<GalleryPhotoModel>();
    private HideBackCall hideBackCall;

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnHideView(HideBackCall hideBackCall) {
        this.hideBackCall = hideBackCall;
    }

    /** Shows the photos from position; the tapped thumbnail stands in until the full photo loads. */
    public void showPhotoGallery(final int position, List<GalleryPhotoModel> models, final ImageView clickView) {
        photos.clear();
        photos.addAll(models);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView view = new ImageView(getContext());
                if (i == position && clickView != null) view.setImageDrawable(clickView.getDrawable());
                Glide.with(view).load(photos.get(i).photoSource).into(view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position, false);
        setVisibility(VISIBLE);
    }

    private void hide() {
        setVisibility(GONE);
        pager.setAdapter(null);
        if (hideBackCall != null) hideBackCall.onHide();
    }
}
