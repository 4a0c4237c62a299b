/*
 * Shows one post, identified by the "circleId" intent extra, and lets the user collect it, message
 * its owner or open the owner's page. onCreate reads the id, builds a hidden image-pager overlay,
 * shows the loading panel and calls getData. A response with code 200 is parsed into
 * frcSingleInfo, and initViews fills every view from it. collectClick changes the collect state on
 * the server and calls initViews again on success. onBackPressed closes an open image pager or
 * zoom view before leaving the screen.
 */
package com.selbevia.qzc.ui.common.tehui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.FrcSingleInfo;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.ui.common.tehui.adapter.TehuiImgsGAdapter;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ConvertUtil;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.StringMatchingUtil;
import com.selbevia.qzc.util.ZoomUtil;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.expandview.ExpandGridView;
import com.selbevia.qzc.widget.othersview.FTViewPager;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiDetailsActivity extends BaseActivity {

	@ViewInject(id = R.id.scroll)
	private ScrollView scroll;
	@ViewInject(id = R.id.avatar)
	private ImageView avatar;
	@ViewInject(id = R.id.cName)
	private TextView cName;
	@ViewInject(id = R.id.mainBusiness)
	private TextView mainBusiness;
	@ViewInject(id = R.id.title)
	private TextView title;
	@ViewInject(id = R.id.imgs)
	private ExpandGridView imgs;
	@ViewInject(id = R.id.context_text)
	private TextView context_text;
	@ViewInject(click = "collectClick", id = R.id.collect)
	private TextView collect;
	@ViewInject(id = R.id.read)
	private TextView read;
	@ViewInject(id = R.id.dist)
	private TextView dist;
	@ViewInject(id = R.id.time)
	private TextView time;
	@ViewInject(id = R.id.commentNum)
	private TextView commentNum;
	
	@ViewInject(click = "sendMsgClick", id = R.id.sendMsgBtn)
	private TextView sendMsgBtn;

	@ViewInject(click = "loginShop", id = R.id.loginShop)
	private Button loginShop;

	/**
	 * Created in code rather than injected. It sits over the content view, and onBackPressed
	 * checks its visibility.
	 */
	private FTViewPager vp_lp;

	private HeaderBar bar;

	private TextView txt_imgNum;
	/**
	 * Set only by a successful getData response. initViews and the click handlers all read their
	 * values from it.
	 */
	private FrcSingleInfo frcSingleInfo;
	private FriendCircleService friendCircleService = new FriendCircleServiceImpl();

	private String circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tehui_details);

		initBar();
		// Must run before getData, since the request sends circleId.
		get_Intent();

		initViewPager();

		setListener();
		// The loading panel stays until a successful response closes it. A failure or non-200 code
		// swaps it for the NO_NETWORK panel, from which reLoad repeats the request.
		showErrePanle(bar.getBar(), null, LOADING);
		getData();
	}

	private void initBar() {
		bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "特惠");
		bar.setTitle("特惠详情");
		setHeaderBar(bar.getBar());
	}

	@Override
	public void reLoad() {
		showErrePanle(bar.getBar(), null, LOADING);
		getData();
	}

	public void loginShop(View v) {
		Intent in = new Intent(this, CInfoActivity.class);
		in.putExtra("uid", "" + frcSingleInfo.getUid());
		startActivityRightTranslation(in);
	}

	@Override
	public void onBackPressed() {
		// While the pager is visible, Back only closes it, and only when its tag is an Integer.
		// With any other tag the key press does nothing.
		if (vp_lp.getVisibility() == View.VISIBLE) {
			if (vp_lp.getTag() != null && vp_lp.getTag() instanceof Integer) {
				((TehuiImgsGAdapter.SamplePagerAdapter) vp_lp.getAdapter()).closeViewPager();
			}
		} else if (ZoomUtil.getInstance().isShowing()) {
			ZoomUtil.getInstance().closeViewPager();
		} else {
			super.onBackPressed();
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("circleId", circleId);
		HttpUtil.setNextNoShowLoading(false);
		friendCircleService.getSingleInfo(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The check reads the "code" field of the JSON body, not the HTTP status.
					if (response.getInt("code") == 200) {

						frcSingleInfo = JSON.parseObject(response.getString("info"), FrcSingleInfo.class);
						initViews();
						closeErrePanle();
					} else {
						showErrePanle(bar.getBar(), null, NO_NETWORK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}



			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showErrePanle(bar.getBar(), null, NO_NETWORK);
			}
		});

	}

	private void setListener() {
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoomUtil.getInstance().zoomImageFromThumb(TehuiDetailsActivity.this, v, frcSingleInfo.getMainPic());
			}
		});
	}

	private void initViews() {
		// A null or empty main picture URL falls back to the default avatar drawable.
		if (frcSingleInfo.getMainPic() != null && frcSingleInfo.getMainPic().length() > 0) {
			ImageUtils.getInstance().displayFilletImage(avatar, frcSingleInfo.getMainPic());
		} else {
			avatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
		}

		cName.setText(frcSingleInfo.getName());
		mainBusiness.setText("主营 " + frcSingleInfo.getMainBusiness());

		title.setText(frcSingleInfo.getTitle());
		context_text.setText(frcSingleInfo.getContent());

		// A new grid adapter is built on every initViews call, including the call after a collect
		// toggle.
		TehuiImgsGAdapter gAdapter = new TehuiImgsGAdapter(this, frcSingleInfo.getPhotoUrls(), 9, imgs, 0);
		imgs.setAdapter(gAdapter);

		if (frcSingleInfo.getPhotoUrls() != null && frcSingleInfo.getPhotoUrls().size() > 0) {
			imgs.setVisibility(View.VISIBLE);
		} else {
			imgs.setVisibility(View.GONE);
		}

		// isCollect 0 shows "收藏" in gray. Any other value shows "取消" in blue with the other icon.
		if (frcSingleInfo.getIsCollect() == 0) {
			collect.setText("收藏");
			collect.setTextColor(getResources().getColor(R.color.gray_99));
			Drawable leftDrawable = getResources().getDrawable(R.mipmap.collect_press);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size first.
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			collect.setCompoundDrawables(leftDrawable, null, null, null);
		} else {
			collect.setText("取消");
			collect.setTextColor(getResources().getColor(R.color.color_576B95));
			Drawable leftDrawable = getResources().getDrawable(R.mipmap.collect_x_press);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			collect.setCompoundDrawables(leftDrawable, null, null, null);
		}
		gAdapter.notifyDataSetChanged();

		read.setText("已阅:" + frcSingleInfo.getReadNum());
		// A numeric distance is formatted with getMStr. Any other text is shown as received.
		if (ConvertUtil.isNumeric(frcSingleInfo.getDist())) {
			dist.setText(StringMatchingUtil.getMStr(frcSingleInfo.getDist()));
		} else {
			dist.setText(frcSingleInfo.getDist());
		}
		// The time string is parsed as a long, so a non-numeric value throws NumberFormatException
		// here.
		time.setText(DateUtil.timeStampString(Long.valueOf(frcSingleInfo.getTime())));

		commentNum.setText("评论:" + frcSingleInfo.getCommentNum());
		// Returns to the top after refilling, since the call after a collect toggle refills the
		// views in place.
		scroll.smoothScrollTo(0, 0);
	}
	
	private void get_Intent() {
		// The extra is turned into a string by concatenation, so a missing "circleId" key gives
		// the text "null".
		circleId = "" + getIntent().getExtras().get("circleId");
	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		// The pager and its image counter start hidden. They go into a RelativeLayout added to
		// android.R.id.content, so they overlay the inflated layout.
		vp_lp = new FTViewPager(this);
		vp_lp.setId(R.id.vp_lp);
		vp_lp.setVisibility(View.GONE);
		ViewGroup.LayoutParams pllayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		vp_lp.setLayoutParams(pllayoutParams);

		txt_imgNum = new TextView(this);
		int margin = (int) getResources().getDimension(R.dimen.currency_margin);
		txt_imgNum.setPadding(margin, margin, margin, margin);
		txt_imgNum.setTextColor(Color.WHITE);
		txt_imgNum.setTextSize(18);
		txt_imgNum.setId(R.id.txt_imgNum);
		txt_imgNum.setVisibility(View.GONE);
		txt_imgNum.setGravity(Gravity.CENTER);
		txt_imgNum.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ViewGroup view = (ViewGroup) findViewById(android.R.id.content);

		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(vp_lp);
		layout.addView(txt_imgNum);

		view.addView(layout);
	}
	public void sendMsgClick(View v) {
		// Opens the chat only when isAllLogin returns true. It passes type "C" with the poster's
		// uid, name and picture.
		if(AccountManager.getInstance().isAllLogin(this)){
			Intent intent = new Intent(this, ConversationActivity.class);
			intent.putExtra("type", "C");
			intent.putExtra("uid",""+frcSingleInfo.getUid());
			intent.putExtra("name", frcSingleInfo.getName());
			intent.putExtra("avatar",frcSingleInfo.getPic());
			startActivityRightTranslation(intent);
		}
	}
	public void collectClick(View v) {
		if (AccountManager.getInstance().isServerLogin(this)) {
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_btn));
			RequestParams params = new RequestParams();
			params.add("relateId", "" + frcSingleInfo.getCircleId());
			// The action follows the current state: isCollect 0 sends 1, and any other value sends
			// -1.
			params.add("action", "" + (frcSingleInfo.getIsCollect() == 0 ? 1 : -1));
			friendCircleService.msgOperat(params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getInt("code") == 200) {
							// The local flag changes only after the server replies with code 200.
							// For example, 0 becomes 1, and initViews then shows "取消".
							frcSingleInfo.setIsCollect(frcSingleInfo.getIsCollect() == 0 ? 1 : 0);
							initViews();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to SendMessageUtil after the base class handles them.
		SendMessageUtil.onActivityResult(this, requestCode, resultCode, data);
	}
	
	
}
