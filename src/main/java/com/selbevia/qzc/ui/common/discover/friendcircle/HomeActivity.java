/*
 * Shows one user's profile page: a header with avatar, name and sign, above a pull-to-refresh list
 * of that user's circle posts grouped by date. The header comes from one role-service request, and
 * posts come in pages of pageSize from the friend-circle service. Each page is folded into
 * groupList, a list of single-key maps from a date string to that date's posts, which HomeAdapter
 * renders in place. Pulling down or an event-bus publish/delete message reloads from the first
 * page, and pulling up sends lastId to get the next page. onCreate's call order matters: toUid,
 * isMySelf and curDataTime must be set before the fixed entry is added.
 */
package com.selbevia.qzc.ui.common.discover.friendcircle;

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
import com.selbevia.qzc.ui.common.discover.adapter.HomeAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息主页
 */
@SuppressWarnings("deprecation")
@Deprecated
public class HomeActivity extends BaseActivity {

	/**
	 * Logged-in account, or null; initBar compares its uid with toUid to decide isMySelf.
	 */
	private Account account;
	@ViewInject(id = R.id.pfc_lv)
	private PullToRefreshListView pfcLV;
	@ViewInject(id = R.id.img_avatar)
	private BoderImageView img_avatar;
	@ViewInject(id = R.id.txt_name)
	private TextView txt_name;
	@ViewInject(id = R.id.txtSign)
	private TextView txtSign;

	/**
	 * Replaced only when a toUid extra is present, and then by the name extra as it stands.
	 */
	private String name = "我";
	private PDetails pDetails;// 个人信息
	private KDetails kDetails;// 机构信息
	private CDetails cDetails;// 企业信息
	private GDetails gDetails;// 政府信息
	private HomeAdapter pHomeAdapter;
	/**
	 * Set in initBar; when true, every reload puts a fixed entry dated today at the head of
	 * groupList.
	 */
	private boolean isMySelf = false;
	private String toUid = "";
	private boolean isLoadMore = false;// false 下滑刷新 true 上拉加载
	/**
	 * Each element holds exactly one date key mapped to that date's posts in arrival order; the
	 * adapter keeps this same list, so it is cleared and refilled, never reassigned.
	 */
	private List<Map<String, List<PersionInfo>>> groupList = new ArrayList<Map<String, List<PersionInfo>>>();

	private FriendCircleService friendCircleService = new FriendCircleServiceImpl();
	private int pageSize = 15;// 每页条数
	/**
	 * Circle id of the last post of the latest non-empty page; sent as the paging cursor only on
	 * pull-up.
	 */
	private String lastId = "";
	/**
	 * Today's date as yyyy-MM-dd, set in initData and used as the fixed entry's date key.
	 */
	private String curDataTime = null;
	private boolean isFirst = true;
	private String type = "P";
	/**
	 * Key of the last group in groupList; setData appends to that group while incoming dates equal
	 * it.
	 */
	private String lastDateTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive bus messages; it is undone in onDestroy.
		BusProvider.getEventBusInstance().register(this);
		setContentView(R.layout.activity_pfriend_circle);
		account = AccountManager.getInstance().getCurrentAccount();
		// getBundleData runs first because initBar compares toUid, and initBar must run before
		// addFirstFixed, which reads isMySelf.
		getBundleData();
		initBar();
		initData();
		getPersonInfo();
		addFirstFixed();
		setListener();
		getData();
	}

	private void getBundleData() {
		// toUid and name are taken together, while the type extra is read on its own.
		if (getIntent() != null && getIntent().getStringExtra("toUid") != null) {
			toUid = getIntent().getStringExtra("toUid");
			name = getIntent().getStringExtra("name");
		}
		if (getIntent().getStringExtra("type") != null) {
			type = getIntent().getStringExtra("type");
		}
	}

	/**
	 * A delete or publish success reloads the first page; other message codes are ignored.
	 */
	public void onEventMainThread(Message message) {
		if (message.what == Envs.DELETEPERSIONINFOSUCCESS
				|| message.what == Envs.PUBLISHSUCCESS) {
			isFirst = true;
			isLoadMore = false;
			getData();
		}
	}

	private void initData() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		curDataTime = df.format(new Date());

		View headView = getLayoutInflater().inflate(
				R.layout.activity_pfriend_circle_header, null);
		// Binds the @ViewInject fields found in the header layout (avatar, name, sign), which
		// setContentView's layout alone does not provide.
		FinalActivity.initInjectedView(this, headView);
		pfcLV.addHeaderView(headView);
		pfcLV.setMode(PullToRefreshBase.Mode.BOTH);
		pfcLV.getRefreshableView().setDividerHeight(0);
		pfcLV.getRefreshableView().setCacheColorHint(0);
		pfcLV.getRefreshableView().setFastScrollEnabled(false);
		if (toUid == null) {
			toUid = "";
		}
		// Appending toUid gives each viewed user a distinct time tag.
		pfcLV.setTimeTag(this.getClass().getSimpleName() + toUid);
		// Proxy for the end (pull-up) loading layout only, so just the pull-up label changes.
		ILoadingLayout endLabels = pfcLV.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(
				R.string.pull_to_refresh_pullup_label));
		pHomeAdapter = new HomeAdapter(HomeActivity.this, groupList); // 圈子数据
		pfcLV.setAdapter(pHomeAdapter);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "");
		// The uid is compared as a string; on one's own page the type extra is replaced by the
		// account's type.
		if (account != null && toUid.equals(account.getUid() + "")) {
			isMySelf = true;
			type = AccountManager.getInstance().getType();
		} else {
			isMySelf = false;
		}
		bar.setTitle("动态");
		setHeaderBar(bar.getBar());
	}

	private void setListener() {
		// Both directions call getData; isLoadMore tells wrapData whether to replace the list or
		// append to it.
		pfcLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore = false;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore = true;
				getData();
			}
		});
	}

	public void performPulling() {
		pfcLV.setRefreshing();
	}

	/**
	 * Success and failure end the refresh through different widget calls.
	 */
	public void stopPulling(boolean isSuccess) {
		if (isSuccess) {
			pfcLV.onRefreshSuccessComplete();
		} else {
			pfcLV.onRefreshComplete();
		}
	}

	/**
	 * 获得个人信息
	 */
	private void getPersonInfo() {
		RoleService roleService = new RoleServiceImpl();
		RequestParams params = new RequestParams();
		if (toUid == null) {
			toUid = "";
		}
		params.put("toUid", toUid);
		params.put("isFriend", true);
		// Each of the four sections is parsed only when present and non-null; updateUI then picks
		// one by type. If info is null the header keeps its defaults.
		roleService.getSingleRoleInfo(params,
				new com.loopj.android.http.JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("code") == 200) {// 请求成功
								boolean flag = response.isNull("info");
								if (flag == false) {
									JSONObject resp = response.getJSONObject("info");
									if (!resp.isNull("person")) {
										pDetails = JSON.parseObject(resp.getString("person"),
												PDetails.class);
									}
									if (!resp.isNull("office")) {
										kDetails = JSON.parseObject(resp.getString("office"),
												KDetails.class);
									}
									if (!resp.isNull("company")) {
										cDetails = JSON.parseObject(resp.getString("company"),
												CDetails.class);
									}
									if (!resp.isNull("gov")) {
										gDetails = JSON.parseObject(resp.getString("gov"),
												GDetails.class);
									}
									updateUI();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * Types C and K both use the company details. If the section matching the type is null, no
	 * branch runs; for example, type K with only an office section leaves the header unchanged.
	 */
	private void updateUI() {
		if (cDetails != null && (type.equals("C") || type.equals("K"))) {
			ImageUtils.getInstance().displayFilletImage(img_avatar, cDetails.getPic(),
					R.drawable.default_avatar);
			txt_name.setText(cDetails.getName());
			txtSign.setText(cDetails.getMainBusiness());
		} else if (pDetails != null && type.equals("P")) {
			ImageUtils.getInstance().displayFilletImage(img_avatar, pDetails.getPic(),
					R.drawable.default_avatar);
			txt_name.setText(pDetails.getName());
			txtSign.setText(pDetails.getSigner());
		} else if (gDetails != null && type.equals("G")) {
			ImageUtils.getInstance().displayFilletImage(img_avatar, gDetails.getDept(),
					R.drawable.default_avatar);
			txt_name.setText(gDetails.getName());
			txtSign.setText(gDetails.getName());
		}
	}

	/**
	 * 获取个人的动态信息
	 * 
	 */
	private void getData() {
		if (isFirst == false) {
			isFirst = false;
			HttpUtil.setNextNoShowLoading(false);
		}
		RequestParams params = new RequestParams();
		if (toUid == null) {
			toUid = "";
		}
		params.put("toUid", toUid);
		// A first-page request omits lastId, so the cursor matters only when appending.
		if (isLoadMore) {
			params.put("lastId", lastId);
		}
		params.put("pageSize", pageSize);
		friendCircleService.getProfileCircleList(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 200) {// 请求成功
						stopPulling(true);
						boolean flag = response.isNull("info");
						if (flag == false) {
							JSONArray info = response.getJSONArray("info");
							if (info != null && info.length() > 0) {
								List<PersionInfo> tempList = JSON.parseArray(info.toString(),
										PersionInfo.class);
								// The page's last item becomes the cursor for the next pull-up.
								PersionInfo lastItem = tempList.get(tempList.size() - 1);
								lastId = lastItem.getCircleId();
								wrapData(tempList);
							} else {
								// An empty array and a null info are handled alike, so a reload
								// still shows the fixed entry alone.
								wrapData(null);
							}
						} else {
							wrapData(null);
						}
						if (pHomeAdapter != null) {
							pHomeAdapter.notifyDataSetChanged();
						}
					} else {
						// A non-200 code ends the pull but leaves the list as it was.
						stopPulling(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopPulling(false);
				}
			};

			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopPulling(false);
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				stopPulling(false);
			}
		});
	}

	/**
	 * The fixed entry forms the first group and sets lastDateTime, so posts dated today join its
	 * group in setData instead of starting a new one.
	 */
	private void addFirstFixed() {
		if (isMySelf) {
			Map<String, List<PersionInfo>> mapTemp = new HashMap<String, List<PersionInfo>>();
			List<PersionInfo> tempList = new ArrayList<PersionInfo>();
			PersionInfo fixed = new PersionInfo();
			fixed.setFixed(true);
			fixed.setDateTime(curDataTime);
			tempList.add(fixed);
			lastDateTime = curDataTime;
			mapTemp.put(curDataTime, tempList);
			groupList.add(mapTemp);
		}
	}

	private void addFirstFixed(List<PersionInfo> tempList) {
		if (tempList == null) {
			tempList = new ArrayList<PersionInfo>();
		}
		if (!isLoadMore && isMySelf) {
			PersionInfo fixed = new PersionInfo();
			fixed.setFixed(true);
			fixed.setDateTime(curDataTime);
			if (tempList != null) {
				tempList.add(0, fixed);
			}
		}
	}

	/**
	 * A reload clears groupList and re-adds the fixed entry before the page. More data stays
	 * enabled only when a full page arrives: with pageSize 15, 15 posts keep pull-up active, and 9
	 * or 0 disable it.
	 */
	private void wrapData(List<PersionInfo> tempList) {
		if (isLoadMore) {// 加载下一页
			if (tempList != null && tempList.size() > 0) {
				setData(tempList);
				if (tempList.size() >= pageSize) {
					pfcLV.setNoMoreData(false);
				} else {
					pfcLV.setNoMoreData(true);
				}
			} else {
				pfcLV.setNoMoreData(true);
			}
		} else {
			groupList.clear();
			addFirstFixed();
			if (tempList != null && tempList.size() > 0) {
				setData(tempList);
				if (tempList.size() >= pageSize) {
					pfcLV.setNoMoreData(false);
				} else {
					pfcLV.setNoMoreData(true);
				}
			} else {
				pfcLV.setNoMoreData(true);
			}
		}
	}

	private void setData(List<PersionInfo> tempList) {
		for (int i = 0; i < tempList.size(); i++) {
			// groupList is empty here only on a reload of someone else's page, where no fixed
			// entry was added.
			if (groupList.size() == 0) {// 说明第一次加载的时候。
				PersionInfo info = tempList.get(i);
				String infoDateTime = info.getDateTime();
				// Posts with a null dateTime are skipped in both branches.
				if (infoDateTime != null) {
					Map<String, List<PersionInfo>> newMap = new HashMap<String, List<PersionInfo>>();
					List<PersionInfo> newList = new ArrayList<PersionInfo>();
					newList.add(info);
					newMap.put(infoDateTime, newList);
					groupList.add(newMap);
					lastDateTime = infoDateTime;
				}
			} else {
				// Worked case: groupList holds today's fixed group T with lastDateTime T, and the
				// page brings dates T, T, Y, T. The first two join T, Y opens a new group, and the
				// last T opens another T group, because only the last group is compared. On
				// load-more, a first post dated like the last group continues that group across
				// pages.
				Map<String, List<PersionInfo>> lastMap = groupList.get(groupList.size() - 1);
				List<PersionInfo> listTemp = lastMap.get(lastDateTime);
				PersionInfo info = tempList.get(i);
				String infoDateTime = info.getDateTime();
				if (infoDateTime != null) {
					if (info.getDateTime().equals(lastDateTime)) {
						listTemp.add(info);
					} else {
						Map<String, List<PersionInfo>> newMap = new HashMap<String, List<PersionInfo>>();
						List<PersionInfo> newList = new ArrayList<PersionInfo>();
						newList.add(info);
						newMap.put(infoDateTime, newList);
						groupList.add(newMap);
						lastDateTime = infoDateTime;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate so the bus no longer delivers to this activity.
		BusProvider.getEventBusInstance().unregister(this);
	}
}
