/*
 * Shows a web page in a WebView and lets the page call into the app through a JavaScript bridge.
 * The title, URL and back-button text come from intent extras in onCreate and must be read before
 * initBar and initView use them. Page scripts call the @JavascriptInterface methods on "myObj" to
 * read the current account, open native screens, or take and upload photos. Results go back to the
 * page by loading "javascript:" URLs, either posted through the handler or from the photo and
 * upload callbacks.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CAccount;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.GInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.KInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.ui.company.me.activity.ManagerKActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;

import galleryfinal.GalleryFinal;
import galleryfinal.model.PhotoInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 展示网页
 */
public class ShowWebActivity extends BaseActivity {

	@ViewInject(id=R.id.webView)
	private WebView webView;
	private String title;
	private String url;
	private String backText;
	private AlbumUtil albumUtil=AlbumUtil.getInstance();
	private OthersService otherService=new OthersServiceImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showweb);
		setFinishAnim(TRANSLATION_LEFT);
		title=getIntent().getStringExtra("title");
		url=getIntent().getStringExtra("url");
		backText=getIntent().getStringExtra("backText");
		initBar();
		initView();
	}
	
	@SuppressLint("JavascriptInterface") 
	private void initView() {
		// JavaScript must be on both for the asset script injected in onPageFinished and for the
		// bridge calls.
		webView.getSettings().setJavaScriptEnabled(true);//支持JavaScript
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL that begins with "tel" has "tel:" removed and added back, and is then
				// given to the dialer. Every other URL is loaded again in this same WebView.
				// Returning true in both cases stops the WebView from handling the URL itself.
				if(url.startsWith("tel")){
					String tel=url.replace("tel:", "");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+tel));
					startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page finishes loading, including pages reached through links,
				// so the asset script is injected again into each page.
				try {  
					  // 页面加载完成后注入 assets 中的脚本
					  StringBuffer script = new StringBuffer();  
					  InputStreamReader reader=new InputStreamReader(getResources().getAssets().open("temp.js"));
					  BufferedReader br=new BufferedReader(reader);
					  String temp;
					  while( (temp=br.readLine()) !=null ){
						  // Lines are trimmed, stripped of double spaces and joined with no
						  // newline. The script therefore must not depend on line breaks: a "//"
						  // comment in it would swallow all the code joined after it.
						  script.append(temp.trim().replaceAll("  ", ""));
					  }
					  br.close();
					webView.loadUrl( "javascript:" + script.toString());
				} catch (FileNotFoundException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}
		});
		// Registered before the first loadUrl so the first page can already see the bridge. Every
		// @JavascriptInterface method below is reachable from page script as myObj.
		webView.addJavascriptInterface(this,"myObj");
		webView.loadUrl(url);
	}
	
	
	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's own history and only closes the activity when
		// there is no earlier page.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
		
	}
	/**
	 * 初始化导航栏
	 */
	private void initBar() {
		HeaderBar bar=new HeaderBar(this);
		bar.setTitle(title);
		bar.setBackButton(this,getResources().getDrawable(R.drawable.back),backText);
		setHeaderBar(bar.getBar());
	}
	
	/**
	 * Bridge methods run off the UI thread, but WebView calls must run on the thread that made the
	 * WebView. This handler is created with the activity on that thread and loads whatever URL
	 * string is in msg.obj. It ignores msg.what, so every message it gets must carry a URL.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			String url=(String) msg.obj;
			webView.loadUrl(url);
		}
	};
	
	@JavascriptInterface
	public String currentAccount(){
		return JSON.toJSONString(AccountManager.getInstance().getCurrentAccount());
	}
	
	@JavascriptInterface
	public void showDeptMangerPanel(String params){
		Account ac=AccountManager.getInstance().getCurrentAccount();
		if(ac instanceof CAccount){
			Intent intent=new Intent(ShowWebActivity.this,ManagerKActivity.class);
			startActivityRightTranslation(intent);
			Message msg=handler.obtainMessage();
			msg.obj="javascript:TeiHui.success()";
			handler.sendMessage(msg);
		}else{
			Message msg=handler.obtainMessage();
			msg.obj="javascript:TeiHui.error()";
			handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void showTeiHuiDetail(String params){
		// Expects a JSON object such as {"circleId":"7"} and passes its circleId to
		// TehuiDetailsActivity.
		String circleId=JSON.parseObject(params).getString("circleId");
		Intent in=new Intent(this,TehuiDetailsActivity.class);
		in.putExtra("circleId", circleId);
		startActivityRightTranslation(in);
	}
	
	@JavascriptInterface
	public void showAccountInfoPanel(String params){
		JSONObject jsonObject=JSONObject.parseObject(params);
		String type=jsonObject.getString("type");
		String uid=jsonObject.getString("uid");
		// The type picks the profile screen: person goes to PInfoActivity, company to
		// CInfoActivity, gov to GInfoActivity and office to KInfoActivity, each given the uid. For
		// example, {"type":"gov","uid":"42"} opens GInfoActivity with uid "42" and then calls
		// Account.success(). Any other type only calls Account.error().
		if(type.equals("person")){
			Intent in=new Intent(this,PInfoActivity.class);
			in.putExtra("uid", uid);
			startActivityRightTranslation(in);
			Message msg=handler.obtainMessage();
			msg.obj="javascript:Account.success()";
			handler.sendMessage(msg);
		}else if(type.equals("company")){
			Intent in=new Intent(this,CInfoActivity.class);
			in.putExtra("uid", uid);
			startActivityRightTranslation(in);
			Message msg=handler.obtainMessage();
			msg.obj="javascript:Account.success()";
			handler.sendMessage(msg);
		}else if(type.equals("gov")){
			Intent in=new Intent(this,GInfoActivity.class);
			in.putExtra("uid", uid);
			startActivityRightTranslation(in);
			Message msg=handler.obtainMessage();
			msg.obj="javascript:Account.success()";
			handler.sendMessage(msg);
		}else if(type.equals("office")){
			Intent in=new Intent(this,KInfoActivity.class);
			in.putExtra("uid", uid);
			startActivityRightTranslation(in);
			Message msg=handler.obtainMessage();
			msg.obj="javascript:Account.success()";
			handler.sendMessage(msg);
		}else{
			Message msg=handler.obtainMessage();
			msg.obj="javascript:Account.error()";
			handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void takePicker(String compress){
		albumUtil.openCamera(new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> photoList) {
				RequestParams params=new RequestParams();
				params.put("type", 1);
				ArrayList<File> files = new ArrayList<File>();
                // Each photo is compressed and sent as file0, file1 and so on, with type 1. If a
                // file throws FileNotFoundException it is skipped, but i still advances, so the
                // part names can have gaps.
                for (int i = 0; i < photoList.size(); i++) {
                    File file = ImageUtils.getInstance().compressImg(photoList.get(i).getPhotoPath());
                    try {
                        params.put("file" + i, file);
                        files.add(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                otherService.upload(params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if(response.getInt("code")==200){
								// The "info" value is placed inside Camera.success(...) as raw
								// script text with no quotes, so it must already be a valid
								// JavaScript expression such as JSON. A non-200 code or a failed
								// request only calls closeLading, and the page gets no callback.
								webView.loadUrl("javascript:Camera.success("+response.getString("info")+")");
							}else{
								closeLading();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						closeLading();
					}
                });
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
				// The gallery error message is placed inside single quotes in the script call.
				webView.loadUrl("javascript:Camera.error('"+errorMsg+"')");
			}
		});
	}
	
	@JavascriptInterface
	public void selectPicker(String params){
		// Same upload and callback flow as takePicker, but photos come from the gallery picker,
		// which is given 10, instead of the camera.
		albumUtil.openGalleryMuti(10, new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> photoList) {
				RequestParams params=new RequestParams();
				params.put("type", 1);
				ArrayList<File> files = new ArrayList<File>();
                for (int i = 0; i < photoList.size(); i++) {
                    File file = ImageUtils.getInstance().compressImg(photoList.get(i).getPhotoPath());
                    try {
                        params.put("file" + i, file);
                        files.add(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                otherService.upload(params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if(response.getInt("code")==200){
								// The logged text puts info in quotes, but the script actually run
								// on the next line passes it unquoted.
								showLog("Camera.success('"+response.getString("info")+"')");
								webView.loadUrl("javascript:Camera.success("+response.getString("info")+")");
							}else{
								closeLading();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						closeLading();
					}
                });
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
				webView.loadUrl("javascript:Camera.error('"+errorMsg+"')");
			}
		});
	}
}
