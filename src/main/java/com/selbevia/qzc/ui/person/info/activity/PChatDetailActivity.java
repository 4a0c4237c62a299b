/*
 * Shows a chat-detail screen whose only action opens a one-entry action sheet, with a backdrop
 * behind it that onDismiss removes. The entry pairs its label with the name clearChatRecords, the
 * public method that closes the sheet and deletes the conversation for the "userId" extra.
 */
package com.selbevia.qzc.ui.person.info.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 聊天详情
 */
public class PChatDetailActivity extends BaseActivity implements
		PopupWindow.OnDismissListener {

	@ViewInject(click = "clearChatRecordsClick", id = R.id.clearChatRecords)
	private TextView clearChatRecords;

	/**
	 * Built once in onCreate; both click handlers assume it is already non-null.
	 */
	private ActionSheet chatRecordsSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();

		initChatRecordsList();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("聊天详情");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		setHeaderBar(bar.getBar());
	}

	private void initChatRecordsList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "清空聊天记录", "clearChatRecords" });
		chatRecordsSheet = ActionSheet.createListActionSheet(this, list);
		chatRecordsSheet.setOnDismissListener(this);

	}

	public void clearChatRecordsClick(View v) {
		// This backdrop is closed only by onDismiss, which is registered on the sheet in
		// initChatRecordsList.
		UIManager.getInstance().showBackdrop(this, true);
		chatRecordsSheet.show(v);
	}

	public void clearChatRecords() {
		chatRecordsSheet.dismiss();
		// The starting intent must carry a "userId" string extra naming the conversation to
		// delete.
		String toChatUsername = getIntent().getExtras().getString("userId");
		EMClient.getInstance().chatManager()
				.deleteConversation(toChatUsername, true);
	}

	@Override
	public void onDismiss() {
		UIManager.getInstance().closeBackdrop();
	}
}
