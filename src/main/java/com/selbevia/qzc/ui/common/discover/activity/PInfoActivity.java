/*
 * Shows another person's profile and lets the viewer add them as a friend or confirm them as a
 * customer-service member. onCreate reads the target uid and flags from the intent, shows a
 * loading panel and asks the role service for the profile. A successful reply fills pDetails, and
 * initView then sets each button's visibility from the friend state, the "addOffice" event,
 * whether the reply carried an office, and the current account's type. Confirming in "addOffice"
 * mode leads to getDept, which opens the first department for a result; onActivityResult then
 * closes this screen. Name changes arrive through the event bus between the registration in
 * onCreate and the removal in onDestroy.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.bean.KAccount;
import com.selbevia.qzc.bean.PDetails;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.service.huanxin.HuanXinServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.ui.company.discover.activity.CContactsActivity;
import com.selbevia.qzc.ui.company.me.activity.DeptManagerActivity;
import com.selbevia.qzc.ui.kefu.discover.activity.KContactsActivity;
import com.selbevia.qzc.ui.person.discover.activity.PContactsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.ZoomUtil;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PInfoActivity extends BaseActivity {

	/**
	 * Request code for the department screen opened by getDept. onActivityResult finishes this
	 * screen whatever result code comes back.
	 */
	public static final int REQUEST_GO_DRPT = 1;

	private String uid;

	private HeaderBar bar;
	private LinearLayout rightView;

	@ViewInject(id = R.id.detailsName)
	private TextView detailsName;

	@ViewInject(id = R.id.detailsQianNum)
	private TextView detailsQianNum;

	@ViewInject(id = R.id.detailsSigner)
	private TextView detailsSigner;

	@ViewInject(id = R.id.detailsRegion)
	private TextView detailsRegion;

	@ViewInject(id = R.id.detailsAvatar, click = "zoom")
	private ImageView detailsAvatar;

	@ViewInject(id = R.id.photo_one)
	private ImageView photo_one;

	@ViewInject(id = R.id.photo_two)
	private ImageView photo_two;

	@ViewInject(id = R.id.photo_three)
	private ImageView photo_three;

	@ViewInject(id = R.id.addToContactsBtn, click = "addToContacts")
	private Button addToContactsBtn;

	@ViewInject(id = R.id.sendMsgBtn, click = "sendMsgClick")
	private Button sendMsgBtn;

	@ViewInject(id = R.id.goHome, click = "goHomeClick")
	private RelativeLayout goHome;

	@ViewInject(id = R.id.goDetailsMore, click = "goDetailsMoreClick")
	private TextView goDetailsMore;

	protected PDetails pDetails;

	private HuanXinService huanxinService = new HuanXinServiceImpl();
	private ContactsServiceImpl contactsService = new ContactsServiceImpl();
	private RoleService roleService = new RoleServiceImpl();
	/**
	 * Replaced in get_Intent by the "event" extra, which may be null; the value "addOffice" turns
	 * the add button into a confirm button.
	 */
	private String event = "";
	/**
	 * Sent unchanged as the friendRelation parameter of every profile request.
	 */
	private String friendRelation = "3";
	
	/**
	 * Set from the intent; sent to confirmKefu only when non-null and non-empty.
	 */
	private String intercept_msgId="";
	/**
	 * True when the profile reply's info object has an "office" key; it stops initView from
	 * showing the confirm button again.
	 */
	private boolean isHasOffice=false;
	/**
	 * Becomes the "ids" parameter of getDept when non-empty.
	 */
	private String linkId="";// 请带人部门ID
	private boolean isFromNotifi = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must pair with the unregister in onDestroy so the bus stops delivering to a destroyed
		// screen.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_pinfo);
		setFinishAnim(TRANSLATION_LEFT);
		// initBar has to run first: showErrePanle and every later panel call read bar.
		initBar();
		get_Intent();
		showErrePanle(bar.getBar(), null, LOADING);
		getDetail();
	}

	/**
	 * 查看大图
	 * 
	 * @param v
	 */
	public void zoom(View v) {

		// Opens the zoom viewer only when a picture string is present; an empty or null one does
		// nothing.
		if (pDetails.getPic() != null && pDetails.getPic().length() > 0) {
			ZoomUtil.getInstance().zoomImageFromThumb(this, v,
					pDetails.getPic());
		}
	}

	public void onEventMainThread(Message message) {

		switch (message.what) {
		// Message code 3 carries a new display name. A null or empty name triggers a full refetch;
		// otherwise the label and the cached pDetails are both updated, so later intents that
		// carry pDetails get the new name.
		case 3:
			String nameStr = (String) message.obj;
			if (nameStr == null || nameStr.equals("")) {
				getDetail();
			} else {
				detailsName.setText(nameStr);
				pDetails.setNickName(nameStr);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open zoom viewer and only leaves the screen when none is showing.
		if (ZoomUtil.getInstance().isShowing()) {
			ZoomUtil.getInstance().closeViewPager();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void reLoad() {
		showErrePanle(bar.getBar(), null, LOADING);
		getDetail();
	}

	/**
	 * 获取详细资料
	 */
	private void getDetail() {
		HttpUtil.setNextNoShowLoading(false);
		RoleService roleService = new RoleServiceImpl();

		RequestParams params = new RequestParams();
		params.put("toUid", uid);
		// The profile request always claims isFriend true; the real friend state comes back inside
		// the parsed PDetails.
		params.put("isFriend", Boolean.valueOf(true));
		params.put("friendRelation", friendRelation);

		roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == 200) {
						// The person object sits under info.person. isHasOffice is set before
						// initView, which reads it.
						pDetails = JSON.parseObject(response.getJSONObject("info").getString("person"), PDetails.class);
						isHasOffice=response.getJSONObject("info").has("office");
						initView();
						closeErrePanle();
					} else {
						// A non-200 code shows the same no-network panel as a transport failure. A
						// JSONException is only printed, so the loading panel stays up.
						showErrePanle(bar.getBar(), null, NO_NETWORK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showErrePanle(bar.getBar(), null, NO_NETWORK);
			}
		});
	}

	/**
	 * 确认成为客服或添加好友
	 * 
	 * @param v
	 */
	public void addToContacts(View v) {
		if (AccountManager.getInstance().isServerLogin(this)) {

			// "addOffice" mode confirms the viewed uid as customer service instead of sending a
			// friend request.
			if (event != null && event.equals("addOffice")) {

				RequestParams params = new RequestParams();
				params.put("confirmUid", uid);
				if(intercept_msgId!=null && !intercept_msgId.equals("")){
					params.put("intercept_msgId", intercept_msgId);
				}

				roleService.confirmKefu(params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							int code = response.getInt("code");
							// Only code 200 moves on to getDept. Other codes, failures and JSON
							// errors give the user no feedback.
							if (code == 200) {
								getDept();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// Returns so the friend-request branch below never runs in confirm mode.
				return;
			} else {
				RequestParams params = new RequestParams();
				params.put("toUid", uid);
				params.put("panelType", "person");
				contactsService.addFriend(params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							int code = response.getInt("code");
							if (code == 200) {

								// info may be absent. isFriend "1" means newly added and "0" means
								// already friends; any other value shows no toast.
								if (!response.isNull("info")) {
									String isFriend = response.getJSONObject(
											"info").getString("isFriend");

									if (isFriend != null) {
										if (isFriend.equals("1")) {
											ToastUtils.show("添加成功", 0);
										} else if (isFriend.equals("0")) {
											ToastUtils.show("你们已经是好友了!",
													0);
										}
									}
								}

								// Whether or not a toast was shown, the person is marked as a
								// friend and the view is redrawn, which hides the add button and
								// shows the settings button.
								pDetails.setFriend(true);
								initView();
								// The chat-contact id is "qzc" plus the uid; a uid of 1024 gives
								// "qzc1024".
								huanxinService.addContact(
										"qzc"
												+ pDetails.getUid(),
										"",
										new HuanXinService.CallBack() {
											@Override
											public void callBack(
													boolean isSuccess,
													Bundle bundle) {
												// Looks for an open person, company or
												// customer-service contacts list in that order and
												// refreshes only the first one found. isSuccess is
												// not checked, so the refresh runs even when adding
												// the chat contact fails.
												Activity context = ActivityTaskManager
														.getInstance()
														.getActivity(
																PContactsActivity.class);
												if (context != null) {
													((PContactsActivity) context)
															.refreshPData();
													return;
												}

												context = ActivityTaskManager
														.getInstance()
														.getActivity(
																CContactsActivity.class);
												if (context != null) {
													((CContactsActivity) context)
															.refreshPData();
													return;
												}

												context = ActivityTaskManager
														.getInstance()
														.getActivity(
																KContactsActivity.class);
												if (context != null) {
													((KContactsActivity) context)
															.refreshPData();
													return;
												}

											}
										});

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
			}

		}
	}

	/**
	 * 获取用户的部门列表
	 */
	private void getDept() {
		CompanyService companyService = new CompanyServiceImpl();
		Account acc = AccountManager.getInstance().getCurrentAccount();
		RequestParams params = new RequestParams();
		// Departments are fetched for the logged-in account, not for the person being viewed.
		params.put("toUid", acc.getUid());
		if(linkId!=null && !linkId.equals("")){
			params.put("ids", linkId);// 可选的部门id
		}

		companyService.getDept(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int code = response.getInt("code");
					if (code == 200) {
						Message message = Message.obtain();
						// The SINGLEINFOUPDATE message is posted before the list is parsed, so it
						// goes out even when the list turns out to be empty.
						message.what = Envs.SINGLEINFOUPDATE;
						BusProvider.getEventBusInstance().post(message);

						List<Dept> depts = JSON.parseArray(response.getString("info"),Dept.class);
						if (depts != null && depts.size() > 0) {
							// Only the first department is opened; with an empty list nothing
							// opens and this screen stays open.
							Dept dept = depts.get(0);
							Intent in = new Intent(PInfoActivity.this,DeptManagerActivity.class);
							in.putExtra("dept", dept);
							startActivityForResultRightTranslation(in, REQUEST_GO_DRPT);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initView() {
		// A blank or whitespace-only nickname falls back to the real name; sendMsgClick repeats
		// this rule for the chat title.
		if (pDetails.getNickName() == null
				|| pDetails.getNickName().trim().length() == 0) {
			detailsName.setText(pDetails.getName());
		} else {
			detailsName.setText(pDetails.getNickName());
		}

		// 秋子墙号
		detailsQianNum.setText("" + pDetails.getUid());

		// 加载头像
		if (pDetails.getPic() == null || pDetails.getPic().equals("")) {
			detailsAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
		} else {
			ImageUtils.getInstance().displayFilletImage(detailsAvatar,pDetails.getPic());
		}

		// Concatenating with "" turns a null province into the text "null", so this one test
		// catches both null and blank names and shows the unknown label. The region is province
		// then city with no separator.
		if (("" + pDetails.getProvinceName()).equals("null")
				|| ("" + pDetails.getProvinceName()).trim().length() == 0) {
			detailsRegion.setText("未知");
		} else {
			detailsRegion.setText(""+pDetails.getProvinceName()+ pDetails.getCityName());
		}

		// 签名
		detailsSigner.setText(pDetails.getSigner());

		// 秋子圈照片介绍
		if (pDetails.getQuanImgs() != null
				&& pDetails.getQuanImgs().trim().length() != 0) {
			// Paths are comma-separated. For "a.jpg,b.jpg" the first two views show and the third
			// stays invisible; paths past the third are ignored.
			String[] paths = pDetails.getQuanImgs().split(",");
			// All three views are hidden first so that images from a shorter list do not stay
			// visible after a reload.
			photo_one.setVisibility(View.INVISIBLE);
			photo_two.setVisibility(View.INVISIBLE);
			photo_three.setVisibility(View.INVISIBLE);

			if (paths.length > 0) {
				ImageUtils.getInstance().displayImage(photo_one, paths[0]);
				photo_one.setVisibility(View.VISIBLE);
			}

			if (paths.length > 1) {
				ImageUtils.getInstance().displayImage(photo_two, paths[1]);
				photo_two.setVisibility(View.VISIBLE);
			}
			if (paths.length > 2) {
				ImageUtils.getInstance().displayImage(photo_three, paths[2]);
				photo_three.setVisibility(View.VISIBLE);
			}
			showLog("" + pDetails.getQuanImgs());
		}

		// Only the friend case changes visibility here; for a non-friend the add button keeps its
		// layout default and the settings button stays hidden from initBar.
		if (pDetails.isFriend()) {
			// 如果是好友 就不显示添加好友按钮
			addToContactsBtn.setVisibility(View.GONE);
			// 显示设置按钮
			rightView.setVisibility(View.VISIBLE);
		}
		
		// In "addOffice" mode the confirm button is shown again even for a friend, unless the
		// reply already contained an office.
		if (!isHasOffice && event != null && !event.equals("")
				&& event.equals("addOffice")) {
			addToContactsBtn.setVisibility(View.VISIBLE);
		}

		// The checks below run in order and later ones override earlier ones: viewing yourself,
		// for example, hides the add button even in "addOffice" mode.
		if (AccountManager.getInstance().getCurrentAccount() == null) {
			rightView.setVisibility(View.GONE);
		}

		if (AccountManager.getInstance().getCurrentAccount() != null
				&& pDetails.getUid() == AccountManager.getInstance()
						.getCurrentAccount().getUid()) {
			// 查看自己: 隐藏设置和添加好友按钮
			rightView.setVisibility(View.GONE);
			// Your own profile never offers adding or settings, but always offers a message
			// button.
			addToContactsBtn.setVisibility(View.GONE);
			// 显示发送消息按钮
			sendMsgBtn.setVisibility(View.VISIBLE);
		}
		
		// A customer-service account that arrived from a notification cannot add or confirm.
		if(AccountManager.getInstance().getCurrentAccount() instanceof KAccount && isFromNotifi){
			addToContactsBtn.setVisibility(View.GONE);
		}
		
		// A GAccount can neither add nor send a message, whatever the earlier checks set.
		if(AccountManager.getInstance().getCurrentAccount()!=null && AccountManager.getInstance().getCurrentAccount() instanceof GAccount){
    		 addToContactsBtn.setVisibility(View.GONE);
    		 sendMsgBtn.setVisibility(View.GONE);
    	}
	}

	private void get_Intent() {
		// The "uid" extra is required: with no extras or no uid the toString call throws. Any type
		// is accepted; an Integer 1024 becomes "1024".
		uid = getIntent().getExtras().get("uid").toString();
		event = getIntent().getStringExtra("event");
		isFromNotifi = getIntent().getBooleanExtra("isFromNotifi", false);
		linkId=getIntent().getStringExtra("linkId");
		intercept_msgId=getIntent().getStringExtra("intercept_msgId");
		// 如果是确认成为客服
		if (event != null && !event.equals("") && event.equals("addOffice")) {
			// Confirm mode only relabels the button here; whether it shows is decided later in
			// initView.
			addToContactsBtn.setText("同意加入");
		}
	}

	/**
	 * 转到秋子主页
	 * 
	 * @param v
	 */
	public void goHomeClick(View v) {
		Intent in = new Intent(this,HomeActivity1.class);
		in.putExtra("toUid", "" + pDetails.getUid());
		in.putExtra("name", pDetails.getName());
		// Type "P" marks the home page as a person's, the same tag sendMsgClick passes to the
		// conversation.
		in.putExtra("type", "P");
		startActivityRightTranslation(in);
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		bar.setTitle("详细资料");

		// 添加右边按钮
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// Each entry pairs a button label with the name "setting", which matches the handler
		// method below.
		list.add(new Object[] { "设置", "setting" });
		bar.setRightButton(this, list);

		rightView = bar.getRightLayout();
		// Hidden until initView finds the person is a friend; it stays hidden while no account is
		// logged in and when you view yourself.
		rightView.setVisibility(View.GONE);
		setHeaderBar(bar.getBar());
	}

	/**
	 * 设置界面
	 * 
	 * @param v
	 */
	public void setting(View v) {

		// Settings open only after the server-login check passes and receive the whole cached
		// pDetails.
		if (AccountManager.getInstance().isServerLogin(this)) {
			Intent intent = new Intent(this, DetailSetActivity.class);
			intent.putExtra("details", pDetails);
			startActivityRightTranslation(intent);
		}

	}

	/**
	 * 备注,委托人,推荐人,点赞数,发动态数
	 * 
	 * @param v
	 */
	public void goDetailsMoreClick(View v) {
		// Passes the loaded pDetails, so this click depends on a profile fetch having succeeded.
		Intent intent = new Intent(this, PDetailsMoreActivity.class);
		intent.putExtra("pDetails", pDetails);
		startActivityRightTranslation(intent);
	}

	/**
	 * 发起聊天
	 * 
	 * @param v
	 */
	public void sendMsgClick(View v) {
		// Uses the broader isAllLogin check, unlike the isServerLogin check used for adding and
		// settings.
		if (AccountManager.getInstance().isAllLogin(this)) {
			Intent intent = new Intent(this, ConversationActivity.class);

			intent.putExtra("type", "P");
			// The chat target uid comes from the intent extra, not from the loaded profile.
			intent.putExtra("uid", "" + uid);
			intent.putExtra("avatar", pDetails.getPic());
			if (pDetails.getNickName() == null
					|| pDetails.getNickName().trim().length() == 0) {
				intent.putExtra("name", pDetails.getName());
			} else {
				intent.putExtra("name", pDetails.getNickName());
			}
			startActivityRightTranslation(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the department screen finishes this one with RESULT_OK; the check below
		// still runs, but its request code differs.
		if (requestCode == REQUEST_GO_DRPT) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		
		// Forwards an image chosen elsewhere: only the first selected contact receives it, and an
		// empty list or missing image URL sends nothing.
		if(requestCode == SendMessageUtil.REQUEST_CONTACT && resultCode == Activity.RESULT_OK){
			List<Contact> selContacts=(List<Contact>) data.getSerializableExtra("selContacts");
			String imageUrl=data.getStringExtra("imageUrl");
			if(selContacts != null && selContacts.size()>0 && imageUrl != null && !imageUrl.equals("")){
				Contact contact=selContacts.get(0);
				SendMessageUtil sendMessageUtil=new SendMessageUtil(""+contact.getUid());
				sendMessageUtil.forwardImage(imageUrl, new SendMessageUtil.OnSendCallBack() {
					
					@Override
					public void onSuccess() {
						// The success callback posts to the handler h to show the toast; a failure
						// shows nothing.
						Message msg=new Message();
						msg.obj="发送成功";
						h.sendMessage(msg);
					}
					
					@Override
					public void onFail() {
						
					}
				});

			}
			
		}
	}

	/**
	 * Toasts the text of msg.obj for every message dispatched, so each message posted here needs a
	 * non-null obj.
	 */
	Handler h = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			ToastUtils.showShort(msg.obj.toString());
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate.
		BusProvider.getEventBusInstance().unregister(this);
	}

}
