/*
 * Collects a nickname and sex at the start of the composite registration and passes them on with
 * regType 3. RegistCNumActivity receives them and forwards them to RegistCDataActivity.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置昵称及性别
 *
 */
public class RegistNickNameActivity extends BaseActivity {
	@ViewInject(id=R.id.nickname)
	private ContainsEmojiEditText nickName;
	@ViewInject(id=R.id.male)
	private RadioButton male;
	@ViewInject(click="next",id=R.id.next)
	private Button next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_nickname);
		setFinishAnim(TRANSLATION_LEFT);
		initBar();
	}

	/**
	 * 下一步
	 * @param v
	 */
	public void next(View v){
		String nickName=this.nickName.getText().toString();
		final String sex;
		// Sex is "1" when the male button is checked and "2" in every other state.
		if (male.isChecked()) {
			sex="1";
		}else{
			sex="2";
		}
		// The nickname is not trimmed, so a value of only spaces passes this check.
		if(TextUtils.isEmpty(nickName)){
			Toast.makeText(RegistNickNameActivity.this, "请输入昵称", Toast.LENGTH_LONG).show();
		}else{
			Intent in=new Intent(RegistNickNameActivity.this,RegistCNumActivity.class);
			in.putExtra("regType", 3);
			in.putExtra("nickName",nickName);
			in.putExtra("sex", sex);
			startActivityRightTranslation(in);

		}
	}
	@SuppressWarnings("deprecation")
	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		setHeaderBar(bar.getBar());
		bar.setBackButton(this,getResources().getDrawable(R.drawable.back), "返回");
		bar.setTitle("注册");
	}
}
