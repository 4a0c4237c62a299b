/*
 * Pages through a list of image strings in a pager, with one zoomable PhotoView per page. Each
 * page layout is inflated, added to the container and returned as its own key, so isViewFromObject
 * compares by identity and destroyItem removes that same layout. A progress bar shows while
 * ImageUtils loads the image using a config built once in the constructor. On success, the
 * caller-supplied map records that this string has loaded. Taps on the photo are passed to the
 * optional OnClickViewListener.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selbevia.qzc.R;
import com.selbevia.qzc.image.ImageLoaderConfig;
import com.selbevia.qzc.image.ImageLoadingListener;
import com.selbevia.qzc.util.ImageUtils;

import galleryfinal.widget.zoonview.PhotoView;
import galleryfinal.widget.zoonview.PhotoViewAttacher;

import java.util.List;
import java.util.Map;

public class PhotoPreViewAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Page sources, one page each; a null list makes getCount report zero pages.
     */
    private List<String> defList;
    private OnClickViewListener onClickViewListener;
    /**
     * Owned by the caller. This adapter only writes true into it, keyed by the page's string,
     * after a successful load; a failed load adds nothing.
     */
    private Map<String, Boolean> loadPhotoMap;
    private ImageLoaderConfig config;

    public interface OnClickViewListener {
        void onClickView(View v);
    }

    public PhotoPreViewAdapter(Context context, List<String> sList,
                               Map<String, Boolean> loadPhotoMap, OnClickViewListener ocl) {
        this.context = context;
        this.defList = sList;
        this.loadPhotoMap = loadPhotoMap;
        onClickViewListener = ocl;
        inflater = LayoutInflater.from(this.context);
        initImageLoaderConfig();
    }

    /**
     * Built once and reused for every page load. ARGB_8888 stores four bytes per pixel, keeping
     * alpha and full colour depth.
     */
    private void initImageLoaderConfig() {
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        config = builder.setBitmapConfig(Bitmap.Config.ARGB_8888).
                setCachePolicy(ImageLoaderConfig.CachePolicy.RESULT)
                .build();
    }

    @Override
    public int getCount() {
        int count = 0;
        if(defList != null) {
            count = defList.size();
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.adapter_preview, container, false);
        final PhotoView imgView = (PhotoView) layout.findViewById(R.id.pv);
        imgView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                // The listener is checked at tap time, so passing null to the constructor is
                // allowed and taps are then ignored.
                if (onClickViewListener != null) {
                    onClickViewListener.onClickView(view);
                }
            }
        });
        PhotoView smallImgView = (PhotoView) layout.findViewById(R.id.img_small);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
        // The layout must be attached here, because the pager only receives the returned object
        // and never adds it itself.
        container.addView(layout);

        progressBar.setVisibility(View.VISIBLE);

        ImageUtils.getInstance().displayPrimaryImage(imgView, defList.get(position), config, new ImageLoadingListener() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                // The key is read from defList again when the load finishes, using the position
                // captured for this page.
                loadPhotoMap.put(defList.get(position), true);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        });
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returned the inflated RelativeLayout as the page
        // object.
        container.removeView((ViewGroup) object);
    }

}
