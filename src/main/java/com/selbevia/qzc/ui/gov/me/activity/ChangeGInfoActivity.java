/*
 * Edits one field of a government account, as chosen by the caller, who passes a title, the
 * current value and a field key in the intent. The value is shown in an edit box. On save,
 * unchanged text just closes the screen. Otherwise the new text is sent under the key through
 * changeGovInfo. On code 200 the same key names the GAccount field that is set by reflection; the
 * account is then stored and the screen closes.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机关用户 修改普通成员
 */
public class ChangeGInfoActivity extends BaseActivity
{
	@ViewInject(click = "clear", id = R.id.clear)
	private ImageView				clear;

	@ViewInject(id = R.id.content)
	private ContainsEmojiEditText	content;

	@ViewInject(click = "update", id = R.id.save)
	private Button					save;

	private HeaderBar				bar;

	private String					titleStr;

	private String					contentStr;

	/**
	 * The key is used both as the request parameter name and as the GAccount field name, so the
	 * two must match.
	 */
	private String					keyStr;

	private GAccount				acc;

	private RoleService				roleService	= new RoleServiceImpl();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info_g);
		setFinishAnim(TRANSLATION_LEFT);
		
		// This must run before initBar and initView, which read titleStr and contentStr.
		get_Intent();

		initBar();

		initView();

		acc = (GAccount) AccountManager.getInstance().getCurrentAccount();
	}

	private void initView()
	{
		content.setText(contentStr);
	}

	private void get_Intent()
	{
		titleStr = getIntent().getStringExtra("titleStr");
		contentStr = getIntent().getStringExtra("contentStr");
		keyStr = getIntent().getStringExtra("keyStr");
	}

	private void initBar()
	{
		// 初始化ActionBar
		bar = new HeaderBar(this);
		bar.setTitle(titleStr);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	public void update(View v)
	{
		final String text = content.getText().toString();
		// The text is compared with the value passed in, not with the stored account; equal text
		// closes the screen without a request.
		if (contentStr.equals(text))
		{
			finish();
		}
		else
		{
			RequestParams params = new RequestParams();
			params.put(keyStr, text);
			roleService.changeGovInfo(params, new JsonHttpResponseHandler()
			{

				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);

					try
					{
						if (response.getInt("code") == 200)
						{
							// 按 keyStr 同名字段写回本地账户
							Field fild = acc.getClass().getDeclaredField(keyStr);
							// setAccessible lets reflection write the field even when it is
							// private.
							fild.setAccessible(true);
							// The new value is set as a String, so the target field must accept a
							// String.
							fild.set(acc, text);
							AccountManager.getInstance().updateAccount(acc);
							finish();
						}
						else
						{
							// On a non-200 code a failure toast is shown and the screen stays open
							// so the user can retry.
							ToastUtils.showShort("修改失败");
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (NoSuchFieldException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void clear(View v)
	{
		// Clearing only empties the box; nothing is sent until save.
		content.setText("");
	}
}
