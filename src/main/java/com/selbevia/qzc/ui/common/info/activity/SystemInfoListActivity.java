/*
 * Shows the signed-in user's system push messages in a paged pull-to-refresh list and routes each
 * tap to a page chosen by the message's event, URL and lock flag. getData fills the shared
 * pushMsgList, which CategoryInfoAdapter displays; lastId holds the paging cursor for the next
 * pull-up load. Opening a message calls pushMsgOperate when its read value is "2", which sets it
 * to "1" on success, and swiping a row deletes it through delPush. The event bus is registered in
 * onCreate and unregistered in onDestroy. realPos carries the last tapped row to the bus handler
 * and to the identity-switch callback.
 */
package com.selbevia.qzc.ui.common.info.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.PushInfo;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.KInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.info.adapter.CategoryInfoAdapter;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenu;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenuCreator;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenuItem;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

	@ViewInject(id = R.id.infoListView)
	private PullToRefreshListView infoListView;

	/**
	 * Paging cursor holding the id of the last loaded message; it is sent only on pull-up loads,
	 * so a refresh always starts from the newest page.
	 */
	private String lastId = "-1";
	/**
	 * Page size sent to the server; a page shorter than this marks the end of the data in getData
	 * and triggers a top-up in delPush.
	 */
	private int pageSize = 12;
	private boolean isLoadMore = false;
	private int type = 1;
	private boolean isRead = true;
	private List<PushMessage> pushMsgList;
	private RoleService roleService;
	private CategoryInfoAdapter infoAdapter = null;

	private FriendCircleService friendCircleService = new FriendCircleServiceImpl();
	/**
	 * Set by getData when the last page came back full, and read by delPush to decide whether to
	 * fetch more rows after a delete.
	 */
	private boolean isHashMoreData = false;

	/**
	 * Request code for the add-office person page, so that onActivityResult reloads the list when
	 * that page returns RESULT_OK.
	 */
	private static int REQUEST_ADDOFFICE = 1;
	private PushMessage curPMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before setListener and getData, because it creates roleService, the
		// list and the adapter that those calls use.
		super.onCreate(savedInstanceState);
		// Registered here so onEventMainThread receives messages posted on the bus; onDestroy
		// unregisters it.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_system_info_list);
		initBar();
		initData();
		setListener();
		getData();
	}


	private void setListener() {
		((SwipeMenuListView) infoListView.getRefreshableView()).setOnMenuItemClickListener(this);
		infoListView.setOnItemClickListener(this);
		infoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down clears the load-more flag, so getData drops lastId and replaces the
				// whole list with the first page.
				isLoadMore = false;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up sends lastId, and getData appends the returned page to the existing
				// rows.
				isLoadMore = true;
				getData();
			}
		});
	}


	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "信息");
		bar.setTitle("系统消息");
		setHeaderBar(bar.getBar());
	}

	private Account account = null;
	private void initData() {
		// Cached once here; govAuditEvent reads this copy, while the tap and switch paths fetch
		// the current account again.
		account = AccountManager.getInstance().getCurrentAccount();
		// BOTH enables pull-down refresh and pull-up loading on the same list.
		infoListView.setMode(PullToRefreshBase.Mode.BOTH);

		infoListView.getRefreshableView().setCacheColorHint(0);
		infoListView.getRefreshableView().setFastScrollEnabled(false);
		infoListView.getRefreshableView().setHeaderDividersEnabled(true);
		infoListView.getRefreshableView().setFooterDividersEnabled(true);
		infoListView.setTimeTag(getClass().getSimpleName());
		ILoadingLayout endLabels = infoListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(
				R.string.pull_to_refresh_pullup_label));

		SwipeMenuListView swipeMenuListView = (SwipeMenuListView) infoListView.getRefreshableView();
		swipeMenuListView.setSwipeDirection(1);
		swipeMenuListView.setNeedSwipe(true);
		// Every row gets one swipe action, a red delete item 90dp wide converted to pixels;
		// tapping it reaches onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						SystemInfoListActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(DisplayUtils.dip2px(SystemInfoListActivity.this, 90));
				// set a icon
				deleteItem.setIcon(R.mipmap.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		swipeMenuListView.setMenuCreator(creator);

		pushMsgList = new ArrayList<PushMessage>();
		roleService = new RoleServiceImpl();
		// The adapter is bound to the same list object that getData and delPush change in place,
		// so notifyDataSetChanged is enough to redraw.
		infoAdapter = new CategoryInfoAdapter(this, pushMsgList);
		infoListView.setAdapter(infoAdapter);

	}

	private int realPos = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list adds header views, so the header count is subtracted to index
		// pushMsgList. For example, with one header, position 3 maps to message 2.
		realPos = position - infoListView.getRefreshableView().getHeaderViewsCount();
		PushMessage pushMessage = pushMsgList.get(realPos);
		String event = pushMessage.getEvent();
		// A non-empty URL takes priority over the event value: the message is marked read as in
		// otherEvent, then opened in a web view unless its lock is "true".
		if (pushMessage.getUrl() != null && !pushMessage.getUrl().equals("")) {
			otherEvent(pushMessage, realPos, event);
			if (pushMessage.getMsgLock() == null || !pushMessage.getMsgLock().equals("true")) {
				Intent in = new Intent(SystemInfoListActivity.this,
						ShowWebActivity.class);
				in.putExtra("title", "");
				in.putExtra("backText", "系统消息");
				String url = pushMessage.getUrl();
				Account account = AccountManager.getInstance().getCurrentAccount();
				// The id, uid and token are appended with '&' if the URL already has a query and
				// with '?' otherwise. For example, "…/page" becomes "…/page?id=…&uid=…&token=…".
				if (url.contains("?")) {
					url += "&id=" + pushMessage.getId() + "&uid=" + account.getUid() + "&token=" + account.getToken();
				} else {
					url += "?id=" + pushMessage.getId() + "&uid=" + account.getUid() + "&token=" + account.getToken();
				}
				in.putExtra("url", url);
				startActivityRightTranslation(in);
			}
		} else if (event != null && event.equals("addFriend")) {
			addFriendEvent(pushMessage, realPos, event);
		} else if (event != null && event.equals("addOffice")) {
			addOfficeEvent(pushMessage, realPos, event);
		}
		else if (event != null && event.equals("officeResult")) {
			officeResultEvent(pushMessage, realPos, event);
		} else if (event != null && event.equals("outOffice")) {
			outOfficeEvent(pushMessage, realPos, event);
		}
		else if (event != null && event.equals("officeDel")) {
			officeDelEvent(pushMessage, realPos, event);
		} else if (event != null && event.equals("adminAudit")) {
			adminAuditEvent(pushMessage, realPos, event);
		} else if (event != null && event.equals("govAudit")) {
			govAuditEvent(pushMessage, realPos, event);
		}
		else if (event != null && event.equals("changeRoleStatus")) {
			changeRoleStatusEvent(pushMessage, realPos, event);
		}
		else {
			otherEvent(pushMessage, realPos, event);
		}
	}

	/**
	 * Bus handler for a single-message update: it marks the row at realPos, the one last tapped,
	 * as read ("1") and redraws the list.
	 */
	public void onEventMainThread(Message message) {
		if (message.what == Envs.SINGLEINFOUPDATE) {
			pushMsgList.get(realPos).setIsRead("1");
			infoAdapter.notifyDataSetChanged();
		}
	}

	private void otherEvent(PushMessage pushMessage, final int realPos, String event) {
		if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
			pushMsgOperate(pushMessage.getId(), realPos);
		}
	}

	private void changeRoleStatusEvent(PushMessage pushMessage, final int realPos, String event) {
		if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
			pushMsgOperate(pushMessage.getId(), realPos);
		}
	}

	/**
	 * Unlike the other handlers, this one does not mark the message read up front; that happens in
	 * getAccountInfo only after the switch request succeeds.
	 */
	private void officeResultEvent(PushMessage pushMessage, final int realPos, String event) {
		if (pushMessage.getMsgLock() == null || !pushMessage.getMsgLock().equals("true")) {
			switchUser(pushMessage);
		}
	}

	/**
	 * Asks the user to confirm the switch; only the second button goes on to fetch the account,
	 * and cancel just closes the dialog.
	 */
	private void switchUser(final PushMessage pushMessage) {
		final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
		mDialog.withMessage("是否切换到新身份？")
				.withButton1Text("取消").withButton2Text("立即切换").setButton1Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();

					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						Account account = AccountManager.getInstance().getCurrentAccount();
						getAccountInfo("" + account.getUid(), pushMessage);
					}
				})
				.show();
	}
	/**
	 * Fetches the current user's office and person role info. On code 200 it marks the message at
	 * the field realPos as read. If the info holds an office, it saves that info as the account,
	 * with any "company" entry removed, and restarts MainActivity with the switch flag. All other
	 * activities are then closed. Without an office it shows a toast instead.
	 */
	private void getAccountInfo(String uid, final PushMessage pushMessage) {
		RoleService roleService = new RoleServiceImpl();
		RequestParams params = new RequestParams();
		params.put("type", "office|person");
		params.put("toUid", uid);
		params.put("isFriend", true);
		params.put("friendRelation", 3);
		roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
							pushMsgOperate(pushMessage.getId(), realPos);
						}
						if (response.getJSONObject("info").has("office")) {
							AccountManager accManager = AccountManager.getInstance();
							String accountInfo;
							if (response.getJSONObject("info").has("company")) {
								JSONObject jsonobject = response.getJSONObject("info");
								jsonobject.remove("company");
								accountInfo = jsonobject.toString();
							} else {
								accountInfo = response.getString("info");
							}
							accManager.saveAccount(accountInfo);
							Intent intent = new Intent(SystemInfoListActivity.this, MainActivity.class);
							intent.putExtra("switchAccout", true);
							startActivity(intent);
							// Runs after startActivity, so MainActivity is kept while the other
							// activities, this one included, are closed.
							ActivityTaskManager.getInstance().closeOtherAllActivity(MainActivity.class);
						} else {
							ToastUtils.show("您的客服身份已经丧失!", 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void officeDelEvent(PushMessage pushMessage, final int realPos, String event) {
		if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
			pushMsgOperate(pushMessage.getId(), realPos);
		}
		if (pushMessage.getMsgLock() == null || !pushMessage.getMsgLock().equals("true")) {
			Intent intent = new Intent(this, CInfoActivity.class);
			intent.putExtra("uid", pushMessage.getLinkId());
			intent.putExtra("isFromNotifi", true);
			intent.putExtra("intercept_msgId", pushMessage.getId());
			startActivity(intent);
		}
	}

	private void outOfficeEvent(PushMessage pushMessage, final int realPos, String event) {
		if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
			pushMsgOperate(pushMessage.getId(), realPos);
		}

		if (pushMessage.getMsgLock() == null || !pushMessage.getMsgLock().equals("true")) {
			Intent intent = new Intent(this, PInfoActivity.class);
			intent.putExtra("uid", pushMessage.getLinkId());
			intent.putExtra("isFromNotifi", true);
			intent.putExtra("intercept_msgId", pushMessage.getId());
			startActivity(intent);
		}
	}

	/**
	 * Marks the message read, then opens the home page with type "G" only when the cached
	 * account's type is 3. The lock flag is not checked here.
	 */
	private void govAuditEvent(PushMessage pushMessage, final int realPos, String event) {
		if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
			pushMsgOperate(pushMessage.getId(), realPos);
		}
		if (account.getType() == 3) {
			Intent in = new Intent(SystemInfoListActivity.this, HomeActivity1.class);
			in.putExtra("toUid", "" + pushMessage.getUid());
			in.putExtra("type", "G");
			startActivityRightTranslation(in);
		}
	}

	private void adminAuditEvent(PushMessage pushMessage, final int realPos, String event) {
		if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
			pushMsgOperate(pushMessage.getId(), realPos);
		}
		if (pushMessage.getMsgLock() == null || !pushMessage.getMsgLock().equals("true")) {
			Intent intent = new Intent(this, TehuiDetailsActivity.class);
			intent.putExtra("circleId", pushMessage.getLinkId());
			startActivity(intent);
		}
	}

	/**
	 * Resolves the sender (fromUid) through getPerInfoWithRole before doing anything else. The
	 * message is marked read only when the resolved type is "K"; for other types the opened page
	 * receives the message id instead.
	 */
	private void addOfficeEvent(final PushMessage pushMessage, final int realPos, final String event) {
		if (pushMessage.getMsgLock() == null || !pushMessage.getMsgLock().equals("true")) {
			getPerInfoWithRole(pushMessage.getFromUid(), null, new InfoCallBack() {
				@Override
				public void getInfo(String uid, String type) {
					if (type != null && type.equals("K") && pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
						pushMsgOperate(pushMessage.getId(), realPos);
					}
					jumpPageWithType(uid, type, event, pushMessage);
				}
			});
		}
	}

	/**
	 * Marks the message read first, then resolves the linked user through getPerInfo and opens the
	 * matching profile page unless the message is locked.
	 */
	private void addFriendEvent(final PushMessage pushMessage, int position,final String event) {
		if (pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2")) {
			pushMsgOperate(pushMessage.getId(), position);
		}
		if (pushMessage.getMsgLock() == null || !pushMessage.getMsgLock().equals("true")) {
			getPerInfo(pushMessage.getLinkId(), null, new InfoCallBack() {
				@Override
				public void getInfo(String uid, String type) {
					jumpPageWithType(uid, type, event, pushMessage);
				}
			});
		}
	}

	/**
	 * Async result of a user-type lookup: the uid that was looked up and a one-letter type code of
	 * "P", "C", "G" or "K".
	 */
	public interface InfoCallBack{
		public void getInfo(String uid, String type);
	}

	/**
	 * Opens the profile page for type P, C or K and passes along the event and message id. Type
	 * "G", null or any other type opens nothing. Only a P page reached from "addOffice" is started
	 * for a result, which lets the list reload afterwards.
	 */
	private void jumpPageWithType(String uid, String type, String event, PushMessage pushMessage) {
		String msgId =  pushMessage.getId();
		if (type != null && type.equals("P")) {
			Intent intent = new Intent(this, PInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("event", event);
			intent.putExtra("intercept_msgId", msgId);
			intent.putExtra("isFromNotifi", true);
			if (event.equals("addOffice")) {
				intent.putExtra("linkId", pushMessage.getLinkId());
				startActivityForResult(intent, REQUEST_ADDOFFICE);
			} else {
				startActivity(intent);
			}
		} else if (type != null && type.equals("C")) {
			Intent intent = new Intent(this, CInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("event", event);
			intent.putExtra("isFromNotifi", true);
			intent.putExtra("intercept_msgId", msgId);
			startActivity(intent);
		} else if (type != null && type.equals("K")) {
			Intent intent = new Intent(this, KInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("event", event);
			intent.putExtra("isFromNotifi", true);
			intent.putExtra("intercept_msgId", msgId);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful add-office page result reloads the first page, so the changed message state
		// is shown.
		if (requestCode == REQUEST_ADDOFFICE && resultCode == RESULT_OK) {
			isLoadMore = false;
			getData();
		}
	}

	/**
	 * Tells the server that msgId has been handled; on code 200 the row at the given index is set
	 * to read ("1") and the list is redrawn. The index is the one captured when the request was
	 * sent.
	 */
	private void pushMsgOperate(String msgId, final int position) {
		HttpUtil.setNextNoShowLoading(false);
		RequestParams params = new RequestParams();
		params.put("msgId", msgId);
		roleService.pushMsgOperate(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						pushMsgList.get(position).setIsRead("1");
						infoAdapter.notifyDataSetChanged();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Maps the first group entry's numeric type to a letter code: 1→P, 2→C, 3→G, 4→K, and anything
	 * else keeps P. The callback runs only when at least one non-null entry came back; an empty
	 * result or a failure leads to no navigation.
	 */
	private void getPerInfo(String toUid, String accId,  final InfoCallBack callBack) {
		roleService.getUserGroupInfo(toUid, accId, null, new ServiceCallBack<List<UserGroupInfo>>() {
			@Override
			public void onSuccess(List<UserGroupInfo> obj) {
				String type = "P";
				if (obj != null && obj.size() > 0 && obj.get(0) != null) {
					int typeTemp = obj.get(0).getType();
					if (typeTemp == 1) {
						type = "P";
					} else if (typeTemp == 2) {
						type = "C";
					} else if (typeTemp == 3) {
						type = "G";
					} else if (typeTemp == 4) {
						type = "K";
					}
					if (callBack != null) {
						callBack.getInfo(toUid, type);
					}
				}
			}

			@Override
			public void onFailure(String message) {

			}
		});
	}

	/**
	 * Derives the type from which keys exist under "info". The later checks override the earlier
	 * ones, so office beats gov, and gov beats person or company. For example, info with person
	 * and office yields "K", and info with neither yields "P".
	 */
	private void getPerInfoWithRole(String toUid, String accId, final InfoCallBack callBack) {
		RoleService roleService = new RoleServiceImpl();
		RequestParams params = new RequestParams();
		params.put("toUid", toUid);
		params.put("isFriend", true);
		params.put("friendRelation", 3);
		roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						String type = "P";
						if (response.getJSONObject("info").has("person")) {
							type = "P";
						} else if (response.getJSONObject("info").has("company")) {
							type = "C";
						}
						if (response.getJSONObject("info").has("gov")) {
							type = "G";
						}
						if (response.getJSONObject("info").has("office")) {
							type = "K";
						}
						if (callBack != null) {
							callBack.getInfo(toUid, type);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The message object is captured before the request, and removal is done by object rather than
	 * by index. Rows that shift while the request is pending therefore do not cause the wrong
	 * message to be removed.
	 */
	private void delPush(final int position) {
		RequestParams params = new RequestParams();
		final PushMessage delMessage = pushMsgList.get(position);
		params.put("msgId", delMessage.getId());
		roleService.delPush(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						pushMsgList.remove(delMessage);
						infoAdapter.notifyDataSetChanged();
						// After a delete drops a paged list below one page while more data exists,
						// the next page is loaded. For example, 12 rows minus 1 leaves 11, which
						// is fewer than 12, so a load-more runs from lastId.
						if (isHashMoreData && pushMsgList.size() < pageSize) {
							isLoadMore = true;
							getData();
						}
						// Posts the new first message as UPDATE_INFO, or UPDATE_INFO_CLEAR when
						// the list is now empty, so that bus subscribers can show the latest
						// remaining message.
						Message message = Message.obtain();
						if (pushMsgList.size() > 0) {
							message.what = Envs.UPDATE_INFO;
							message.obj = pushMsgList.get(0);
						} else {
							message.what = Envs.UPDATE_INFO_CLEAR;
						}
						BusProvider.getEventBusInstance().post(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取系统消息
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize);
		if (isLoadMore) {
			params.put("lastId", lastId);
		}
		roleService.getPushMessageRecord(params, new FastJsonCallBack<PushInfo>() {
			@Override
			public void onSuccess(PushInfo pushInfo) {
				// The pull indicator is stopped before the data is processed, so it also ends when
				// the result is empty.
				stopPulling(true);
				List<PushMessage> list = null;
				if (pushInfo != null) {
					list = pushInfo.getMsg();
				}
				if (list != null) {
					if (isLoadMore) {
						pushMsgList.addAll(list);
					} else {
						pushMsgList.clear();
						pushMsgList.addAll(list);
					}
					// A full page means more may follow. For example, 12 rows set hasMore and
					// allow pull-up; 5 rows mark no more data.
					if (list.size() >= pageSize) {
						infoListView.setNoMoreData(false);
						isHashMoreData = true;
					} else {
						infoListView.setNoMoreData(true);
						isHashMoreData = false;
					}
				} else {
					// 没有数据
					if (isLoadMore) {
						infoListView.setNoMoreData(true);
						isHashMoreData = false;
					}
					else {
						pushMsgList.clear();
						infoListView.setNoMoreData(true);
						isHashMoreData = false;
					}
				}
				if (infoAdapter != null) {
					infoAdapter.notifyDataSetChanged();
				}
				// The cursor advances to the id of the last row held, whether the rows came from a
				// refresh or from a load-more; an empty list leaves it unchanged.
				if (pushMsgList.size() > 0 ) {
					lastId = pushMsgList.get(pushMsgList.size() - 1).getId();
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
				stopPulling(false);
			}
		});
	}

	/**
	 * The success variant is used after a response and the plain completion after a failure, so
	 * the list can end the pull differently in each case.
	 */
	public void stopPulling(boolean isSuccess) {
		if (isSuccess) {
			infoListView.onRefreshSuccessComplete();
		} else {
			infoListView.onRefreshComplete();
		}
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// The swipe position is passed straight to delPush as the index into pushMsgList.
		delPush(position);
		return false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the destroyed activity stops receiving bus
		// messages.
		BusProvider.getEventBusInstance().unregister(this);
	}
}
