/*
 * Shows a paged list of album groups that belong to the uid passed in the intent, with pull-down
 * to reload and pull-up to load the next page. getData fetches one page and either replaces or
 * appends to albumList, which the adapter shares and renders. refreshData resets paging and is the
 * single path back to page one, used by pull-down, the event bus, returns from the create and
 * modify screens, and a finished delete. When the viewer owns the list, a header with a create
 * button is added, and the adapter is told it may offer rename and delete.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.AlbumGroup;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.company.me.adapter.AlbumGroupAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONObject;

public class CAlbumGroupActivity extends BaseActivity implements AlbumGroupAdapter.OnModifyGroupNameListener,
		AlbumGroupAdapter.OnDeleteGroupListener {
	@ViewInject(id = R.id.album_grop)
	private PullToRefreshListView album_grop;
	@ViewInject(id = R.id.txt_create_album_group, click = "creatAlbumGroup")
	private TextView txt_create_album_group;

	/**
	 * Backing list handed to the adapter in initData; it is cleared and refilled in place, never
	 * reassigned, so notifyDataSetChanged sees every change.
	 */
	private List<AlbumGroup> albumList;

	/**
	 * Next page to request, 1-based; it only advances after a successful fetch, so a failed
	 * pull-up retries the same page.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private AlbumGroupAdapter albumGroupAdapter = null;
	private AlbumService albumService = null;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads only for codes 1, 2 and
	 * 4.
	 */
	public static int REQUESTCREATEALBUMGROUP = 1;
	public static int REQUESTCREATEALBUM = 2;
	public static int REQUESTTOGRID = 3;
	public static int REQUESTMODIFYALBUMGROUP = 4;

	/**
	 * Chooses append or replace in getData; set by pull-up and cleared only by refreshData, so it
	 * stays true across several pull-ups.
	 */
	private boolean isLoadMore = false;
	/**
	 * Owner of the albums being listed; -1 when the intent carries no "uid".
	 */
	private int toUid = -1;
	private int myUid = -1;
	private boolean isMySelf = true;
	/**
	 * Passed to the adapter and used by initBar to pick the title; "G" gets one title and any
	 * other value gets the other.
	 */
	private String type = "C";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any data loads so onEventMainThread can catch album changes;
		// unregistered in onDestroy.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_calbum_group);
		getBundleData();
		initBar();
		initData();
		setListener();
		getData();
	}

	private void getBundleData() {
		toUid = this.getIntent().getIntExtra("uid", -1);
		type = this.getIntent().getStringExtra("type");
		if (type == null) {
			type = "C";
		}
	}

	private void initData() {
		Account accout = AccountManager.getInstance().getCurrentAccount();
		if (accout != null) {
			myUid = accout.getUid();
		}
		// If no account is signed in and no uid extra was sent, both ids stay -1 and the list is
		// treated as the viewer's own.
		if (myUid == toUid) {
			View headView = getLayoutInflater().inflate(R.layout.activity_calbum_group_header, null);
			// Injects the header's views, including txt_create_album_group and its creatAlbumGroup
			// click, which are not part of the main layout.
			FinalActivity.initInjectedView(this, headView);
			album_grop.addHeaderView(headView);
			isMySelf = true;
		} else {
			isMySelf = false;
		}

		album_grop.setMode(PullToRefreshBase.Mode.BOTH);
		album_grop.getRefreshableView().setCacheColorHint(0);
		album_grop.getRefreshableView().setFastScrollEnabled(false);
		album_grop.setTimeTag(this.getClass().getSimpleName());
		// Only the bottom (pull-up) loading layout gets the custom label.
		ILoadingLayout endLabels = album_grop.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));
		albumService = new AlbumServiceImpl();
		albumList = new ArrayList<>();
		// The activity passes itself as both the rename and delete listener; isMySelf and type are
		// fixed here and do not change later.
		albumGroupAdapter = new AlbumGroupAdapter(this, albumList, this, this, isMySelf, type);
		album_grop.setAdapter(albumGroupAdapter);
	}

	/**
	 * Event-bus callback on the main thread; any delete, update or modify message reloads from
	 * page one.
	 */
	public void onEventMainThread(Message msg) {
		if (msg.what == Envs.DELETEALBUM_SUCCESS || msg.what == Envs.ALBUM_UPDATE || msg.what == Envs.ALBUM_MODIFY_SUCCESS) {
			refreshData();
		}
	}

	private void setListener() {
		album_grop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks the next response to be appended; pageNum is already one past the last
				// page loaded.
				isLoadMore = true;
				getData();
			}

		});
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		if (type != null && type.equals("G")) {
			bar.setTitle("机关相册");
		} else {
			bar.setTitle("企业相册");
		}
		setHeaderBar(bar.getBar());
	}

	public void creatAlbumGroup(View view) {
		Intent intent = new Intent(this, CAlbumGroupCreateActivity.class);
		startActivityForResult(intent, REQUESTCREATEALBUMGROUP);
	}

	/**
	 * Order matters: flags must be reset before getData reads them, or a reload would append to
	 * stale rows.
	 */
	private void refreshData() {
		isLoadMore = false;
		pageNum = 1;
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("toUid", toUid);
		params.put("getAlbum", Boolean.valueOf(true));
		// Asks for up to 5 albums inside each group along with the groups themselves.
		params.put("albumNum", 5);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		albumService.getAlbumGroupList(params, new FastJsonCallBack<AlbumGroup>() {

			@Override
			public void onSuccess(List<AlbumGroup> datas) {
				stopPulling(true);
				if (datas != null) {
					// On a reload the list is cleared first so rows from earlier pages don't
					// remain.
					if (isLoadMore) {
						albumList.addAll(datas);
					} else {
						albumList.clear();
						albumList.addAll(datas);
					}
					pageNum++;
					// A full page means more may follow: with pageSize 10, 10 rows keep pull-up
					// on, 7 rows turn it off.
					if (datas.size() >= pageSize) {
						album_grop.setNoMoreData(false);
					} else {
						album_grop.setNoMoreData(true);
					}
				} else {
					// A null page during load-more only ends paging, while on a reload it also
					// empties the list.
					if (isLoadMore) {
						album_grop.setNoMoreData(true);
					} else {
						albumList.clear();
						album_grop.setNoMoreData(true);
					}

				}
				albumGroupAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure() {
				super.onFailure();
				// Pageing state is left untouched on failure, so the next pull repeats the same
				// request.
				stopPulling(false);
			}
		});
	}

	/**
	 * Ends the pull animation; success and failure call different completion methods on the list.
	 */
	public void stopPulling(boolean isSuccess) {
		if (isSuccess) {
			album_grop.onRefreshSuccessComplete();
		} else {
			album_grop.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens leave the list as it is.
		if (requestCode == REQUESTCREATEALBUMGROUP || requestCode == REQUESTCREATEALBUM
				|| requestCode == REQUESTMODIFYALBUMGROUP) {
			if (resultCode == RESULT_OK) {
				refreshData();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the destroyed activity no longer gets
		// events.
		BusProvider.getEventBusInstance().unregister(this);
	}

	@Override
	public void onModifyName(int position) {
		// 点击修改
		AlbumGroup ab = albumList.get(position);
		// The group's id is sent as "classId", the same key deleteGroup uses.
		Intent intent = new Intent(this, CAlbumGroupModifyActivity.class);
		intent.putExtra("name", ab.getName());
		intent.putExtra("classId", ab.getId());
		startActivityForResult(intent, REQUESTMODIFYALBUMGROUP);
	}

	@Override
	public void onDeleteGroup(final int position) {
		// 点击删除
		final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
		// Button 1 only closes the dialog; button 2 closes it and then deletes the row at the
		// position captured when the dialog was opened.
		mDialog.withMessage("确认删除？").withButton1Text(getString(R.string.cancle))
				.withButton2Text(getString(R.string.confirm)).setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						deleteGroup(position);
					}
				}).show();
	}

	private void deleteGroup(int pos) {
		// The row is read again from albumList when the user confirms, not when the dialog opened.
		AlbumGroup ab = albumList.get(pos);
		RequestParams params = new RequestParams();
		params.put("classId", ab.getId());
		albumService.delAlbumClass(params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only a 200 status counts as deleted and triggers a full reload; other statuses
				// only show the failure toast.
				if (statusCode == 200) {
					ToastUtils.show("删除成功", 0);
					refreshData();
				} else {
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
}
