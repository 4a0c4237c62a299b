/*
 * Shows a chat partner's avatar and name, with actions to open their profile or wipe the local
 * chat history. onCreate reads uid, avatar, name and type from the intent and shows them. It then
 * fetches group info from the server to replace the name and fill the info line. The activity
 * stays registered on the event bus for its lifetime, so nickname changes update the name, and
 * clearing the chat posts a refresh message on the same bus. The clear action goes through a
 * confirmation action sheet, with a backdrop shown while the sheet is open and removed in
 * onDismiss.
 */
package com.selbevia.qzc.ui.common.info.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.KInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SingleMoreActivity extends BaseActivity implements PopupWindow.OnDismissListener {

	@ViewInject(id = R.id.avatar)
	private ImageView avatar;

	@ViewInject(id = R.id.name)
	private TextView name;

	@ViewInject(id = R.id.info)
	private TextView info;

	@ViewInject(click = "goDetails", id = R.id.goDetails)
	private LinearLayout goDetails;

	@ViewInject(click = "showClearChatSheet", id = R.id.clearChat)
	private TextView clearChat;

	private String avatarStr, nameStr, uidStr, typeStr;

	private RoleService roleService = new RoleServiceImpl();

	private ActionSheet clearSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_more);
		// This registration pairs with the unregister in onDestroy, which stops events from
		// reaching a finished activity.
		BusProvider.getEventBusInstance().register(this);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
		// getIntentData must come before getUserInfo and initView, because both read uidStr and
		// avatarStr.
		getIntentData();
		getUserInfo();
		initView();
		initClearChatSheet();
	}

	private void getUserInfo() {
		HttpUtil.setNextNoShowLoading(false);
		roleService.getUserGroupInfo(uidStr, null, null, new ServiceCallBack<List<UserGroupInfo>>() {

			@Override
			public void onSuccess(List<UserGroupInfo> obj) {
				// Only the first entry is used; an empty list or a failure keeps the name that
				// came from the intent.
				if (obj.size() > 0) {
					UserGroupInfo userinfo = obj.get(0);
					if (userinfo.getType() == 1) {// 类型1显示签名，类型4显示职位
						info.setText(userinfo.getSigner());
					} else if (userinfo.getType() == 4) {
						info.setText(userinfo.getJob());
					}
					String nickName = userinfo.getNickName();
					// Example: a nickname "Boss" wins over the name "Wang", while a null or ""
					// nickname falls back to the name.
					nameStr = nickName == null || nickName.equals("") ? userinfo.getName() : nickName;
					name.setText(nameStr);
				}
			}

			@Override
			public void onFailure(String msg) {

			}
		});
	}

	public void onEventMainThread(Message message) {
		if (message.what == Envs.REFRESH_CONTACT_NICKNAME) {
			nameStr = (String) message.obj;
			// An empty nickname in the event triggers a fresh fetch, so the server's name or
			// nickname is shown instead of a blank.
			if (nameStr == null || nameStr.equals("")) {
				getUserInfo();
			} else {
				name.setText(nameStr);
			}
		}
	}

	private void initClearChatSheet() {
		ArrayList<String[]> items = new ArrayList<String[]>();
		// The first entry carries no method name. The second carries "clearChat", the name of the
		// no-argument method below.
		items.add(new String[] { "确认清空聊天记录:", null });
		items.add(new String[] { "清空聊天记录", "clearChat" });
		clearSheet = ActionSheet.createPromptActionSheet(this, items);
		clearSheet.setOnDismissListener(this);
	}

	public void showClearChatSheet(View view) {
		UIManager.getInstance().showBackdrop(this, true);
		clearSheet.show(view);
	}

	public void clearChat() {
		clearSheet.dismiss();
		// The conversation id is the partner's uid prefixed with "qzc", so uidStr must hold the
		// bare uid.
		EMConversation con = EMClient.getInstance().chatManager().getConversation("qzc" + uidStr);
		con.clearAllMessages();
		Message msg = Message.obtain();
		// Posting REFRESH_CONVERATION lets bus subscribers reload the conversation after its
		// messages are gone.
		msg.what = Envs.REFRESH_CONVERATION;
		BusProvider.getEventBusInstance().post(msg);
		finish();
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		uidStr = bundle.getString("uid");
		avatarStr = bundle.getString("avatar");
		nameStr = bundle.getString("name");
		typeStr = bundle.getString("type");
	}

	private void initView() {
		// An empty avatar string shows the default image; otherwise avatarStr is loaded through
		// ImageUtils.
		if (avatarStr.equals("")) {
			avatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
		} else {
			ImageUtils.getInstance().displayFilletImage(avatar, avatarStr);
		}
		name.setText(nameStr);
	}

	public void goDetails(View view) {
		Intent intent;
		// Type "K" opens KInfoActivity and any other type opens PInfoActivity; both receive only
		// the uid.
		if (typeStr.equals("K")) {
			intent = new Intent(this, KInfoActivity.class);
		} else {
			intent = new Intent(this, PInfoActivity.class);
		}
		intent.putExtra("uid", uidStr);
		startActivityRightTranslation(intent);
	}

	public void clearChat(View v) {
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		bar.setTitle("聊天详情");
		setHeaderBar(bar.getBar());
	}

	@Override
	public void onDismiss() {
		// This removes the backdrop that showClearChatSheet put up, however the sheet was closed.
		UIManager.getInstance().closeBackdrop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}
}
