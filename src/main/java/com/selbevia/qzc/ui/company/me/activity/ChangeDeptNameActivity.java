/*
 * Lets the user rename a department passed in as the "dept" extra. onCreate requires that extra
 * and uses it to prefill the input and the back-button label. save validates the text, skips the
 * request when nothing changed, and otherwise sends the id and new name through RoleService. On a
 * 200 reply it updates the Dept object and posts it on the event bus under REFRESH_DEPT_NAME so
 * other screens can refresh, then closes.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * C端修改部门名称
 */
public class ChangeDeptNameActivity extends BaseActivity {
	private Dept dept;
	private RoleService roleService = new RoleServiceImpl();

	@ViewInject(id = R.id.deptName)
	private ContainsEmojiEditText deptName;

	@ViewInject(click = "save", id = R.id.save)
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_dept_name_c);
		setFinishAnim(TRANSLATION_LEFT);
		dept = (Dept) getIntent().getExtras().get("dept");
		deptName.setText(dept.getName());
		initBar();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setTitle("修改部门名称");
		bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), dept.getName());
		this.setHeaderBar(bar.getBar());
	}

	public void save(final View v) {
		final String deptName = this.deptName.getText().toString();
		// Whitespace-only input is rejected, but a name that passes is sent untrimmed, so "  Sales
		// " goes out with its spaces.
		if (deptName.trim().length() == 0) {
			ToastUtils.showShort("名称不能为空");
			return;
		}
		// An unchanged name closes the screen without sending a request.
		if (deptName.equals(dept.getName())) {
			finish();
			return;
		}
		final RequestParams params = new RequestParams();
		params.put("id", dept.getId());
		params.put("name", deptName);
		roleService.changeDept(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any other code, or a failed request, leaves the screen open with no message.
					if (response.getInt("code") == 200) {
						dept.setName(deptName);
						// EventBus修改部门名称
						Message msg = new Message();
						msg.what = Envs.REFRESH_DEPT_NAME;
						msg.obj = dept;
						BusProvider.getEventBusInstance().post(msg);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
