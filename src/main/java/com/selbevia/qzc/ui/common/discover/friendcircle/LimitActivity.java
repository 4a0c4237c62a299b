/*
 * Lets the user choose who can see a post: everyone (perm_type 1) or only selected contacts
 * (perm_type 2). It starts from the perm_type and contacts passed in the intent. Choosing the
 * partial option opens SelectContactsActivity, whose result updates both the list and the radio.
 * done returns the choice and the contacts with RESULT_OK.
 */
package com.selbevia.qzc.ui.common.discover.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class LimitActivity extends BaseActivity {
	@ViewInject(id = R.id.radio_public)
	private RadioButton radioBtnAllPub;

	@ViewInject(id = R.id.radio_partpublic)
	private RadioButton radioBtnPartPub;

	@ViewInject(click = "limitClick", id = R.id.ll_public)
	private LinearLayout ll_public;

	@ViewInject(click = "limitClick", id = R.id.ll_part_public)
	private LinearLayout ll_part_public;

	private int requestContactsCode = 1;
	public int perm_type = 1;
	private ArrayList<Contact> selContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plimit);
		getIntentData();
		initBar();
		initData();
	}

	/**
	 * get intentData
	 */
	@SuppressWarnings("unchecked")
	private void getIntentData() {
		perm_type = getIntent().getIntExtra("perm_type", 1);
		if (perm_type == 2 && getIntent().getSerializableExtra("selContacts") != null) {
			// 设置选中的联系人
			selContacts = (ArrayList<Contact>) getIntent().getSerializableExtra(
					"selContacts");
		}
		// The partial radio is preselected only when type 2 comes with at least one contact; type
		// 2 with an empty or absent list falls back to public.
		if (perm_type == 2 && selContacts != null && selContacts.size() > 0) {
			selRadio(true);
		} else {
			selRadio(false);
		}
	}

	/**
	 * 标题栏初始化
	 */
	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, null, "取消");
		bar.setTitle("谁可以看");
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		list.add(new Object[] { "完成", "done" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	private void initData() {
		// Guarantees a list exists, so it can be passed to the picker and cleared or refilled in
		// onActivityResult.
		if (selContacts == null) {
			selContacts = new ArrayList<Contact>();
		}

	}

	public void limitClick(View v) {
		switch (v.getId()) {
		case R.id.ll_public:
			// Choosing public changes only the radios; the selected contacts are kept and still
			// returned by done.
			selRadio(false);
			break;
		case R.id.ll_part_public:
			Intent intent = new Intent();
			intent.setClass(LimitActivity.this, SelectContactsActivity.class);
			intent.putExtra("selContacts", selContacts);
			// The radio changes only when the picker returns a non-empty selection, not on this
			// tap.
			startActivityForResult(intent, requestContactsCode);
			break;

		default:
			break;
		}
	}

	private void reset() {
		radioBtnAllPub.setChecked(false);
		radioBtnPartPub.setChecked(false);
	}

	private void selRadio(boolean isPart) {
		// Clearing both radios first leaves exactly one of the two checked.
		reset();
		if (isPart) {
			radioBtnPartPub.setChecked(true);
		} else {
			radioBtnAllPub.setChecked(true);
		}
	}

	private void done(View v) {
		// perm_type is taken from the radio state, not from the value the screen was opened with.
		if (radioBtnAllPub.isChecked()) {
			perm_type = 1;
		} else {
			perm_type = 2;
		}
		Intent intent = new Intent();
		intent.putExtra("perm_type", perm_type);
		intent.putExtra("selContacts", selContacts);
		setResult(RESULT_OK, intent);
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only a result carrying data updates the selection.
		if(requestCode==requestContactsCode&&data!=null){
			ArrayList<Contact> selContactsTemp=(ArrayList<Contact>) data.getSerializableExtra("selContacts");
			if(selContactsTemp!=null){
				// The list is refilled in place, and an empty selection switches back to public.
				selContacts.clear();
				selContacts.addAll(selContactsTemp);
				if(selContacts.size()>0){
					selRadio(true);
				}else{
					selRadio(false);
				}
			}
		}
		
	}


}
