/*
 * Shows an animated wheel while logging in to the chat service, closing itself on success and
 * retrying on failure. Each failed callback calls loginChat again until count passes 3, then shows
 * a toast and closes.
 */
package com.selbevia.qzc.ui.common.info.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selbevia.qzc.R;
import com.selbevia.qzc.service.huanxin.HuanXinService;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ToastUtils;

public class ConnectChatActivity extends Activity {

	private ImageView img_wheel;

	/**
	 * count starts at 1 and is bumped before each retry, so the first try plus three retries make
	 * four attempts before giving up.
	 */
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_chat);
		img_wheel = (ImageView) findViewById(R.id.img_wheel);

		// The GIF is loaded from a mipmap resource, with its source cached on disk.
		Glide.with(this).load(R.mipmap.wheel).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_wheel);

		loginChat();
	}

	private void loginChat() {
		AccountManager.getInstance().loginHx(new HuanXinService.CallBack() {
			@Override
			public void callBack(boolean result, Bundle extData) {
				if (result) {
					finish();
				} else {
					int errorCode = extData.getInt("code");
					String errorMsg = extData.getString("message", "");
					/**
					 * 做3次重复登录尝试，若3次都不成功，则退出当前界面。
					 */
					if (count <= 3) {
						count++;
						loginChat();
					} else {
						ToastUtils.show("聊天服务器连接失败!请重试", Toast.LENGTH_SHORT);
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
