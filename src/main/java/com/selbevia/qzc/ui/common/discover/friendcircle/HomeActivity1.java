/*
 * Shows a profile header and a paged list of circle posts for the user whose id comes in the
 * "toUid" extra. onCreate fixes the order: read extras, decide in initBar whether the profile is
 * the signed-in account's, build the list and header, request the profile for the header, add the
 * leading fixed entry, then fetch the first page. Pull-down and bus messages reload from the
 * start, while pull-up sends lastId to get the next page. groupList is shared with the adapter:
 * wrapData changes it, then the adapter is notified.
 */
package com.selbevia.qzc.ui.common.discover.friendcircle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CDetails;
import com.selbevia.qzc.bean.GDetails;
import com.selbevia.qzc.bean.KDetails;
import com.selbevia.qzc.bean.PDetails;
import com.selbevia.qzc.bean.PersionInfo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.friendcircle.FriendCircleService;
import com.selbevia.qzc.service.friendcircle.FriendCircleServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.GInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.adapter.HomeAdapter1;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.othersview.BoderImageView;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity1 extends BaseActivity{

	/**
	 * Only this field comes from the activity layout; the three below live in the list header and
	 * are injected in initData.
	 */
	@ViewInject(id=R.id.pfc_lv)private PullToRefreshListView pfcLV;
	@ViewInject(id=R.id.img_avatar)private BoderImageView img_avatar;
	@ViewInject(id=R.id.txt_name)private TextView txt_name;
	@ViewInject(id=R.id.txtSign)private TextView txtSign;
	
	private Account account;
	private PDetails pDetails;
	private KDetails kDetails;
	private CDetails cDetails;
	private GDetails gDetails;
	private String name="我";
	
	private boolean isMySelf=false;
	private String toUid="";
	
	private HomeAdapter1 pHomeAdapter;
	
	private boolean isLoadMore=false;
	private List<PersionInfo> groupList=new ArrayList<PersionInfo>();

	private FriendCircleService friendCircleService=new FriendCircleServiceImpl();
	/**
	 * A page with at least this many items means more may follow; fewer ends paging.
	 */
	private int pageSize=15;
	/**
	 * Paging cursor: the circleId of the last item of the latest page, sent only when loading
	 * more.
	 */
	private String lastId="";
	private String curDataTime=null;
	
	private boolean isFirst=true;
	
	/**
	 * Chooses which details object fills the header and which info screen an avatar tap opens; the
	 * default "P" can be replaced by the intent, by initBar or by the profile response.
	 */
	private String type = "P";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_pfriend_circle);
		account=AccountManager.getInstance().getCurrentAccount();
		getBundleData();
		initBar();
		initData();
		getPersonInfo();
		addFirstFixed();
		setListener();
		getData();
	}
	private void getBundleData(){
		// name is read only when a toUid extra is present; otherwise toUid stays "" and name keeps
		// its default.
		if(getIntent()!=null&&getIntent().getStringExtra("toUid")!=null){
			toUid=getIntent().getStringExtra("toUid");
			name=getIntent().getStringExtra("name");
		}
		if(getIntent().getStringExtra("type")!=null){
			type=getIntent().getStringExtra("type");
		}
	}
	
	public void onEventMainThread(Message message) {
		// circle deleted or inserted: reload from the first page
		if (message.what == Envs.DELETEPERSIONINFOSUCCESS
				|| message.what == Envs.PUBLISHSUCCESS) {
			// Clearing isLoadMore makes wrapData clear the list and rebuild it from the first
			// page.
			isFirst = true;
			isLoadMore = false;
			getData();
		}
	}
	
	private void initData(){
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		// Today's date, formatted as year-month-day, later stamped on the fixed entry.
		curDataTime=df.format(new Date());
		
		View headView=getLayoutInflater().inflate(R.layout.activity_pfriend_circle_header, null);
		// Binds the @ViewInject fields that belong to the inflated header, so img_avatar, txt_name
		// and txtSign are set before setListener and updateUI use them.
		FinalActivity.initInjectedView(this, headView);
		
		pfcLV.addHeaderView(headView);
		pfcLV.setMode(PullToRefreshBase.Mode.BOTH);	
		pfcLV.getRefreshableView().setDividerHeight(0);
		pfcLV.getRefreshableView().setCacheColorHint(0);
		pfcLV.getRefreshableView().setSelector(new ColorDrawable(0));
		pfcLV.getRefreshableView().setFastScrollEnabled(false);
		if (toUid == null) {
			toUid = "";
		}
		// Keys the stored refresh time per profile, so each user's list keeps its own "last
		// updated" value.
		pfcLV.setTimeTag(this.getClass().getSimpleName() + toUid);
		// Changes only the pull-up (end) labels; the pull-down labels keep the widget defaults.
		ILoadingLayout endLabels=pfcLV.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));
		pHomeAdapter=new HomeAdapter1(this, groupList);
		pfcLV.setAdapter(pHomeAdapter);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this,
				getResources().getDrawable(com.selbevia.qzc.R.drawable.back),
				"");
		// toUid is already non-null here because getBundleData defaults it to "". The uid is
		// compared as a string, so uid 42 matches "42". For the own profile, the account's type
		// replaces any type passed in the intent.
		if (account != null && toUid.equals(account.getUid() + "")) {
			isMySelf = true;
			type = AccountManager.getInstance().getType();
		} else {
			isMySelf = false;
		}
		bar.setTitle("动态");
		
		setHeaderBar(bar.getBar());
	}
	
	private void setListener(){
		pfcLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore=false;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore=true;
				getData();
			}
		});
		
		img_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Types C and K both open the company screen from cDetails. A tap before the
				// profile response arrives, or with no details for the current type, does nothing.
				if (cDetails!=null&&(type.equals("C")||type.equals("K"))) {
					Intent intent=new Intent(HomeActivity1.this, CInfoActivity.class);
					intent.putExtra("uid", cDetails.getUid());
					HomeActivity1.this.startActivity(intent);
				}else if(pDetails!=null&&type.equals("P")){
					Intent intent=new Intent(HomeActivity1.this, PInfoActivity.class);
					intent.putExtra("uid", pDetails.getUid());
					HomeActivity1.this.startActivity(intent);
				}else if(gDetails!=null&&type.equals("G")){
					Intent intent=new Intent(HomeActivity1.this, GInfoActivity.class);
					intent.putExtra("uid", gDetails.getUid());
					HomeActivity1.this.startActivity(intent);
				}
				
			}
		});
	}
	
	public void performPulling() {
		pfcLV.setRefreshing();
	}
	
	public void stopPulling(boolean isSuccess){
		// The success variant is used only for a response with code 200; failed or unparsable
		// responses use the plain completion.
		if(isSuccess){
			pfcLV.onRefreshSuccessComplete();
		}else{
			pfcLV.onRefreshComplete();
		}
    }
	
	private void getPersonInfo(){
		RoleService roleService=new RoleServiceImpl();
		RequestParams params=new RequestParams();
		if (toUid==null) {
			toUid="";
		}
		params.put("toUid", toUid);
		params.put("isFriend", true);
		roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getInt("code")==200){
						// Without an "info" object the header keeps its initial empty state.
						boolean flag=response.isNull("info");
						if(!flag){
							JSONObject resp=response.getJSONObject("info");
							if(!resp.isNull("person")){
								pDetails=JSON.parseObject(resp.getString("person"), PDetails.class);
								// Each section present is parsed, and type follows the section
								// whose uid equals toUid. They are checked in the order person,
								// office, company, gov, so if several match, the last one wins.
								if (toUid.equals(pDetails.getUid() + "")) {
									type = "P";
								}
							}
							if(!resp.isNull("office")){
								kDetails=JSON.parseObject(resp.getString("office"), KDetails.class);
								if (toUid.equals(kDetails.getUid() + "")) {
									type = "K";
								}
							}
							if(!resp.isNull("company")){
								cDetails=JSON.parseObject(resp.getString("company"), CDetails.class);
								if (toUid.equals(cDetails.getUid() + "")) {
									type = "C";
								}
							}
							if(!resp.isNull("gov")){
								gDetails=JSON.parseObject(resp.getString("gov"), GDetails.class);
								if (toUid.equals(gDetails.getUid() + "")) {
									type = "G";
								}
							}
							updateUI();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void updateUI(){
		// K is shown from cDetails, as is C. If the details for the current type are null, the
		// header is left unchanged.
		if (cDetails!=null&&(type.equals("C")||type.equals("K"))) {
			ImageUtils.getInstance().displayFilletImage(img_avatar, cDetails.getPic(), R.drawable.default_avatar);
			txt_name.setText(cDetails.getName());
			txtSign.setText(cDetails.getMainBusiness());
		}else if(pDetails!=null&&type.equals("P")){
			ImageUtils.getInstance().displayFilletImage(img_avatar, pDetails.getPic(), R.drawable.default_avatar);
			txt_name.setText(pDetails.getName());
			txtSign.setText(pDetails.getSigner());
		}else if(gDetails!=null&&type.equals("G")){
			ImageUtils.getInstance().displayFilletImage(img_avatar, gDetails.getPic(), R.drawable.default_avatar);
			txt_name.setText(gDetails.getName());
			txtSign.setText(gDetails.getIntro());
		}
	}
			
	private void getData(){
		if(!isFirst){
			isFirst=false;
			HttpUtil.setNextNoShowLoading(false);
		}
		
		RequestParams params=new RequestParams();
		if (toUid==null) {
			toUid="";
		}
		// On the signed-in user's own profile of type K, the list is requested for the account's
		// linkId rather than its uid.
		if (isMySelf&&type.equals("K")) {
			params.put("toUid", account.getLinkId());
		}else{
			params.put("toUid", toUid);
		}
		// Without lastId the server is asked for the first page.
		if(isLoadMore){
			params.put("lastId", lastId);
		}
		params.put("pageSize", pageSize);
		friendCircleService.getProfileCircleList(params, new JsonHttpResponseHandler(){
			
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getInt("code")==200){
						stopPulling(true);
						boolean flag=response.isNull("info");
						if(!flag){
							JSONArray info=response.getJSONArray("info");
							if(info!=null&&info.length()>0){
								List<PersionInfo> tempList=JSON.parseArray(info.toString(), PersionInfo.class);
								// The cursor advances only on a non-empty page; an empty page
								// keeps the previous lastId.
								PersionInfo lastItem=tempList.get(tempList.size()-1);
								lastId=lastItem.getCircleId();
								wrapData(tempList);
							}else{
								// Both an empty array and a null "info" count as an empty page; on
								// a refresh this still clears the old items.
								wrapData(null);
							}
						}else{
							wrapData(null);
						}
						if(pHomeAdapter!=null){
							pHomeAdapter.notifyDataSetChanged();
						}
					}else{
						// On a non-200 code, a JSON error or either failure callback, the list and
						// cursor are left as they were and only the spinner stops.
						stopPulling(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopPulling(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				stopPulling(false);
			}
		});
	}
	
	private void addFirstFixed(){
		// isMySelf is true only when account is non-null, so account is safe to read here. Account
		// types 1, 2 or 3 get a fixed placeholder entry, dated today, at the head of the list. It
		// is added here and again after every clear in wrapData.
		if(isMySelf&&(account.getType()==1||account.getType()==2||account.getType()==3)){	
			PersionInfo fixed=new PersionInfo();
			fixed.setFixed(true);
			fixed.setDateTime(curDataTime);
			groupList.add(fixed);
		}
	}
	
	private void wrapData(List<PersionInfo> tempList){
		// Loading more appends to the list; a refresh clears it and puts the fixed entry back
		// first. With pageSize 15, a page of 15 keeps paging open, a page of 9 marks no more data,
		// and an empty page also marks no more data.
		if(isLoadMore){
			if(tempList!=null&&tempList.size()>0){
				groupList.addAll(tempList);
				if (tempList.size()>=pageSize) {
					pfcLV.setNoMoreData(false);
				}else{
					pfcLV.setNoMoreData(true);
				}
			}else{
				pfcLV.setNoMoreData(true);
			}
		}else{
			groupList.clear();
			addFirstFixed();
			if (tempList!=null&&tempList.size()>0) {
				groupList.addAll(tempList);
				if (tempList.size()>=pageSize) {
					pfcLV.setNoMoreData(false);
				}else{
					pfcLV.setNoMoreData(true);
				}
			}else{
				pfcLV.setNoMoreData(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the event bus registration made in onCreate, so reload messages stop after the
		// screen is gone.
		BusProvider.getEventBusInstance().unregister(this);
	}
}
