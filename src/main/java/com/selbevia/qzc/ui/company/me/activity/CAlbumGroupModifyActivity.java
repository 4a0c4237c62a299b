/*
 * Renames an album group. The edit box is prefilled with the name from the intent. The modify
 * button sends the trimmed name with the group's classId to the album service. On success a toast
 * is shown, and after half a second the screen closes with RESULT_OK so the caller can reload.
 */
package com.selbevia.qzc.ui.company.me.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.service.album.AlbumService;
import com.selbevia.qzc.service.album.AlbumServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

public class CAlbumGroupModifyActivity extends BaseActivity{
	
	@ViewInject(id = R.id.ed_album_groupname)
	private EditText ed_album_groupname;
	/**
	 * The click attribute names modify as this button's handler.
	 */
	@ViewInject(click = "modify",id = R.id.btn_modify_albumgroup)
	private Button btn_modify_albumgroup;
	
	private AlbumService albumService = null;
	
	private String albumGroupName = "";
	
	private Handler handler = null;
	
	/**
	 * Both stay empty strings when the intent lacks the extras, so the request would then send an
	 * empty classId.
	 */
	private String name = "";
	private String classId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calbum_group_modify);
		getBundleData();
		initBar();
		initData();
		setListener();
	}
	
	private void getBundleData() {
		if(getIntent().getStringExtra("name") != null){
			name = getIntent().getStringExtra("name");
		}
		if(getIntent().getStringExtra("classId") != null){
			classId = getIntent().getStringExtra("classId");
		}
	}

	private void initBar() {
		HeaderBar headerBar = new HeaderBar(this);
		headerBar.setBackButton(this, getResources()
				.getDrawable(R.drawable.back), "返回");
		headerBar.setTitle("修改组名");
		setHeaderBar(headerBar.getBar());
	}
	
	private void initData(){
		handler = new Handler();
		albumService = new AlbumServiceImpl();
		if(name != null && !name.equals("")){
			ed_album_groupname.setText(name);
			// Puts the caret after the existing name so typing continues at the end.
			ed_album_groupname.setSelection(name.length());
		}
	}
	
	private void setListener(){}
	
	
	public void modify(View view){
		// Blank or whitespace-only input only shows a prompt toast and sends no request.
		if(ed_album_groupname.getText() != null && !ed_album_groupname.getText().toString().trim().equals("")){
			albumGroupName = ed_album_groupname.getText().toString().trim();

			RequestParams params = new RequestParams();
			params.put("name",albumGroupName);
			params.put("classId", classId);
			albumService.changeAlbumClass(params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
					// Success is judged by the HTTP status alone; the response body is not read.
					if(statusCode == 200){
						ToastUtils.show("修改成功", Toast.LENGTH_SHORT);
						
						// The 500 ms delay lets the success toast appear before the screen closes
						// with RESULT_OK.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK);
								CAlbumGroupModifyActivity.this.finish();
							}
						}, 500);
					}else{
						ToastUtils.show("修改失败", Toast.LENGTH_SHORT);
					}
				}
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ToastUtils.show("修改失败", Toast.LENGTH_SHORT);
				}
			});
		}else{
			ToastUtils.show("请输入相册组名", Toast.LENGTH_SHORT);
		}
	}
	
	
	
}
