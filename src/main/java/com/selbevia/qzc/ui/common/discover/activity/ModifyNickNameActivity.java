/*
 * Lets the user edit a contact's remark name, taking the contact from the serialized Details extra
 * "details". onCreate shows the original name and the current remark name; the header's save
 * button calls save, which sends toUid and the trimmed text through editFriend. On code 200 it
 * shows a toast, posts a REFRESH_CONTACT_NICKNAME Message on the event bus with the uid in arg1
 * and the text in obj, and removes this activity through ActivityTaskManager.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Details;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.contacts.ContactsService;
import com.selbevia.qzc.service.contacts.ContactsServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改备注名activity
 */
public class ModifyNickNameActivity extends BaseActivity {
	@ViewInject(id = R.id.nickNameET)
	private EditText nickNameET;
	/** 原名称 */
	@ViewInject(id = R.id.nickName_friendName)
	private TextView nickName_friendName;

	private ContactsService contactsService;
	private Details details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		details = (Details) getIntent().getSerializableExtra("details");
		setFinishAnim(TRANSLATION_LEFT);
		contactsService = new ContactsServiceImpl();
		initBar();
		// A null name or nickname is shown as empty text instead.
		nickName_friendName.setText(details.getName() == null ? "" : details.getName());
		nickNameET.setText(details.getNickName() == null ? "" : details.getNickName());
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("备注名");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// Each entry pairs a button label with a handler name; "save" matches the public
		// save(View) method below, so renaming one needs the other.
		list.add(new Object[] { "保存", "save" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	/** 点击保存 */
	public void save(View v) {
		RequestParams params = new RequestParams();
		params.put("toUid", details.getUid());
		params.put("nickName", nickNameET.getText().toString().trim());
		contactsService.editFriend(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any other code, or a JSON error, leaves the screen open with no message.
					if (response.getInt("code") == 200) {
						ToastUtils.showShort("修改成功");
						Message msg = new Message();
						msg.what = Envs.REFRESH_CONTACT_NICKNAME;
						msg.arg1 = Integer.valueOf(details.getUid());
						// obj carries the field text untrimmed, while the request sent the trimmed
						// value.
						msg.obj = nickNameET.getText().toString();
						BusProvider.getEventBusInstance().post(msg);
						ActivityTaskManager.getInstance().removeActivity(ModifyNickNameActivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
