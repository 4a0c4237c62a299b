/*
 * Shows a full-screen, swipeable preview of the photos from a list of albums passed in by intent.
 * Every album's photos are flattened into one static list, and a ViewPager pages through it plus
 * one extra last page that either asks for the next batch or closes the screen. The header shows
 * the album name and the photo's position in it, and an action sheet offers edit, delete, send and
 * save. The state is kept in static fields so the static setAlbumList, setMoreData and
 * setIsLoadingNext can swap data or signal loading from outside. Events travel as EventBus
 * Messages, and onDestroy marks the screen closed and clears the static state.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.image.ImageLoaderConfig;
import com.selbevia.qzc.image.ImageLoadingListener;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.SelectContactsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;
import com.selbevia.qzc.widget.othersview.FTViewPager;

import galleryfinal.widget.zoonview.PhotoView;
import galleryfinal.widget.zoonview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CAlbumGroupPreViewActivity extends BaseActivity implements PopupWindow.OnDismissListener {
	/**
	 * Static so that the static data setters can reattach the adapter without an instance.
	 */
	@ViewInject(id = R.id.viewpager)
	private static FTViewPager viewPager;
	private HeaderBar bar;
	private static ArrayList<Album> albumList = null;
	private static ArrayList<Photo> photoList = null;
	/**
	 * Index of the shown page in the flattened photoList, and the target of every action. initData
	 * adds album sizes onto it, so it must be 0 beforehand, which reset() ensures.
	 */
	private static int moveP = 0;
	private SpannableStringBuilder ssb;
	private static PhotoPreViewAdapter preViewAdapter = null;
	@ViewInject(id = R.id.txt_pro)
	private TextView txt_pro;
	/**
	 * Chooses whether the trailing page requests more data or finishes the screen.
	 */
	public static boolean hasMore = true;
	public static boolean isLoadingNext = false;
	/**
	 * Set in onDestroy; static callbacks that arrive later only clear the static state instead of
	 * touching the views.
	 */
	private static boolean isActivityClose = false;
	private ImageLoaderConfig config;
	private final int REQUEST_MODIFY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so the LOADING_* and ALBUM_CLOSE messages reach onEventMainThread.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_calbum_group_pre_view);
		// The order matters: initBar needs groupP from the extras, initMoreList needs isMySelf and
		// the account set by initBar, and initData needs the image config.
		getBundleData();
		initImageLoaderConfig();
		initBar();
		initMoreList();
		initData();
		setListener();
	}

	private void initImageLoaderConfig() {
		ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
		config = builder.setBitmapConfig(Bitmap.Config.ARGB_8888).setCachePolicy(ImageLoaderConfig.CachePolicy.RESULT).build();
	}

	private void getBundleData() {
		if (getIntent().getSerializableExtra("albumList") != null) {
			albumList = (ArrayList<Album>) getIntent().getSerializableExtra("albumList");
			// Index of the album to open first, -1 when the extra is absent.
			groupP = getIntent().getIntExtra("curP", -1);
		}
		isMySelf = getIntent().getBooleanExtra("isMySelf", true);
		hasMore = getIntent().getBooleanExtra("hasMore", true);
		type = getIntent().getStringExtra("type");
	}

	private void initBar() {
		account = AccountManager.getInstance().getCurrentAccount();
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		// The title is built only when groupP indexes an album. A name longer than 8 chars is cut,
		// so "Summer Holiday" gives "Summer H..." (11 chars) and the title "Summer H... 1/5":
		// white on 0..11, blue on the single character 12, white from 13. The name is 18sp and the
		// counter 15sp.
		if (albumList != null && albumList.size() > groupP) {
			Album album = albumList.get(groupP);
			String name = album.getName();
			if (name != null && name.length() > 8) {
				name = name.substring(0, 8) + "...";
			}
			String sourceStr = name + " " + "1/" + album.getNum();
			ssb = new SpannableStringBuilder(sourceStr);
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_normal)), name.length() + 1, name.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), name.length() + 2, sourceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics())), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics())), name.length() + 1, sourceStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The plain string is set first, then the TextView gets the spannable so the colours
			// and sizes show.
			bar.setTitle(ssb.toString());
			if (bar.getTitle() != null) {
				bar.getTitle().setText(ssb);
			}
		}
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// One right button with a "more" icon, tagged "more".
		list.add(new Object[] { getResources().getDrawable(R.mipmap.more), "more" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	private void initMoreList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		// Each entry pairs a label with the name of a public method here. Edit and delete appear
		// only for the owner, send-to-friend is hidden for account type 3, and save always
		// appears.
		if (isMySelf) {
			list.add(new String[] { "编辑", "edit" });
			list.add(new String[] { "删除", "delete" });
		}
		if (account != null && account.getType() != 3) {
			list.add(new String[] { "发送给朋友", "sendFriend" });
		}
		list.add(new String[] { "保存到手机", "saveToLocal" });

		showPopSheet = ActionSheet.createListActionSheet(this, list);
		// Dismissing the sheet removes the backdrop shown by showPop.
		showPopSheet.setOnDismissListener(this);
	}

	private void setListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				moveP = pos;
				refreshUI(moveP);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void refreshUI(int position) {
		// The only position at or past the list size is the trailing page, which has no title
		// data, so the header and intro are hidden there.
		if (position < photoList.size()) {
			updateUI(position);
		} else {
			hidePartUI();
		}
	}

	/**
	 * Asks for confirmation first. When the photo's album holds just one photo, the warning says
	 * the whole album goes, and that flag is passed to deletePhoto.
	 */
	public void delete() {
		final Photo delPhoto = photoList.get(moveP);
		String hintStr = "您真的要删除吗？";
		boolean isLastOne = false;
		if (delPhoto.getAlbumNum() == 1) {
			isLastOne = true;
			hintStr = "删除最后一张图片,将会删除整个相册,您确定吗？";
		}
		final NiftyDialogBuilder dialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
		final boolean finalIsLastOne = isLastOne;
		dialog.withMessage(hintStr).withButton1Text(getString(R.string.cancle)).withButton2Text(getString(R.string.confirm)).setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}).setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deletePhoto(finalIsLastOne);
			}
		}).show();
	}

	private AlbumService albumService = new AlbumServiceImpl();

	@SuppressWarnings("deprecation")
	private void deletePhoto(final boolean isLastOne) {
		// moveP is read again at confirm time.
		final Photo delPhoto = photoList.get(moveP);
		RequestParams params = new RequestParams();
		params.put("albumId", delPhoto.getAlbumId());
		params.put("photoId", delPhoto.getId());
		albumService.delPhoto(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						ToastUtils.show("删除成功", 0);
						delPhoto.setRemoveListener();
						// The index is looked up again in case the list changed during the
						// request.
						int delIndex = photoList.indexOf(delPhoto);
						if (delIndex >= 0) {
							moveP = delIndex;
							photoList.remove(moveP);
						}

						// Worked case: deleting index 3 of 5 leaves 4 photos, so refreshUI(3)
						// labels the photo that moved into slot 3, then moveP becomes 2 and the
						// pager moves there. Deleting the last photo makes refreshUI hit the
						// trailing page.
						refreshUI(moveP);
						if (moveP > 0) {
							moveP--;
						}
						// getItemPosition returns POSITION_NONE, so every page is rebuilt from the
						// shorter list.
						preViewAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(moveP);

						// 36: photo deleted
						Message message = Message.obtain();
						message.what = Envs.ALBUM_UPDATE;
						message.obj = delPhoto;
						// arg1 tells receivers whether the whole album was removed (1) or a single
						// photo (0).
						if (isLastOne) {
							message.arg1 = 1;
						} else {
							message.arg1 = 0;
						}
						BusProvider.getEventBusInstance().post(message);

					} else {
						// The server's "info" text is preferred; a generic failure toast is shown
						// when it is empty.
						String errInfo = response.getString("info");
						if (errInfo != null && !errInfo.equals("")) {
							ToastUtils.show(errInfo, 0);
						} else {
							ToastUtils.show("删除失败", 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show("删除失败", 0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtils.show("删除失败", 0);
			}
		});
	}

	public void edit() {
		Intent intent = new Intent(this, CAlbumModifyActivity.class);
		// A RESULT_OK from the edit screen closes this one (see onActivityResult).
		intent.putExtra("photo", photoList.get(moveP));
		startActivityForResult(intent, REQUEST_MODIFY);

	}

	private static final int REQUEST_CONTACT = 2;

	public void sendFriend() {
		Intent intent = new Intent(this, SelectContactsActivity.class);
		// Only one contact can be picked; onActivityResult forwards the image to it.
		intent.putExtra("isOnlySingleSel", true);
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	public void saveToLocal() {
		// Saving is allowed only once the image has loaded, as recorded by the pager's load
		// callback. Null means it has not loaded yet or failed.
		Boolean loaded = loadPhotoMap.get(photoList.get(moveP).getPic());
		if (loaded == null || !loaded) {
			ToastUtils.show("图片加载中,请稍后再试...", 0);
		} else {
			ImageUtils.getInstance();
			ImageUtils.saveImage(photoList.get(moveP).getPic(), new ImageUtils.SaveImageListener() {
				@Override
				public void onSuccess(String path) {
					ToastUtils.show("保存成功!", 0);
				}

				@Override
				public void onError() {

				}
			});
		}
	}

	private void more(View v) {
		showPop(v);
	}

	private ActionSheet showPopSheet;

	public void showPop(View v) {
		// The backdrop stays up until the sheet's onDismiss closes it.
		UIManager.getInstance().showBackdrop(this, true);
		showPopSheet.show(v);
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}

	/**
	 * The counter uses the photo's index inside its own album, so the third photo of a 5-photo
	 * album shows "3/5". The spans follow the same layout as in initBar.
	 */
	private void updateUI(int position) {
		String name = photoList.get(position).getAlbumName();
		if (name != null && name.length() > 8) {
			name = name.substring(0, 8) + "...";
		}
		int total = photoList.get(position).getAlbumNum();
		int curP = photoList.get(position).getCurNum();
		String sourceStr = name + " " + (curP + 1) + "/" + total;
		ssb = new SpannableStringBuilder(sourceStr);
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_normal)), name.length() + 1, name.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), name.length() + 2, sourceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics())), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics())), name.length() + 1, sourceStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (bar.getTitle() != null) {
			bar.getTitle().setText(ssb);
		}
		// A null intro leaves the previous text in place.
		if (photoList.get(position).getIntro() != null)
			txt_pro.setText(photoList.get(position).getIntro());
	}

	/**
	 * Keyed by picture URL; only successful loads are stored.
	 */
	private Map<String, Boolean> loadPhotoMap = new HashMap<String, Boolean>();

	/**
	 * The flags are reset because the static fields may survive from an earlier screen.
	 */
	private void initData() {
		isActivityClose = false;
		isLoadingNext = false;
		photoList = new ArrayList<Photo>();
		inflater = LayoutInflater.from(this);
		if (albumList != null) {
			putDataToPhotoList(albumList);
		}
		// Sums the sizes of the albums before groupP. With groupP 2 and albums of 3 and 5 photos,
		// moveP becomes 8, the first photo of the third album.
		if (albumList != null) {
			for (int i = 0; i < groupP; i++) {
				Album album = albumList.get(i);
				moveP = moveP + album.getNum();
			}
		}
		preViewAdapter = new PhotoPreViewAdapter();
		viewPager.setAdapter(preViewAdapter);
		viewPager.setCurrentItem(moveP);
		// This assumes the flattened list has an entry at moveP.
		if (photoList.get(moveP).getIntro() != null)
			txt_pro.setText(photoList.get(moveP).getIntro());
	}

	private int groupP = 0;
	/**
	 * Appends each album's photos in order, stamping each with its album's name, size, intro and
	 * reference, its index j within the album and the album index i. Albums with a null photo list
	 * add nothing. For albums A(2) and B(3), the list gets 5 entries and B's second photo has
	 * curNum 1 and pos 1.
	 */
	private static void putDataToPhotoList(ArrayList<Album> albumList) {
		for (int i = 0; i < albumList.size(); i++) {
			Album album = albumList.get(i);
			List<Photo> photoListTemp = album.getSon();
			if (photoListTemp != null) {
				for (int j = 0; j < photoListTemp.size(); j++) {
					Photo photo = photoListTemp.get(j);
					photo.setAlbumName(album.getName());
					photo.setAlbumNum(album.getNum());
					photo.setCurNum(j);
					if (album.getIntro() != null)
						photo.setIntro(album.getIntro());
					photo.setAlbum(album);
					photo.setPos(i);
					photoList.add(photo);
				}
			}
		}
	}

	private LayoutInflater inflater = null;

	private class PhotoPreViewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// One extra page after the photos for next-page/close.
			return photoList.size() + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces the pager to recreate every page on notifyDataSetChanged, which deletions and
			// list swaps rely on.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			RelativeLayout layout;
			if (position == photoList.size()) {
				layout = (RelativeLayout) inflater.inflate(R.layout.adapter_preview_next, container, false);
				TextView txt_next = (TextView) layout.findViewById(R.id.txt_next);
				if (hasMore) {
					txt_next.setText(getResources().getText(R.string.next_page));
				} else {
					txt_next.setText(getResources().getText(R.string.next_last));
				}
				txt_next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With more data, IMAGE_LOAD_NEXT is posted for whoever listens on the
						// bus; otherwise the label reads as the last page and a tap closes the
						// screen.
						if (hasMore) {
							// 33: request the next page
							Message message = Message.obtain();
							message.what = Envs.IMAGE_LOAD_NEXT;
							BusProvider.getEventBusInstance().post(message);
						} else {
							finish();
						}

					}
				});
				container.addView(layout);
			} else {
				layout = (RelativeLayout) inflater.inflate(R.layout.adapter_preview, container, false);
				PhotoView imgView = (PhotoView) layout.findViewById(R.id.pv);
				imgView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						// The intro's visibility serves as the shown/hidden state for both the
						// header and the intro.
						if (txt_pro.getVisibility() == View.VISIBLE) {
							hidePartUI();
						} else {
							showPartUI();
						}

					}
				});
				final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
				container.addView(layout);
				progressBar.setVisibility(View.VISIBLE);
				final String pic = photoList.get(position).getPic();
				ImageUtils.getInstance().displayPrimaryImage(imgView, pic, config, new ImageLoadingListener() {

					@Override
					public void onSuccess() {
						// Lets saveToLocal know this URL is ready.
						loadPhotoMap.put(pic, true);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem always returns a RelativeLayout, so the cast holds.
			container.removeView((ViewGroup) object);
		}
	}

	/**
	 * Called from outside. Unless the screen has closed, it records the flag and posts
	 * LOADING_SHOW or LOADING_CLOSE, which the registered instance turns into showing or closing
	 * the loading view.
	 */
	public static void setIsLoadingNext(boolean _isLoadingNext) {
		if (isActivityClose) {
			reset();
		} else {
			isLoadingNext = _isLoadingNext;
			// 34: show loading, 35: close loading
			Message message = Message.obtain();
			if (_isLoadingNext) {
				message.what = Envs.LOADING_SHOW;
				BusProvider.getEventBusInstance().post(message);
			} else {
				message.what = Envs.LOADING_CLOSE;
				BusProvider.getEventBusInstance().post(message);
			}
		}
	}

	/**
	 * EventBus main-thread callback. Only LOADING_SHOW, LOADING_CLOSE and ALBUM_CLOSE are acted
	 * on; the ALBUM_UPDATE and IMAGE_LOAD_NEXT messages this class posts fall through.
	 */
	public void onEventMainThread(Message message) {
		if (isActivityClose) {
			reset();
		} else {
			if (message.what == Envs.LOADING_SHOW) {
				showLoading();
			} else if (message.what == Envs.LOADING_CLOSE) {
				closeLading();
			} else if (message.what == Envs.ALBUM_CLOSE) {
				finish();
			}
		}
	}

	@Deprecated
	public static void setMoreData(ArrayList<Album> moreList) {
		if (moreList != null) {
			albumList.addAll(moreList);
			putDataToPhotoList(moreList);
		}
		viewPager.setAdapter(preViewAdapter);
		viewPager.setCurrentItem(moveP);
		preViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces all data with the given albums and stays on moveP. An empty list when hasMore is
	 * false posts ALBUM_CLOSE, which finishes the screen through onEventMainThread.
	 */
	public static void setAlbumList(ArrayList<Album> moreList) {
		albumList.clear();
		photoList.clear();
		if (photoList != null) {
			if (moreList == null || moreList.size() <= 0) {
				if (!hasMore) {
					// 38: close the preview
					Message message = Message.obtain();
					message.what = Envs.ALBUM_CLOSE;
					BusProvider.getEventBusInstance().post(message);
				}
			} else {
				albumList.addAll(moreList);
				putDataToPhotoList(moreList);
			}
		}
		viewPager.setAdapter(preViewAdapter);
		viewPager.setCurrentItem(moveP);
		preViewAdapter.notifyDataSetChanged();
	}

	private void showPartUI() {
		bar.getBar().setVisibility(View.VISIBLE);
		txt_pro.setVisibility(View.VISIBLE);
	}

	private void hidePartUI() {
		bar.getBar().setVisibility(View.GONE);
		txt_pro.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops bus messages reaching a destroyed screen.
		BusProvider.getEventBusInstance().unregister(this);
		isActivityClose = true;
		// Clearing the statics makes the next launch start with moveP 0 and fresh lists.
		reset();
	}

	private static void reset() {
		albumList = null;
		photoList = null;
		preViewAdapter = null;
		viewPager = null;
		moveP = 0;
		hasMore = true;
		isLoadingNext = false;
	}

	private String type = "C";
	private boolean isMySelf = true;
	private Account account = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed edit hands RESULT_OK back to the caller and closes the preview.
		if (requestCode == REQUEST_MODIFY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK) {
			// Only the first selected contact is used; the current photo's URL is forwarded to
			// that contact's uid.
			List<Contact> contacts = (List<Contact>) data.getSerializableExtra("selContacts");
			if (contacts != null && contacts.size() > 0) {
				Contact contact = contacts.get(0);
				SendMessageUtil sendMessageUtil = new SendMessageUtil("" + contact.getUid());
				sendMessageUtil.forwardImage(photoList.get(moveP).getPic(), new SendMessageUtil.OnSendCallBack() {
					@Override
					public void onSuccess() {
						ToastUtils.show("发送成功!", 0);
					}

					@Override
					public void onFail() {
					}
				});
			}
		}
	}

}
