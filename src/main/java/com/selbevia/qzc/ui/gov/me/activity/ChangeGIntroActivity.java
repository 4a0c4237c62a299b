/*
 * Edits the intro text of a government account. Each onResume reloads the current account and
 * refills the box. On save, unchanged text closes the screen. Otherwise "intro" is sent through
 * changeGovInfo, and any code other than 200 shows a failure toast.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机关用户 修改机关介绍
 */
public class ChangeGIntroActivity extends BaseActivity
{
	@ViewInject(id = R.id.g_content)
	private ContainsEmojiEditText	g_content;

	@ViewInject(click = "click", id = R.id.g_save)
	private Button					g_save;

	private HeaderBar				bar;

	private GAccount				acc;

	private RoleService				roleService	= new RoleServiceImpl();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_intro_g);
		setFinishAnim(TRANSLATION_LEFT);
		
		initBar();
	}

	protected void onResume()
	{
		super.onResume();
		// The account is reloaded on every resume, so text typed before leaving the screen is
		// replaced by the stored intro on return.
		acc = (GAccount) AccountManager.getInstance().getCurrentAccount();

		initView();
	}

	private void initView()
	{
		// initView needs acc, so it runs only after the reload above.
		g_content.setText(acc.getIntro());
	}

	private void initBar()
	{
		// 初始化ActionBar
		bar = new HeaderBar(this);
		bar.setTitle("机关介绍");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		setHeaderBar(bar.getBar());
	}

	public void click(View v)
	{
		final String text = g_content.getText().toString();
		// The text is compared with the stored intro; unchanged text closes the screen without a
		// request.
		if (text.equals(acc.getIntro()))
		{
			finish();
		}
		else
		{
			RequestParams params = new RequestParams();
			// Only the intro parameter is sent, so the other account fields are not part of this
			// request.
			params.put("intro", text);
			roleService.changeGovInfo(params, new JsonHttpResponseHandler()
			{

				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);

					try
					{
						if (response.getInt("code") == 200)
						{
							// On success the intro is set and the stored account updated before closing.
							acc.setIntro(text);
							AccountManager.getInstance().updateAccount(acc);
							finish();
						}
						else
						{
							ToastUtils.showShort("修改失败");
						}
					}
					catch (JSONException e)
					{
						// JSON errors are printed, and the screen stays open.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
