/*
 * Shows a full-screen preview of an image over an activity. It inflates an overlay into the
 * activity's content view, loads the url into a zoomable photo view, and animates the overlay from
 * the thumbnail's on-screen bounds to the bounds of the container view. A tap on the photo, or
 * closeViewPager, fades the overlay out and removes it, and a long press passes the url to
 * SendMessageUtil's dialog. The single shared instance holds the current overlay, photo view, url
 * and running animator, so a new zoom or a dismissal first cancels any animation in flight.
 */
package com.selbevia.qzc.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selbevia.qzc.R;
import com.selbevia.qzc.image.ImageLoadingListener;

import galleryfinal.widget.zoonview.PhotoView;
import galleryfinal.widget.zoonview.PhotoViewAttacher;

import net.tsz.afinal.annotation.view.ViewInject;

public class ZoomUtil {

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls still create
	 * one instance.
	 */
	private static ZoomUtil zoomUtil=null;

	private ZoomUtil(){};

	/**
	 * The overlay from the latest zoom. The field keeps it after dismissal, but the overlay is
	 * then GONE, which is what isShowing and viewPagerDismiss test.
	 */
	private RelativeLayout zoomRel=null;
	
	private Rect startBounds;
	private float startScale;
	private float startScaleFinal;
	/**
	 * The zoom or fade set that is running, or null. Its listeners clear it on end or cancel.
	 */
	private Animator mCurrentAnimator;
	private int mShortAnimationDuration = 300;
	private PhotoView photoView;
	private String url;
	public String getUrl() {
		return url;
	}

	public static synchronized ZoomUtil getInstance(){
		if(zoomUtil == null){
			zoomUtil = new ZoomUtil();
		}
		return zoomUtil;
	}
	
	public View zoomImageFromThumb(final Activity activity, View thumbView,final String url) {
		// Cancel fires the running animator's cancel listener synchronously while zoomRel still
		// refers to the old overlay, so a fade in progress hides and removes that overlay before
		// the field is replaced below.
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		this.url = url;
		ViewGroup view = (ViewGroup) activity.findViewById(android.R.id.content);		
		LayoutInflater inflater=LayoutInflater.from(activity);
		zoomRel = (RelativeLayout) inflater.inflate(R.layout.adapter_preview, null);
		photoView   = (PhotoView)zoomRel.findViewById(R.id.pv);
		final PhotoView img_small= (PhotoView)zoomRel.findViewById(R.id.img_small);
		
		final ProgressBar progressBar  = (ProgressBar)zoomRel.findViewById(R.id.progressbar);
		view.addView(zoomRel);

		progressBar.setVisibility(View.VISIBLE);

		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SendMessageUtil.showDialog(activity,url);
				return false;
			}
		});
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {

				viewPagerDismiss();
			}
		});
		// The spinner is hidden on success and on error alike.
		ImageUtils.getInstance().displayPrimaryImage(photoView, url, -1, new ImageLoadingListener() {

			@Override
			public void onSuccess() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				progressBar.setVisibility(View.GONE);
			}
		});
		
		startBounds = new Rect();
		final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        // Both rects start in window-global coordinates, and subtracting the container's global
        // offset moves them to the container's origin. This needs thumbView's context to be an
        // Activity with a view whose id is container.
        thumbView.getGlobalVisibleRect(startBounds);
        ((Activity) thumbView.getContext()).findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        // Picks the axis on which the scaled overlay matches the thumbnail, and grows the other
        // axis equally on both sides. For a 200x200 thumbnail and a 1080x1920 container the ratios
        // are 0.5625 and 1, so the else branch runs: startScale = 200/1080 ≈ 0.185, startHeight ≈
        // 355.6, deltaHeight ≈ 77.8, and top and bottom each move out by about 77 pixels, because
        // the int fields truncate.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

		zoomRel.setVisibility(View.VISIBLE);

        // A one-millisecond set moves the pivot to the top-left corner and sets alpha to 1, so
        // scaling grows from the same corner that the x and y animation moves.
        AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(1);
		 animSet
        .play(ObjectAnimator.ofFloat(zoomRel,"pivotX",  0f))
        .with(ObjectAnimator.ofFloat(zoomRel,"pivotY",  0f))
		.with(ObjectAnimator.ofFloat( zoomRel, "alpha", 1));
		animSet.start();
		
        // Animate the four positioning/sizing properties in parallel,
        // from the thumbnail bounds to the final bounds.
		AnimatorSet set1 = new AnimatorSet();
        // With the pivot at the corner, scale startScale at startBounds.left and startBounds.top
        // covers the widened thumbnail rect, and scale 1 at the final position covers the
        // container.
        ObjectAnimator animatorX 		= ObjectAnimator.ofFloat(zoomRel, "x", startBounds.left,finalBounds.left);
        ObjectAnimator animatorY  		= ObjectAnimator.ofFloat(zoomRel, "y", startBounds.top,finalBounds.top);
        ObjectAnimator animatorScaleX   = ObjectAnimator.ofFloat(zoomRel, "scaleX", startScale,1);
        ObjectAnimator animatorScaleY   = ObjectAnimator.ofFloat(zoomRel, "scaleY", startScale,1);
        set1.play(animatorX)
        .with(animatorY)
        .with(animatorScaleX)
        .with(animatorScaleY);
        set1.setDuration(mShortAnimationDuration);
        set1.setInterpolator(new DecelerateInterpolator());
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set1.start();
        mCurrentAnimator = set1;
        startScaleFinal = startScale;
      
        zoomRel.setBackgroundColor(Color.parseColor("#000000"));
        return photoView;
	}
	
	public void closeViewPager(){
		viewPagerDismiss();
	}
	
	/**
	 * True only while the latest overlay exists and is VISIBLE.
	 */
	public boolean isShowing(){
		if(zoomRel!=null){
			if(zoomRel.getVisibility()==View.VISIBLE){
				return true;
			}
		}
		return false;
		
	}
	
	private void viewPagerDismiss() {
		// Returns early when there is no overlay or it is already GONE, so repeated taps and
		// closeViewPager calls have no effect.
		if(zoomRel==null||zoomRel.getVisibility()==View.GONE)return;
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		photoView.clearZoom();
        AnimatorSet as = new AnimatorSet();
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
				zoomRel, "alpha", 1,0);
		as.play(alphaAnimator);
		as.setDuration(mShortAnimationDuration);
		as.setInterpolator(new DecelerateInterpolator());
        // End and cancel both hide the overlay, so an interrupted fade still leaves it GONE. The
        // overlay is then removed from the view hierarchy.
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	zoomRel.clearAnimation();
            	zoomRel.setVisibility(View.GONE);
            	removeOverlay();
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            	zoomRel.clearAnimation();
            	zoomRel.setVisibility(View.GONE);
            	removeOverlay();
                mCurrentAnimator = null;
            }
        });
		as.start();
        mCurrentAnimator = as;
	}

	/**
	 * The parent check lets this run more than once for the same overlay, because a removed view
	 * has no parent.
	 */
	private void removeOverlay() {
		ViewGroup parent = (ViewGroup) zoomRel.getParent();
		if (parent != null) {
			parent.removeView(zoomRel);
		}
	}

	public class ViewHolder {

		@ViewInject(id = R.id.img_local)
		ImageView imgView;

	}
}
