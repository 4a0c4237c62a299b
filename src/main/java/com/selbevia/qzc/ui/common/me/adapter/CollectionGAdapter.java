/*
 * Shows picture thumbnails, up to an optional limit, in a grid and, on tap, opens a full-screen
 * pager that grows out of the tapped thumbnail. Opening looks up the pager and a page counter in
 * the hosting Activity, then moves and scales the pager from the thumbnail's bounds to the content
 * area while fading the grid out. Tapping a page runs the reverse: it measures the grid child for
 * the current index again and fades the pager out and the grid back in. startBounds, startScale,
 * curPosition, curShowPV and mCurrentAnimator are shared between these steps, and
 * zoomImageFromThumb must run before any dismissal because it is what assigns viewPager and
 * txt_imgNum.
 */
package com.selbevia.qzc.ui.common.me.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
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
import com.selbevia.qzc.image.ImageLoadingListener;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.widget.othersview.FTViewPager;

import galleryfinal.widget.zoonview.PhotoView;
import galleryfinal.widget.zoonview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CollectionGAdapter extends BaseAdapter<String> {
	/** 最大显示图片数，小于0表示不限制 */
	private int limit = -1;

	public CollectionGAdapter(Context context) {
		this(context, new ArrayList<String>());
	}

	/**
	 * A limit of -1 means no cap on how many thumbnails getCount reports.
	 */
	public CollectionGAdapter(Context context, List<String> data) {
		this(context, data, -1);
	}

	private RelativeLayout.LayoutParams lp = null;
	/** viewPager */
	private FTViewPager viewPager;
	/** viewPager中一次只会出现一个PhotoView，记录当前显示的PhotoView */
	private RelativeLayout curShowPV;
	/** 图片位置，下标+1 */
	private TextView txt_imgNum;
	/** 记录当前显示的图片位置 */
	private int curPosition;
	/** 点击的图片缩放动画缓存 */
	private Animator mCurrentAnimator;
	/**
	 * Duration in milliseconds of both the zoom-in and the dismissal animations.
	 */
	private int mShortAnimationDuration = 300;
	/**
	 * Rewritten by both zoomImageFromThumb and getScaleFinalBounds, so it always holds the bounds
	 * from the latest measurement.
	 */
	private Rect startBounds = null;
	private float startScale;

	/** 记录圈子下标 */
	private int cirPosition = -1;
	/**
	 * Scale the dismissal animation returns to, copied from startScale after each measurement.
	 */
	private float startScaleFinal;
	private RelativeLayout.LayoutParams rlayoutParams;
	/**
	 * Only the five-argument constructor sets this; in all other cases it stays null and
	 * getScaleFinalBounds finds no thumbnail view.
	 */
	private GridView grid;
	private int width = 0;

	public CollectionGAdapter(Context context, List<String> data, int limit) {
		super(context, data);
		this.limit = limit;
		// Three thumbnails per row after a fixed 26dip margin; e.g. 1080 px screen at density 3:
		// (1080-78)/3 = 334 px.
		width = (Envs.screenWidth - DisplayUtils.convertDIP2PX(context, 26)) / 3;
		rlayoutParams = new RelativeLayout.LayoutParams(width, width);
	}

	/** 有隐藏功能的构造方法 */
	public CollectionGAdapter(Context context, List<String> data, int limit, boolean flag) {
		this(context, data);
		this.limit = limit;
		this.isZoomImg = flag;
	}

	/** 点击图片是否有放大 */
	private boolean isZoomImg = true;

	/**
	 * Width and layout params are computed again with the same formula the three-argument
	 * constructor already applied.
	 */
	public CollectionGAdapter(Context context, List<String> data, int limit, GridView layout, int position) {
		this(context, data, limit);
		this.context = context;
		this.grid = layout;
		this.cirPosition = position;
		width = (Envs.screenWidth - DisplayUtils.convertDIP2PX(context, 26)) / 3;
		rlayoutParams = new RelativeLayout.LayoutParams(width, width);
	}

	/**
	 * Returns the smaller of list size and limit unless limit is negative; e.g. 12 pictures, limit
	 * 9 gives 9; 5 pictures gives 5; a null list gives 0.
	 */
	public int getCount() {
		if (data != null) {
			if (limit < 0 || this.data.size() < limit) {
				return this.data.size();
			} else {
				return limit;
			}
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_localimage_item, parent, false);
			FinalActivity.initInjectedView(viewHolder, view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.imgView.setLayoutParams(rlayoutParams);
		// Re-set on each bind so the click opens the position this recycled cell now shows.
		viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isZoomImg) {
					zoomImageFromThumb(v, position);
				}
			}
		});
		if (data.get(position).endsWith(".gif")) {
			ImageUtils.getInstance().displayPrimaryImage(viewHolder.imgView, data.get(position));
		} else {
			ImageUtils.getInstance().displayPrimaryImage(viewHolder.imgView, data.get(position) + "@" + width + "h_" + width + "w_1e_1c.png");
		}
		return view;
	}

	/** 图片点击放大动画 */
	private void zoomImageFromThumb(View thumbView, final int position) {
		// Stops a running zoom or dismissal so two animations never drive the pager at once.
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		// Both this and the counter lookup cast context to Activity, so this adapter only works
		// when built with an Activity.
		viewPager = (FTViewPager) ((Activity) context).findViewById(R.id.vp_lp);
		Log.e("------------", "viewpager" + viewPager);
		// Tags the pager with the row position that was passed to this adapter.
		viewPager.setTag(cirPosition);
		// A new pager adapter per zoom so its pages reflect the current picture list.
		viewPager.setAdapter(new SamplePagerAdapter(context));
		curPosition = position;
		viewPager.setCurrentItem(position);
		txt_imgNum = (TextView) ((Activity) context).findViewById(R.id.txt_imgNum);
		txt_imgNum.setText((position + 1) + "/" + data.size());

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

			// Keeps the counter and curPosition in step with swipes, so dismissal animates back
			// toward the page being viewed.
			public void onPageSelected(int page) {
				txt_imgNum.setText((page + 1) + "/" + data.size());
				curPosition = page;
			}

		});
		startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();

		thumbView.getGlobalVisibleRect(startBounds);
		Log.i(position + "", thumbView.toString());
		Log.i(position + "", "(" + startBounds.left + "," + startBounds.top + "," + startBounds.right + "," + startBounds.bottom + ")");
		((Activity) context).findViewById(android.R.id.content).getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);
		// Widens the start rectangle to the content's aspect ratio so scaling keeps proportions;
		// e.g. content 1080x1800, thumbnail 334x334: 0.6 is not above 1, so startScale = 334/1080
		// ≈ 0.309, startHeight ≈ 556.7, and top and bottom each move out by about 111 px,
		// truncated because Rect fields are ints.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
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
		viewPager.setVisibility(View.VISIBLE);
		txt_imgNum.setVisibility(View.VISIBLE);
		// A near-instant set that moves the pivot to the top-left, so scaling grows from the
		// animated x/y corner, and makes the pager fully opaque again after an earlier fade.
		final AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(1);
		animSet.play(ObjectAnimator.ofFloat(viewPager, "pivotX", 0.f)).with(ObjectAnimator.ofFloat(viewPager, "pivotY", 0.f))
				.with(ObjectAnimator.ofFloat(viewPager, "alpha", 1.f));
		animSet.start();
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator o6 = ObjectAnimator.ofFloat(grid, "alpha", 1.0f, 0.0f);
		ObjectAnimator o1 = ObjectAnimator.ofFloat(viewPager, "x", startBounds.left, finalBounds.left);
		ObjectAnimator o2 = ObjectAnimator.ofFloat(viewPager, "y", startBounds.top, finalBounds.top);
		ObjectAnimator o3 = ObjectAnimator.ofFloat(viewPager, "scaleX", startScale, 1f);
		ObjectAnimator o4 = ObjectAnimator.ofFloat(viewPager, "scaleY", startScale, 1f);
		set.play(o6).with(o1).with(o2).with(o3).with(o4);
		set.setDuration(mShortAnimationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				mCurrentAnimator = null;
			}

			public void onAnimationCancel(Animator animation) {
				mCurrentAnimator = null;
			}
		});
		set.start();
		// Stored so a later zoom or dismissal can cancel it; both listeners clear it when it
		// finishes.
		mCurrentAnimator = set;
		startScaleFinal = startScale;
		viewPager.setBackgroundColor(context.getResources().getColor(R.color.black));
		txt_imgNum.setBackgroundColor(context.getResources().getColor(R.color.black));
	}

	/**
	 * Points a recycled adapter at another row's pictures and position, then refreshes the grid.
	 */
	public void notifyDataSetChanged(List<String> imgList, int position) {
		this.data = imgList;
		this.cirPosition = position;
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		@ViewInject(id = R.id.img_local)
		ImageView imgView;
	}

	/**
	 * viewPager网络样板
	 */
	public class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;

		/** 关闭viewPager */
		public void closeViewPager() {
			viewPagerDismiss(curShowPV, curPosition);
		}

		public SamplePagerAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Pages through the whole list, not the limit, so the pager can show pictures beyond the
		 * capped thumbnails.
		 */
		public int getCount() {
			return data.size();
		}

		public View instantiateItem(ViewGroup container, final int position) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.adapter_preview, container, false);
			final PhotoView imgView = (PhotoView) layout.findViewById(R.id.pv);
			final PhotoView smallView = (PhotoView) layout.findViewById(R.id.img_small);
			final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
			container.addView(layout);
			progressBar.setVisibility(View.VISIBLE);

			// Long-press hands this page's URL to the message dialog; returning false leaves the
			// event unconsumed.
			imgView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SendMessageUtil.showDialog(context, data.get(position));
					return false;
				}
			});

			// The spinner is hidden whether the load succeeds or fails.
			ImageUtils.getInstance().displayPrimaryImage(imgView, data.get(position), -1, new ImageLoadingListener() {
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}

				public void onError() {
					progressBar.setVisibility(View.GONE);

				}
			});
			// Records the layout created most recently as the one dismissal animates.
			curShowPV = layout;
			imgView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				public void onViewTap(View view, float x, float y) {
					// Sets the index before dismissal so it measures the thumbnail for the page
					// that was tapped.
					curPosition = position;
					viewPagerDismiss(curShowPV, position);
				}
			});
			return layout;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/***
	 * viewpager背景移除动画
	 */
	private void viewPagerDismiss(RelativeLayout layout, int index) {
		// Hides the counter before the guard, so it is hidden even when no animation follows.
		txt_imgNum.setVisibility(View.GONE);

		if (curShowPV == null || curPosition < 0)
			return;
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		PhotoView photoView = (PhotoView) layout.findViewById(R.id.pv);
		// Resets any pinch zoom before the pager fades.
		photoView.clearZoom();
		// Returns false only when measuring the thumbnail throws; in that case the pager fades to
		// 0.1 alpha together with the grid fade-in.
		boolean scaleResult = getScaleFinalBounds(index);
		AnimatorSet as = new AnimatorSet();
		ObjectAnimator containAlphaAnimator = ObjectAnimator.ofFloat(grid, "alpha", 0.0f, 1.0f);
		// In this branch only the grid fade-in is added to the set.
		if (scaleResult) { // 只恢复GridView的透明度
			ObjectAnimator o1 = ObjectAnimator.ofFloat(viewPager, "x", startBounds.left);
			ObjectAnimator o2 = ObjectAnimator.ofFloat(viewPager, "y", startBounds.top);
			ObjectAnimator o3 = ObjectAnimator.ofFloat(viewPager, "scaleX", startScaleFinal);
			ObjectAnimator o4 = ObjectAnimator.ofFloat(viewPager, "scaleY", startScaleFinal);
			Log.e("-------------------", "true");
			as.play(containAlphaAnimator);
		} else { // 直接做alpha动画
			Log.e("-------------------", "false");
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewPager, "alpha", 0.1f);
			as.play(alphaAnimator).with(containAlphaAnimator);
		}
		// The pager fades from fully opaque to transparent, running alongside the grid animation.
		ObjectAnimator o5 = ObjectAnimator.ofFloat(viewPager, "alpha", 1.f, 0.0f);
		as.play(o5);
		as.setDuration(mShortAnimationDuration);
		as.setDuration(mShortAnimationDuration);
		as.setInterpolator(new DecelerateInterpolator());
		// Ending or cancelling both hide the pager and counter and release the animator slot.
		as.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				viewPager.clearAnimation();
				viewPager.setVisibility(View.GONE);
				txt_imgNum.setVisibility(View.GONE);
				mCurrentAnimator = null;
			}

			public void onAnimationCancel(Animator animation) {
				viewPager.clearAnimation();
				viewPager.setVisibility(View.GONE);
				txt_imgNum.setVisibility(View.GONE);
				mCurrentAnimator = null;
			}
		});
		as.start();
		this.mCurrentAnimator = as;
	}

	/***
	 * 获取图片位置
	 * 
	 * @param index
	 *            图片下标
	 * @return 是否成功获取
	 */
	public boolean getScaleFinalBounds(int index) {
		// Grid children are only the visible cells, so the adapter index is offset by the first
		// visible position; e.g. index 4 with first visible 2 gives child 2. A cell scrolled out
		// of view gives null, and the start rectangle then stays empty.
		View v = grid == null ? null : grid.getChildAt(index - grid.getFirstVisiblePosition());
		startBounds = new Rect();

		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();
		try {
			if (v == null) {
				Log.i("info", "null");
			} else {
				v.getGlobalVisibleRect(startBounds);
			}
			Log.i(index + ">>", "(" + startBounds.left + "," + startBounds.top + "," + startBounds.right + "," + startBounds.bottom + ")");
		} catch (Exception e) {
			Log.i("info", "出异常:" + e.getMessage());
			return false;
		}
		((Activity) context).findViewById(android.R.id.content).getGlobalVisibleRect(finalBounds, globalOffset);
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);
		// Same aspect-ratio fitting as in zoomImageFromThumb, applied to the thumbnail's current
		// bounds.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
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
		// Saves the scale used as the dismissal target.
		startScaleFinal = startScale;
		return true;
	}
}
