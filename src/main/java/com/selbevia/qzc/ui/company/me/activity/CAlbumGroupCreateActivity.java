/*
 * Takes a group name from the user and sends it to the album service to create a new album group.
 * create rejects a blank name and uses the isPublishing flag so only one request is in flight at a
 * time. On success it waits half a second after the toast, then returns RESULT_OK so the list
 * screen reloads.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONObject;

public class CAlbumGroupCreateActivity extends BaseActivity {
	@ViewInject(id = R.id.ed_album_groupname)
	private EditText ed_album_groupname;

	@ViewInject(id = R.id.btn_create_albumgroup, click = "create")
	private Button btn_create_albumgroup;
	private AlbumService albumService = null;
	private String albumGroupName = "";

	private Handler handler = null;
	/**
	 * True while an add request is pending; cleared on every outcome so the button works again.
	 */
	private boolean isPublishing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calbum_group_create);
		initBar();
		initData();
		setListener();
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
		bar.setTitle("创建组名");
		setHeaderBar(bar.getBar());

	}

	private void initData() {
		this.handler = new Handler();
		albumService = new AlbumServiceImpl();

	}

	private void setListener() {

	}

	public synchronized void create(View view) {
		if ((ed_album_groupname.getText() == null)
				|| (ed_album_groupname.getText().toString().trim().equals(""))) {
			ToastUtils.show("请输入相册组名", 0);
		} else {
			// Taps made while a request is pending are ignored without feedback.
			if (!isPublishing) {
				isPublishing = true;
				albumGroupName = ed_album_groupname.getText().toString().trim();
				RequestParams params = new RequestParams();
				params.put("name", albumGroupName);
				albumService.addAlbumClass(params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							ToastUtils.show("创建成功", 1);
							// The 500 ms delay keeps the screen open briefly after the success
							// toast; the flag is cleared only when it closes.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									isPublishing = false;
									setResult(RESULT_OK);
									finish();
								}
							}, 500);
						} else {
							ToastUtils.show("创建失败", 1);
							// Resetting here and in onFailure lets the user edit the name and try
							// again.
							isPublishing = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastUtils.show("创建失败", 1);
						isPublishing = false;
					}

				});
			}
		}
	}
}
