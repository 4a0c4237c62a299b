/*
 * Composes and publishes a friend-circle post made of text, an optional title, one main picture,
 * up to nine content pictures and at most one of three promotion categories. A picture tap opens
 * an action sheet for album or camera, and clickId, recorded at the tap, decides whether the
 * result goes into themePaths or contentPaths. Publishing first validates the form. It then
 * uploads the main picture and the content pictures in chained callbacks and joins the returned
 * URLs into one comma string, which commit splits back into mainPic and photoUrls before sending.
 * On success it posts a PUBLISHSUCCESS message on the event bus and finishes. Both the header back
 * button and the hardware back key ask for confirmation first.
 */
package com.selbevia.qzc.ui.company.discover.publish;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.LocalImagesAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;
import com.selbevia.qzc.widget.expandview.ExpandGridView;

import galleryfinal.GalleryFinal;
import galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发消息(朋友圈)
 *
 */
public class CPublishActivity extends BaseActivity implements PopupWindow.OnDismissListener,LocalImagesAdapter.SelectImagesCallBack,CompoundButton.OnCheckedChangeListener{

	private HeaderBar bar;
    @ViewInject(id = R.id.edt_theme_content)
	private EditText edt_theme_content; //主题消息内容

    @ViewInject(id = R.id.ed_theme)
	private EditText ed_theme;//朋友圈主题
    @ViewInject(id = R.id.img_mainpic)
    private ImageView img_mainpic;//首图
    @ViewInject(id = R.id.gv_content_pic)
    private ExpandGridView gv_content_pic;//内容图

    @ViewInject(id = R.id.chk_hot)
    private CheckBox chk_hot;//跳蚤市场
    @ViewInject(id = R.id.chk_prom)
    private CheckBox chk_prom;//商家促销
    @ViewInject(id = R.id.chk_welfare)
    private CheckBox chk_welfare;//社区福利
    
    
    private ActionSheet showPopSheet;
    /**
     * Holds at most one local path, because every add is preceded by clear().
     */
    private ArrayList<String> themePaths = new ArrayList<String>();
    private int themeLimit = 1;
    private ArrayList<String> contentPaths = new ArrayList<String>();
    /**
     * Passed to the adapter and used by selectAlbum to work out how many more pictures may be
     * picked.
     */
    private int contentLimit = 9;
    private LocalImagesAdapter contentImgAdapter;
    private OthersService otherService = new OthersServiceImpl();
    private FriendCircleService friendCircleService = new FriendCircleServiceImpl();

    /**
     * Stays -1 until selectImages runs. Either R.id.img_mainpic or R.id.gv_content_pic routes
     * picker results; any other value discards them.
     */
    private int clickId = -1;
    private long lastPublishTime = 0;
    private static final int requestToLimitPageCode = 2;
    private Account acc;
    
    private LinearLayout.LayoutParams lp = null;
    private int height = 0;
    
    /**
     * Comma-joined URLs returned by the main-picture upload. It stays empty when there is no main
     * picture and is prepended to the content URLs before commit.
     */
    private String themeHttpPath = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpublish);
        // initBar must run before setListener, which reads bar.getBackView().
        initBar();
        initData();
        initSelectPhotoList();
        setListener();
    }

	private void setListener() {
		bar.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header back button goes through the same confirmation dialog as the hardware
				// back key.
				isExistPage();
			}
		});
		
		// All three boxes share onCheckedChanged, which keeps them mutually exclusive.
		chk_hot.setOnCheckedChangeListener(this);
		chk_prom.setOnCheckedChangeListener(this);
		chk_welfare.setOnCheckedChangeListener(this);
		
		img_mainpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// The main picture passes its own id, while content-grid taps reach selectImages
	    		// through the adapter's SelectImagesCallBack.
	    		selectImages(v, R.id.img_mainpic);
			}
		});
		
	}

	private void initData() {
		acc = AccountManager.getInstance().getCurrentAccount();
		// The adapter gets contentPaths itself, so adding to that list and calling
		// notifyDataSetChanged refreshes the grid.
		contentImgAdapter = new LocalImagesAdapter(this, contentPaths, contentLimit);
		gv_content_pic.setAdapter(contentImgAdapter);
		contentImgAdapter.setSelectImagesCallBack(this);
	}

	private void initSelectPhotoList() {
		ArrayList<String[]> list = new ArrayList<String[]>();
	    // Each entry pairs a label with a string that matches a private method name in this class.
	    list.add(new String[]{"相册选择", "selectAlbum"});
	    list.add(new String[]{"拍一张", "takePhoto"});
	    showPopSheet = ActionSheet.createListActionSheet(this, list);
	    // Removing the backdrop on dismiss balances the showBackdrop call in showPop.
	    showPopSheet.setOnDismissListener(this);
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, null, "取消");
		bar.setTitle("发布");
		
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		// "publish" matches the name of the publish(View) method below.
		list.add(new Object[] { "确定", "publish" });
		bar.setRightButton(this, list);
		setHeaderBar(bar.getBar());
	}

	public void showPop(View v) {
		// The backdrop goes up before the sheet shows, and onDismiss takes it down however the
		// sheet closes.
		UIManager.getInstance().showBackdrop(this, true);
		showPopSheet.show(v);
	}

	private void takePhoto(){
		AlbumUtil.getInstance().openCamera(new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				// Only the first returned photo is used.
				if(resultList.size() != 0){
					
					
					PhotoInfo photo = resultList.get(0);
					if(photo == null || photo.getPhotoPath() == null || photo.getPhotoPath().equals("")){
						return;
						
					}
					if(photo.getPhotoPath()==null||photo.getPhotoPath().equals("")){
					}else{
						// A main picture replaces the previous one, while a content picture is
						// appended.
						if(clickId == R.id.img_mainpic){
							themePaths.clear();
							themePaths.add(photo.getPhotoPath());
						}else if(clickId == R.id.gv_content_pic){
							contentPaths.add(photo.getPhotoPath());
						}
					}
					if(clickId == R.id.img_mainpic){
						ImageUtils.getInstance().displayImage(img_mainpic, photo.getPhotoPath());
					}else if(clickId == R.id.gv_content_pic){
						contentImgAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
		// The sheet closes as soon as the camera is requested, without waiting for its result.
		showPopSheet.dismiss();
	}
	private void selectAlbum(){
		// The remaining allowance is 1 for the main picture. For content it is 9 minus what is
		// already picked, so 3 chosen gives 9 - 3 = 6.
		int canUploadCount = (clickId==R.id.img_mainpic ? themeLimit:contentLimit) - (clickId==R.id.img_mainpic ? 0:contentPaths.size());
		AlbumUtil.getInstance().openGalleryMuti(canUploadCount, new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				if(resultList == null || resultList.size() == 0) return;
				for(int i=0;i<resultList.size();i++){
					PhotoInfo photo = resultList.get(i);
					if(photo == null || photo.getPhotoPath() == null || photo.getPhotoPath().equals("")){
						continue;
					}
					if(photo.getPhotoPath()==null||photo.getPhotoPath().equals("")){
					}else{
						// Each main-picture result clears the list first, so if several come back,
						// only the last is kept.
						if(clickId == R.id.img_mainpic){
							themePaths.clear();
							themePaths.add(photo.getPhotoPath());
						}else if(clickId == R.id.gv_content_pic){
							contentPaths.add(photo.getPhotoPath());
						}
					}
					if(clickId == R.id.img_mainpic){
						ImageUtils.getInstance().displayImage(img_mainpic, photo.getPhotoPath());
					}else if(clickId == R.id.gv_content_pic){
						// The grid refreshes once per added photo inside the loop.
						contentImgAdapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
			}
		});
	}  
    

    private synchronized void publish(View view) {
        // Choosing any promotion category requires both a non-blank title and a main picture.
        if(chk_hot.isChecked() || chk_prom.isChecked() || chk_welfare.isChecked()){
    		if(ed_theme.getText() == null || ed_theme.getText().toString().trim().equals("")
    				|| themePaths == null || themePaths.size()== 0){
    			 Toast.makeText(this, "发布到推广栏,必须设置消息主题和活动主图", Toast.LENGTH_SHORT).show();
    			return;
    		}  
        }
       
      
        // Rejects the post only when the text is blank and there are no content pictures. For
        // example, a main picture with no text and no content pictures is refused.
        if(!((edt_theme_content.getText() == null || edt_theme_content.getText().toString().trim().equals("")) && contentPaths.size() == 0)){

	        showLoading();

	        if((themePaths != null && themePaths.size() != 0) || (contentPaths != null && contentPaths.size() != 0)){
	        	// The main picture uploads first; its callback then chains the content upload or
	        	// commits.
	        	if(themePaths.size()>0){
	        		uploadPhotos(themePaths,0);
	        	}else{
	        		if(contentPaths.size()>0){
	        			uploadPhotos(contentPaths,1);
	        		}
	        	}
	        }else{
	        	// With no pictures at all, the post goes straight to commit with no URLs.
	        	commit(null);
	        }
        }else{
            Toast.makeText(this, "消息内容和内容照片不能都为空!", Toast.LENGTH_SHORT).show();
        }
        
    }

	private void uploadPhotos(ArrayList<String> paths, final int type) {
		RequestParams params = new RequestParams();
		// This fixed type field differs from the method's type argument, which only tells the
		// callback whether the batch is the main picture (0) or content (1).
		params.put("type", 1);
		params.put("uid", acc.getUid());
		params.put("token", acc.getToken());
		
		ArrayList<File> files = new ArrayList<File>();
	    
	    for(int i=0;i<paths.size();i++){
	    	// Each picture is compressed and sent under keys file0, file1 and so on. A file that
	    	// throws FileNotFoundException is skipped, but its index is still used up.
	    	final File file = ImageUtils.getInstance().compressImg(paths.get(i));
	        try {
	            params.put("file" + i, file);
	            files.add(file);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
	    }
	    
		HttpUtil.setNextNoShowLoading(false);
		otherService.upload(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Success is judged by the code field in the JSON body, not by the HTTP
					// status.
					if (response.getInt("code") == 200) {
						if(type == 0){//首图上传成功
							// The info field holds a JSON array of URL strings, which is joined
							// with commas. For example, ["a","b"] gives "a,b" once the trailing
							// comma is removed.
							String[] pathsArr = JSON.parseObject(response.getString("info"), String[].class);
							StringBuffer paths = new StringBuffer();
							for(String path:pathsArr){
								paths.append(path + ",");
							}
							paths.deleteCharAt(paths.length()-1);
							themeHttpPath = paths.toString();
							// After the main picture succeeds, content pictures upload next if
							// there are any; otherwise the main URL alone is committed.
							if(contentPaths.size()>0){
								uploadPhotos(contentPaths, 1);
							}else{
		        				commit(themeHttpPath);
							}
						}else if(type ==1){//内容图上传成功
							String[] pathsArr = JSON.parseObject(response.getString("info"), String[].class);
							StringBuffer paths = new StringBuffer();
							for(String path:pathsArr){
								paths.append(path + ",");
							}
							paths.deleteCharAt(paths.length()-1);
							String tempPaths = paths.toString();
							if(themeHttpPath != null && !themeHttpPath.equals("")){
								// The main URL goes first so commit can split it off. For example,
								// "m" and "c1,c2" give "m,c1,c2".
								tempPaths = themeHttpPath + "," + tempPaths;
							}
							commit(tempPaths);
						}
					}else{
						// Every failure path closes the loading view and leaves the form unchanged
						// for another try.
						Toast.makeText(CPublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
						closeLading();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CPublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
					closeLading();
				}
			}

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(CPublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
                closeLading();
            }
		});
	}

	private void commit(String imagesPath) {
		HttpUtil.setNextNoShowLoading(false);
        RequestParams params = new RequestParams();
        params.put("content", edt_theme_content.getText().toString());//朋友圈内容
        if(imagesPath != null && !imagesPath.equals("")){
        	// A non-empty themePaths is what tells commit that the first URL is the main picture.
        	if(themePaths.size()>0){
        		String[] tempArr = imagesPath.split(",");
        		if(tempArr.length>0){
        			String mainPic = tempArr[0];
	        		params.put("mainPic", mainPic);//首图URL
	        		if(tempArr.length>1){
	        			// For "m,c1,c2" this cuts the first two characters ("m,"), so mainPic is
	        			// "m" and photoUrls is "c1,c2".
	        			String images = imagesPath.substring((mainPic+",").length());
	        			params.put("photoUrls", images);//内容图,多个,号隔开,最多9个
	        		}
        		}
        	}else{
        		// With no main picture, the whole string is content URLs.
        		params.put("photoUrls", imagesPath);//内容图,多个,号隔开,最多9个
        	}
        }
        
        // The title is sent whenever it is non-blank, even when no category is chosen.
        if(!(ed_theme.getText() == null || ed_theme.getText().toString().trim().equals(""))){
    		params.put("title", ed_theme.getText().toString().trim());//推广栏消息主题
        }
        // The trailing comma is stripped. Because the boxes are exclusive, the result is a single
        // code, such as "2" for chk_prom.
        if(chk_hot.isChecked() || chk_prom.isChecked() || chk_welfare.isChecked()){
        	StringBuffer adCategoryCodes = new StringBuffer();
        	if(chk_hot.isChecked()){
        		adCategoryCodes.append("1,");
        	}
        	if(chk_prom.isChecked()){
        		adCategoryCodes.append("2,");
        	}
        	if(chk_welfare.isChecked()){
        		adCategoryCodes.append("3,");
        	}
        	adCategoryCodes.deleteCharAt(adCategoryCodes.length()-1);
    		params.put("adCategoryCodes", adCategoryCodes.toString());//发布到推广栏,类型：1.跳蚤市场 2.商家促销 3.社区福利
        }
		friendCircleService.sendMsg(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optInt returns 0 when code is missing, so a reply without a code counts as
				// failure.
				if (response != null && response.optInt("code") == 200) {
	        		closeLading();
            		Toast.makeText(CPublishActivity.this, "发布成功", Toast.LENGTH_LONG).show();
            		// Subscribers on the event bus receive a Message whose what field is
            		// PUBLISHSUCCESS.
            		Message message = Message.obtain();
            		message.what = Envs.PUBLISHSUCCESS;
            		BusProvider.getEventBusInstance().post(message);
            		finish();
				}else{
					closeLading();
	        		Toast.makeText(CPublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				}
			}

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(CPublishActivity.this, "发布失败", Toast.LENGTH_LONG).show();
                closeLading();
            }
		});
	}
    
    @Override
    public void onDismiss() {
        UIManager.getInstance().closeBackdrop();
    }


	@Override
	public void selectImages(View v, int id) {
		showPop(v);
		// clickId is set when the sheet opens and is read later by the picker callbacks once an
		// entry is chosen.
		clickId = id;
	}
	
	private void isExistPage() {
		final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
		mDialog.withMessage("确认退出本次编辑？")
				.withButton1Text(getString(R.string.cancle)).withButton2Text(getString(R.string.confirm))
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Calling onBackPressed directly leaves the screen, because only the
						// key-up event is intercepted in onKeyUp.
						onBackPressed();
					}
				}).show();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the back key-up opens the confirmation dialog instead of the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			isExistPage();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chk_hot:
			// Checking one box unchecks the other two, while unchecking does nothing, so zero or
			// one box is checked. The nested setChecked(false) calls re-enter this method with
			// isChecked false and stop there.
			if(isChecked){
				chk_prom.setChecked(false);
				chk_welfare.setChecked(false);
			}
			break;
		case R.id.chk_prom:
			if(isChecked){
				chk_hot.setChecked(false);
				chk_welfare.setChecked(false);
			}
			break;
		case R.id.chk_welfare:
			if(isChecked){
				chk_hot.setChecked(false);
				chk_prom.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

}
