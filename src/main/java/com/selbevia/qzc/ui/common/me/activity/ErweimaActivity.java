/*
 * Shows an account's avatar, name, location and a QR code built from a string passed in the
 * launching intent. onCreate reads the extras first, fills the header and views from them, and
 * then waits for the first global layout to build the QR code, because the image view has no size
 * before that. get_Intent must run before initView and before the listener, since both read the
 * fields it sets.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.bean.PAccount;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import net.tsz.afinal.annotation.view.ViewInject;

import zxing.encoding.EncodingHandler;

public class ErweimaActivity extends BaseActivity {
	private HeaderBar bar;

	@ViewInject(id = R.id.img)
	private ImageView img;
	@ViewInject(id = R.id.name)
	private TextView name;
	@ViewInject(id = R.id.address)
	private TextView address;
	@ViewInject(id = R.id.erweima)
	private ImageView erweima;
	@ViewInject(id = R.id.text)
	private TextView text;

	/**
	 * Text encoded into the QR code, taken from the "erweimaStr" extra.
	 */
	private String erweimaStr;
	private String showText;
	private Account acc;
	private ImageUtils imgUtils = ImageUtils.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);
		setFinishAnim(TRANSLATION_LEFT);
		get_Intent();
		initBar();
		initView();

		// 布局完成后调整二维码图片宽高并生成二维码
		ViewTreeObserver observer = erweima.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				// The listener is removed first so that squaring and encoding happen only once;
				// the setLayoutParams call below starts another layout pass, which would otherwise
				// run this code again.
				erweima.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Taking the smaller side makes the view square: a 300x420 view becomes 300x300,
				// and the QR bitmap is requested at that same 300 px side.
				int width = Math.min(erweima.getHeight(), erweima.getWidth());
				erweima.getLayoutParams().height = width;
				erweima.getLayoutParams().width = width;
				erweima.setLayoutParams(erweima.getLayoutParams());
				
				Bitmap qrCodeBitmap;
				try {
					qrCodeBitmap = EncodingHandler.createQRCode(erweimaStr, width);
					erweima.setImageBitmap(qrCodeBitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		// An empty picture string uses the bundled default avatar; any other value is loaded as a
		// rounded image.
		if (acc.getPic().equals("")) {
			img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_avatar));
		} else {
			imgUtils.displayFilletImage(img, acc.getPic());
		}
		
		name.setText(acc.getName());
		// Only these three subtypes fill the address, as province and city joined with no
		// separator; any other Account leaves the address text as the layout set it.
		if(acc instanceof CAccount){
			CAccount cacc = (CAccount)acc;
			address.setText(cacc.getProvinceName() + cacc.getCityName());
		}else if(acc instanceof PAccount){
			PAccount pacc = (PAccount)acc;
			address.setText(pacc.getProvinceName() + pacc.getCityName());
		}else if(acc instanceof GAccount){
			GAccount gacc = (GAccount)acc;
			address.setText(gacc.getProvinceName() + gacc.getCityName());
		}
		text.setText(showText);
	}

	private void get_Intent() {
		Intent intent = getIntent();
		acc = (Account) intent.getExtras().get("acc");
		erweimaStr = (String) intent.getExtras().get("erweimaStr");
		showText = (String) intent.getExtras().get("showText");
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setTitle("二维码");
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
				"返回");
		setHeaderBar(bar.getBar());
	}

	public void help(View v) {
		System.out.println("帮助");
	}
}
