/*
 * Shows a grid of thumbnail image URLs and, on a tap, opens a full-screen ViewPager preview that
 * grows out of the tapped thumbnail. zoomImageFromThumb looks up the pager (vp_lp), the counter
 * (txt_imgNum) and the container in the host Activity, so context must be an Activity holding
 * those views. SamplePagerAdapter loads each full image, and a tap on it or closeViewPager fades
 * the pager out. These paths share curPosition, curShowPV, mCurrentAnimator and
 * startBounds/startScale. Closing relies on zoomImageFromThumb having set viewPager and txt_imgNum
 * first.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.image.ImageLoaderConfig;
import com.selbevia.qzc.image.ImageLoadingListener;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.widget.expandview.ExpandGridView;
import com.selbevia.qzc.widget.othersview.FTViewPager;

import galleryfinal.widget.zoonview.PhotoView;
import galleryfinal.widget.zoonview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FriendCircleImagesAdapter extends BaseAdapter<String> {

	private int curPosition;
	/**
	 * Maximum number of thumbnails the grid shows; any negative value means no limit.
	 */
	private int limit = -1;
	private FTViewPager viewPager;
	private TextView txt_imgNum;
	/**
	 * When false, tapping a thumbnail opens no preview.
	 */
	private boolean isZoomImg = true;
	/**
	 * Page view most recently built by SamplePagerAdapter.instantiateItem; viewPagerDismiss
	 * animates only when it is non-null.
	 */
	private RelativeLayout curShowPV;
	private ImageLoaderConfig config;

	/***
	 * 动画所用到的变量
	 ****/
	private Rect startBounds;
	private float startScale;
	private float startScaleFinal;
	/**
	 * The running open or close animation. It is cancelled before a new one starts and set back to
	 * null when it ends or is cancelled.
	 */
	private Animator mCurrentAnimator;
	private int mShortAnimationDuration = 300;

	/**
	 * Stored as the pager's tag when a preview opens; -1 until a constructor or
	 * notifyDataSetChanged sets it.
	 */
	private int cirPosition = -1;
	/**
	 * List whose visible children getScaleFinalBounds measures. Only the five-argument constructor
	 * and the notifyDataSetChanged overload set it.
	 */
	private GridView grid;
	/**
	 * A single LayoutParams instance shared by every thumbnail, fixing its height.
	 */
	private RelativeLayout.LayoutParams lp = null;

	public FriendCircleImagesAdapter(Context context) {
		this(context, new ArrayList<String>());
	}

	public FriendCircleImagesAdapter(Context context, List<String> data) {
		this(context, data, -1);
	}

	public FriendCircleImagesAdapter(Context context, List<String> data,
			int limit) {
		super(context, data);
		this.limit = limit;

		// Cell height is a third of the screen width less a 98 dp margin. On a 1080 px screen
		// where 98 dp is 294 px, (1080 - 294) / 3 = 262 px.
		int unitWidth = (Envs.screenWidth - DisplayUtils.convertDIP2PX(context,
				98.0F)) / 3;
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				unitWidth);
		initImageLoaderConfig();
	}

	public FriendCircleImagesAdapter(Context context, List<String> data,
			int limit, GridView grid, int cirPosition) {
		this(context, data, limit);
		this.grid = grid;
		this.cirPosition = cirPosition;
	}

	private void initImageLoaderConfig() {
		ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
		// Full-size loads in the preview pager use this config; grid thumbnails are loaded without
		// it.
		config = builder
				.setBitmapConfig(Bitmap.Config.ARGB_8888)
				.setCachePolicy(ImageLoaderConfig.CachePolicy.RESULT).build();
	}

	/**
	 * Swaps in a new image list, grid and row index, then refreshes the views.
	 */
	public void notifyDataSetChanged(List<String> imgList, ExpandGridView imgGV,
			int position) {
		this.grid = imgGV;
		this.cirPosition = position;
		this.data = imgList;
		this.notifyDataSetChanged();
	}

	public FriendCircleImagesAdapter(Context context, List<String> data,
			int limit, boolean isZoomImg) {
		// Delegates with limit -1, then overwrites limit with the given value.
		this(context, data);
		this.limit = limit;
		this.isZoomImg = isZoomImg;
	}

	/**
	 * Returns the smaller of the list size and limit (the whole size when limit is negative), or 0
	 * when data is null.
	 */
	@Override
	public int getCount() {
		if (data != null) {
			if (limit < 0 || data.size() < limit) {
				return data.size();
			} else {
				return limit;
			}
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adapter_localimage_item, parent, false);
			FinalActivity.initInjectedView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Applied on every bind, recycled views included.
		viewHolder.imgView.setLayoutParams(lp);
		// The listener captures this call's position, so it is replaced on each bind.
		viewHolder.imgView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isZoomImg) {
					zoomImageFromThumb(v, position);
				}

			}
		});
		
		// GIF URLs are loaded unchanged; every other URL gets a fixed suffix appended before
		// loading.
		if(data.get(position).endsWith(".gif")){
			ImageUtils.getInstance().displayPrimaryImage(viewHolder.imgView,
					data.get(position));
		}else{
			ImageUtils.getInstance().displayPrimaryImage(viewHolder.imgView,
					data.get(position) + "@250h_250w_1e_1c.png");
		}
		return convertView;

	}

	public class ViewHolder {
		@ViewInject(id = R.id.img_local)
		ImageView imgView;
	}


	/**
	 * 打开图片浏览页，并从缩略图的位置放大到全屏
	 * 
	 * @param thumbView
	 * @param position
	 */
	private void zoomImageFromThumb(final View thumbView,
			final int position) {
		// 如果有动画正在运行的话，取消所有的动画
		if (mCurrentAnimator != null) {
			// Cancelling a running close animation runs its cancel handler, which hides the pager.
			// The pager is made visible again further down, after this step.
			mCurrentAnimator.cancel();
		}
		viewPager = (FTViewPager) ((Activity)context)
				.findViewById(R.id.vp_lp);
		viewPager.setTag(cirPosition);
		// A fresh SamplePagerAdapter is attached each time. The current item is set after it so
		// the requested page exists.
		viewPager.setAdapter(new SamplePagerAdapter(context));
		curPosition = position;
		viewPager.setCurrentItem(position);
		txt_imgNum = (TextView)((Activity)context)
				.findViewById(R.id.txt_imgNum);
		// The counter is one-based over the whole list, so tapping the third of five images shows
		// "3/5".
		txt_imgNum.setText((position + 1) + "/" + data.size());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				txt_imgNum.setText((position + 1) + "/" + data.size());
				curPosition = position;

			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		// 计算缩略图的起始的边界和结束的边界
		startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();

		// Both rectangles are taken in window coordinates and then shifted by the container's
		// global offset, so the animated X and Y are relative to the container.
		thumbView.getGlobalVisibleRect(startBounds);
		Log.i("" + position, thumbView.toString());
		Log.i("" + position, "(" + startBounds.left + "," + startBounds.top
				+ "," + startBounds.right + "," + startBounds.bottom + ")");

		((Activity)context).findViewById(R.id.container)
				.getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		// The start rectangle is widened or made taller to the container's aspect ratio so scaling
		// stays uniform. For a 200x200 thumbnail and a 1080x1920 container, 1080/1920 = 0.5625 is
		// not above 1. So startScale = 200/1080 ≈ 0.185, the matching height is about 356, and top
		// and bottom each move out by about 78 px.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
				.width() / startBounds.height()) {
			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left = (int) (startBounds.left - deltaWidth);
			startBounds.right = (int) (startBounds.right + deltaWidth);
		} else {
			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top = (int) (startBounds.top - deltaHeight);
			startBounds.bottom = (int) (startBounds.bottom + deltaHeight);
		}

		viewPager.setVisibility(View.VISIBLE);
		txt_imgNum.setVisibility(View.VISIBLE);

		AnimatorSet as = new AnimatorSet();
		// This one-millisecond set moves the pivot to the top-left corner and restores full
		// opacity. The scale then grows from the same corner that X and Y move, and a pager faded
		// out by an earlier close becomes visible again.
		as.setDuration(1);

		as.play(ObjectAnimator.ofFloat(viewPager, "pivotX", 0f))
				.with(ObjectAnimator.ofFloat(viewPager, "pivotY", 0f))
				.with(ObjectAnimator.ofFloat(viewPager, View.ALPHA, 1));
		as.start();

		AnimatorSet set = new AnimatorSet();
		ObjectAnimator a = ObjectAnimator.ofFloat(viewPager, View.X,
				startBounds.left, finalBounds.left);
		ObjectAnimator b = ObjectAnimator.ofFloat(viewPager, View.Y,
				startBounds.top, finalBounds.top);
		ObjectAnimator c = ObjectAnimator.ofFloat(viewPager, View.SCALE_X,
				startScale, 1f);
		ObjectAnimator d = ObjectAnimator.ofFloat(viewPager, View.SCALE_Y,
				startScale, 1f);
		// X, Y and both scales run together over mShortAnimationDuration (300 ms) with
		// deceleration, from the thumbnail rectangle to the container rectangle.
		set.play(a).with(b).with(c).with(d);
		set.setDuration(mShortAnimationDuration);

		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCurrentAnimator = null;
			}
		});
		set.start();
		mCurrentAnimator = set;
		startScaleFinal = startScale;

		viewPager.setBackgroundColor(context.getResources().getColor(
				R.color.black));

	}

	/**
	 * 点击关闭imageView
	 */
	public void closeViewPager() {
		// Uses curShowPV and curPosition as the pager adapter and its tap handler last left them.
		viewPagerDismiss(curShowPV, curPosition);
	}

	private void viewPagerDismiss(final RelativeLayout pvLayout,
			final int position) {
		// The counter hides at once; the pager hides only when the fade ends or is cancelled.
		txt_imgNum.setVisibility(View.GONE);
		if (curShowPV != null && curPosition >= 0) {
			if (mCurrentAnimator != null) {
				mCurrentAnimator.cancel();
			}

			PhotoView photoView = (PhotoView) pvLayout.findViewById(R.id.pv);
			photoView.clearZoom(); // 清楚手势;
			AnimatorSet as = new AnimatorSet();
			// A 300 ms fade from 1 to 0. Both end and cancel hide the pager and counter, so an
			// interrupted close still leaves them hidden.
			ObjectAnimator a = ObjectAnimator.ofFloat(viewPager, View.ALPHA,
					1, 0f);
			as.play(a);
			as.setDuration(mShortAnimationDuration);
			as.setInterpolator(new DecelerateInterpolator());
			as.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					viewPager.clearAnimation();
					viewPager.setVisibility(View.GONE);
					txt_imgNum.setVisibility(View.GONE);
					mCurrentAnimator = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					viewPager.clearAnimation();
					viewPager.setVisibility(View.GONE);
					txt_imgNum.setVisibility(View.GONE);
					mCurrentAnimator = null;
				}
			});
			as.start();
			mCurrentAnimator = as;
		}

	}

	/**
	 * 这里是获取当前的image以达到关闭时能够回到之前的位置的大小尺寸
	 */
	public boolean getScaleFinalBounds(int position) {
		// Turns the adapter position into a child index by subtracting the first visible position.
		// An item off screen gives a null view and leaves startBounds empty.
		View vImg = grid.getChildAt(position
				- grid.getFirstVisiblePosition());
		// 计算缩略图的起始的边界和结束的边界
		startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();
		try {
			if (vImg == null) {
				Log.i("info", "null");
			} else {
				vImg.getGlobalVisibleRect(startBounds);
			}

			Log.i(position + ">>", "(" + startBounds.left + ","
					+ startBounds.top + "," + startBounds.right + ","
					+ startBounds.bottom + ")");
		} catch (Exception e) {
			Log.i("info", "出异常:" + e.getMessage());
			// An exception while measuring returns false before startScale or startScaleFinal
			// change.
			return false;
		}
		((Activity)context).findViewById(R.id.container)
				.getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		// The same aspect-ratio fitting as in zoomImageFromThumb, here for the thumbnail at the
		// given position.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
				.width() / startBounds.height()) {
			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			startBounds.left = (int) (startBounds.left - deltaWidth);
			startBounds.right = (int) (startBounds.right + deltaWidth);
		} else {
			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top = (int) (startBounds.top - deltaHeight);
			startBounds.bottom = (int) (startBounds.bottom + deltaHeight);
		}
		startScaleFinal = startScale;
		return true;
	}

	class SamplePagerAdapter extends PagerAdapter {

		public SamplePagerAdapter(Context context) {
			mContext = context;
		}

		private Context mContext;

		@Override
		public int getCount() {
			// Pages through every URL in data and ignores limit, so the pager can hold more images
			// than the grid shows.
			return data.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {

			View view = inflater.inflate(R.layout.adapter_preview, container,
					false);
			PhotoView imgView = (PhotoView) view.findViewById(R.id.pv);
			PhotoView imgSmall = (PhotoView) view
					.findViewById(R.id.img_small);
			final ProgressBar progress = (ProgressBar) view
					.findViewById(R.id.progressbar);

			// The page is added here and removed in destroyItem. The returned view also serves as
			// the page key checked in isViewFromObject.
			container.addView(view);
			// The progress bar stays visible until the loader reports success or error.
			progress.setVisibility(View.VISIBLE);
			imgView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					SendMessageUtil.showDialog(context,data.get(position));
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			ImageUtils.getInstance().displayPrimaryImage(imgView,
					data.get(position), config, new ImageLoadingListener() {
						@Override
						public void onSuccess() {
							progress.setVisibility(View.GONE);

						}

						@Override
						public void onError() {
							progress.setVisibility(View.GONE);
						}
					});
			// Each page that gets built overwrites curShowPV.
			curShowPV = (RelativeLayout) view;
			imgView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				public void onViewTap(View view, float x, float y) {
					// A tap on the image records its position and starts the fade-out.
					curPosition = position;
					viewPagerDismiss(curShowPV, position);
				}
			});
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
