/*
 * Lets the signed-in account edit its display name. onCreate pre-fills the field from the current
 * account, and save checks the text before sending it through changeKefuInfo. Only a 200 response
 * updates the cached account through AccountManager and closes the screen; any other outcome
 * leaves the local account and the screen as they were.
 */
package com.selbevia.qzc.ui.kefu.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 文件描述：客服修改姓名
 * </p>
 * 
 * 
 */
public class ChangeNameActivity extends BaseActivity {
	
	@ViewInject(id = R.id.name)
	private ContainsEmojiEditText name;
	@ViewInject(click = "save", id = R.id.save)
	private Button save;

	private HeaderBar bar;
	/**
	 * Snapshot of the name when the screen opened; save compares against it to skip the request
	 * when nothing changed.
	 */
	private String oldName;
	
	private RoleService roleService = new RoleServiceImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changename_k);
		oldName = AccountManager.getInstance().getCurrentAccount().getName();
		name.setText(oldName);
		initBar();
	}
	
	public void save(View v){
		// Declared final so the anonymous handler below can write it into the cached account; it
		// shadows the name field.
		final String name = this.name.getText().toString();
		// A name made only of whitespace is rejected, but a non-blank name is sent untrimmed, so "
		// ab " is saved with its spaces.
		if(name.trim().length()==0){
			ToastUtils.showShort("名称不能为空");
		}else if(name.equals(oldName)){
			finish();	
		}else{
			
			RequestParams params = new RequestParams();
			params.put("name", name);
			roleService.changeKefuInfo(params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int code = response.getInt("code");
						if(code == 200){
							// The account is fetched when the callback runs, changed and written
							// back through updateAccount, so screens that re-read it in onResume,
							// such as KInfoActivity, show the new name.
							Account acc = AccountManager.getInstance().getCurrentAccount();
							acc.setName(name);
							AccountManager.getInstance().updateAccount(acc);
							ChangeNameActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	}

	/**
	 * 初始化Bar
	 */
	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("新名称");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}
	
}
