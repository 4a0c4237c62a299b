package com.selbevia.qzc.ui.common.info.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Adspromotion;
import com.selbevia.qzc.bean.Message;
import com.selbevia.qzc.bean.PushInfo;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.adspromotion.AdspromotionService;
import com.selbevia.qzc.service.adspromotion.AdspromotionServiceImpl;
import com.selbevia.qzc.service.huanxin.HuanXinServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseFragment;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.ui.common.info.activity.SystemInfoListActivity;
import com.selbevia.qzc.ui.common.info.adapter.InfoAdapter;
import com.selbevia.qzc.ui.common.info.adapter.YouLikeAdapter;
import com.selbevia.qzc.ui.common.me.activity.ShowWebActivity;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.PreferenceManager;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.pulltorefresh.ILoadingLayout;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshBase;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenu;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenuCreator;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenuItem;
import com.selbevia.qzc.widget.swipemenulistview.SwipeMenuListView;

import emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListFragment extends BaseFragment implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

  private RoleService roleService = new RoleServiceImpl();

  @ViewInject(id = R.id.infoListView)
  private PullToRefreshListView infoListView;

  /**
   * Sent as the pageSize parameter; only the first returned record is used.
   */
  private int pageSize = 1;
  private List<Message> pushMsgList = new ArrayList<Message>();
  private List<Message> recordConList = new ArrayList<Message>();

  private boolean hasUnReadPush = false;
  private InfoAdapter infoAdapter = null;
  private HuanXinServiceImpl huanxinServicew = new HuanXinServiceImpl();
  private boolean hidden;

  @ViewInject(id = R.id.rel_help)
  RelativeLayout rel_help;

  @ViewInject(id = R.id.rel_info)
  RelativeLayout rel_info;

  @ViewInject(id = R.id.txt_message_info)
  EmojiconTextView txt_message_info;

  @ViewInject(id = R.id.txt_time_info)
  TextView txt_time_info;

  @ViewInject(id = R.id.img_red_circle)
  ImageView img_red_circle;

  @ViewInject(click = "showLike", id = R.id.guessYouLike)
  private LinearLayout guessYouLike;

  @ViewInject(id = R.id.lv)
  private PullToRefreshListView lv;

  private AdspromotionService adspromotionService = new AdspromotionServiceImpl();
  private boolean isLoadMore;
  private PushMessage pushMessage = null;
  private HeaderBar bar;
  private YouLikeAdapter youlikeAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_infolist, null);
    // Registered here and unregistered in onDestroy, so events can arrive while the view is
    // rebuilt.
    BusProvider.getEventBusInstance().register(this);
    FinalActivity.initInjectedView(this, rootView);
    initBar();
    initInfoData();
    initGuessLikeData();
    setListener();
    refresh(true);
    return rootView;
  }

  private void initBar() {
    bar = new HeaderBar(getActivity());
    // The last two strings match the names of the msg(View) and guessYouLike(View) methods below;
    // keep them in step when renaming.
    bar.setTab(this, "消息", "猜你喜欢", "msg", "guessYouLike");
    setHeaderBar(bar.getBar());
  }

  @Override
  public void onResume() {
    super.onResume();
    Account account = AccountManager.getInstance().getCurrentAccount();
    // resetCircle reads the account uid, so it runs only while logged in.
    if(account!=null){
      resetCircle();
    }
  }

  private void resetCircle() {
    Account account = AccountManager.getInstance().getCurrentAccount();
    int msgId = PreferenceManager.getInstance().getPreferencesforInt(Envs.viewInfo + account.getUid(), 0);
    // Same unread rule as getLocalData, checked against the push cached from the last fetch.
    if (pushMessage != null && pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2") && Integer.valueOf(pushMessage.getId()).intValue() > msgId) {
      hasUnReadPush = true;
      img_red_circle.setVisibility(View.VISIBLE);
    } else {
      hasUnReadPush = false;
      img_red_circle.setVisibility(View.GONE);
    }
    getAllConversations(false);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  public void refresh(boolean isRefresh) {
    getSysInfo(isRefresh);
  }

  private void initGuessLikeData() {
    lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    lv.getRefreshableView().setDividerHeight(0);
    lv.getRefreshableView().setCacheColorHint(0);
    lv.getRefreshableView().setFastScrollEnabled(false);
    lv.setTimeTag(this.getClass().getSimpleName());

    ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
    endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));

    lv.setOnItemClickListener(youlikeOnItemClick);
    youlikeAdapter = new YouLikeAdapter(getActivity(), null);
    lv.setAdapter(youlikeAdapter);
    getLikeData();
  }

  private void initInfoData() {
    View head = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_info_head, null);
    infoListView.addHeaderView(head);
    // The help and system-info views live in the header layout, so they are injected only after it
    // is inflated, and before initHelpHead attaches listeners to them.
    FinalActivity.initInjectedView(this, head);
    initHelpHead(head);
    infoListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    infoListView.getRefreshableView().setCacheColorHint(0);
    infoListView.getRefreshableView().setFastScrollEnabled(false);
    infoListView.getRefreshableView().setHeaderDividersEnabled(true);
    infoListView.getRefreshableView().setFooterDividersEnabled(true);
    infoListView.setTimeTag(this.getClass().getSimpleName());

    ILoadingLayout endLabels = infoListView.getLoadingLayoutProxy(false, true);
    endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh_pullup_label));

    SwipeMenuListView swipeMenuListView =
        (SwipeMenuListView) infoListView.getRefreshableView();
    swipeMenuListView.setSwipeDirection(1);
    swipeMenuListView.setNeedSwipe(true);

    SwipeMenuCreator creator = new SwipeMenuCreator() {

      @Override
      public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
        // 90 dp converted to pixels for the current screen density.
        deleteItem.setWidth(DisplayUtils.dip2px(getActivity(), 90.0F));
        deleteItem.setIcon(R.mipmap.ic_delete);
        menu.addMenuItem(deleteItem);
      }
    };
    swipeMenuListView.setMenuCreator(creator);
    infoAdapter = new InfoAdapter(getActivity(), pushMsgList);
    infoListView.setAdapter(infoAdapter);
  }

  private void setListener() {
    ((SwipeMenuListView) infoListView.getRefreshableView())
        .setOnMenuItemClickListener(this);
    infoListView.setOnItemClickListener(this);
    lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        HttpUtil.setNextNoShowLoading(false);
        isLoadMore = false;
        getLikeData();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        HttpUtil.setNextNoShowLoading(false);
        isLoadMore = true;
        getLikeData();
      }
    });
    infoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh(true);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      }
    });
  }

  private void getLikeData() {
    RequestParams params = new RequestParams();
    params.put("areaId", AreaManager.getInstance().getCurrentArea().getId());
    params.put("type", 4);
    adspromotionService.getAdsMsgList(params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
          // Only code 200 counts as success. A null "info" keeps the current items but still ends
          // the pull as a success.
          if (response.getInt("code") == 200) {
            if (!response.isNull("info")) {
              List<Adspromotion> list = JSON.parseArray(response.getString("info"), Adspromotion.class);
              youlikeAdapter.replaceAll(list);
            }
            stopPulling(true);
          } else {
            stopPulling(false);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          stopPulling(false);
        }
      }
    });
  }

  /**
   * true ends the guess-you-like pull as a success; false ends it plainly.
   */
  public void stopPulling(boolean is) {
    if (is) {
      lv.onRefreshSuccessComplete();
    } else {
      lv.onRefreshComplete();
    }
  }

  public void msg(View v) {
    infoListView.setVisibility(View.VISIBLE);
    guessYouLike.setVisibility(View.GONE);
  }

  public void guessYouLike(View v) {
    guessYouLike.setVisibility(View.VISIBLE);
    infoListView.setVisibility(View.GONE);
  }
  private AdapterView.OnItemClickListener youlikeOnItemClick = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The pull-to-refresh list counts header views in position, so they are subtracted to index
      // the adapter data.
      int dataPos = position - lv.getRefreshableView().getHeaderViewsCount();
      Intent in = new Intent(getActivity(), TehuiDetailsActivity.class);
      List<Adspromotion> datas = youlikeAdapter.getData();
      in.putExtra("circleId", datas.get(dataPos).getCircleId());
      startActivity(in);
    }
  };

  @Override
  public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
    delete(position);
    // Deletion happens in delete(); this returns false after it.
    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The info list has the help/system header added, so positions are shifted by the header
    // count; a negative result means the header itself was tapped, and the header handles that
    // with its own listeners.
    int realPos = position - infoListView.getRefreshableView().getHeaderViewsCount();
    if (realPos >= 0) {
      Message message = pushMsgList.get(realPos);
      int type = message.getMsgType();
      if (type == 1) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (pushMessage != null) {
          // Stores the latest push id as viewed for this user, so the red dot stays off on the
          // next resume until a newer push arrives.
          PreferenceManager.getInstance().setPreferencesforInt(Envs.viewInfo + account.getUid(), Integer.valueOf(pushMessage.getId()));
        }
        Intent intent = new Intent(getActivity(), SystemInfoListActivity.class);
        startActivity(intent);
      } else if (type == 2) {
        EMConversation converMsg = pushMsgList.get(realPos).getConverMsg();
        if (converMsg.getExtField() != null && !converMsg.getExtField().equals("")) {
          if (converMsg.getExtField() != null && !converMsg.getExtField().equals("")) {
            Intent in = new Intent(getActivity(), ConversationActivity.class);
            // ext field format: uid;type;name;avatar
            String[] infos = converMsg.getExtField().split(";");
            String toUid = "";
            String toType = "";
            String toName = "";
            String avatar = "";
            if (infos.length > 0) {
              toUid = infos[0];
            }
            if (infos.length > 1) {
              toType = infos[1];
            }
            if (infos.length > 2) {
              toName = infos[2];
            }
            if (infos.length > 3) {
              avatar = infos[3];
            }
            // Fields missing from the ext field are passed on as empty strings.
            in.putExtra("type", toType);
            in.putExtra("uid", toUid);
            in.putExtra("avatar", avatar);
            in.putExtra("name", toName);
            startActivityRightTranslation(in);
          }
        }
      }
    }
  }

  private void delete(int position) {
    final Message msg = pushMsgList.get(position);
    if (msg.getMsgType() == 1) {
      delPush(position);
    } else {
      delConversation(msg.getConverMsg(), position);
    }
  }

  private void delPush(final int position) {
    RequestParams params = new RequestParams();
    // Sends "all", so the server removes every push record, not just this row. The row is removed
    // locally only after a code 200 reply.
    params.put("msgId", "all");
    roleService.delPush(params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
          if (response.getInt("code") == 200) {
            pushMsgList.remove(position);
            infoAdapter.notifyDataSetChanged();
            hasUnReadPush = false;
            ((MainActivity) getActivity()).updateUnreadLabel(false);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void delConversation(EMConversation conversation, int position) {
    // The row is removed at once, without waiting on any server reply.
    EMClient.getInstance().chatManager().deleteConversation(conversation.getUserName(), true);
    pushMsgList.remove(position);
    infoAdapter.notifyDataSetChanged();
    // The unread label follows only hasUnReadPush, not chat unread counts.
    if (hasUnReadPush) {
      ((MainActivity) getActivity()).updateUnreadLabel(true);
    } else {
      ((MainActivity) getActivity()).updateUnreadLabel(false);
    }
  }

  /**
   * Event codes: 18 reloads the conversations, 23 shows the push carried in obj, and 24 clears the
   * header.
   */
  public void onEventMainThread(android.os.Message message) {
    if (message.what == Envs.REFRESH_CONVERATION) {
      getAllConversations(false);
    }
    if (message.what == Envs.UPDATE_INFO) {
      updateUIWithInfo((PushMessage) message.obj);
    }
    if (message.what == Envs.UPDATE_INFO_CLEAR) {
      updateUIWithInfo(null);
    }
  }

  private synchronized void getSysInfo(boolean isRefresh) {
    getLocalData(isRefresh);
  }

  private synchronized void getAllConversations(boolean isRefresh) {
    // Rows are built in the map's key order and ordered afterwards by sort().
    Map<String, EMConversation> converations = huanxinServicew.getAllConversations();
    Set<String> keyset = converations.keySet();
    recordConList.clear();
    int i = 0;
    for (String str : keyset) {
      EMConversation converation = converations.get(str);
      Message message = new Message();
      message.setMsgType(2);
      message.setConverMsg(converation);
      if (converation.getLastMessage() != null) {
        message.setLastTime(converation.getLastMessage().getMsgTime());
      }
      String username = converation.getUserName();
      // Conversations with an empty username are not listed, but they are still counted in i and
      // may still be looked up below.
      if (username.length() != 0) {
        recordConList.add(message);
      }
      // A refresh re-resolves every conversation; otherwise only conversations whose ext field is
      // still empty are looked up.
      if (isRefresh) {
        getPerInfo(converation, i);
      }
      if(!isRefresh){
        if(converation.getExtField()==null || converation.getExtField().equals("")){
          getPerInfo(converation, i);
        }
      }
      i++;
    }
    sort();
    // pushMsgList is the list the adapter was built with, so it is cleared and refilled in place;
    // assigning a new list here would leave the adapter showing the old rows.
    pushMsgList.clear();

    pushMsgList.addAll(recordConList);
    infoAdapter.notifyDataSetChanged();

    if (hasUnReadPush) {
      ((MainActivity) getActivity()).updateUnreadLabel(true);
    } else {
      ((MainActivity) getActivity()).updateUnreadLabel(false);
    }

  }

  private synchronized void getPerInfo(final EMConversation converation, final int pos) {
    String username = converation.getUserName();
    String s;
    // An empty username has no uid of its own, so the current account's uid is looked up instead.
    if (username.length() == 0) {
      s = "" + AccountManager.getInstance().getCurrentAccount().getUid();
    } else {
      // Drops the first three characters of the chat username to get the uid, e.g. "abc123" gives
      // "123"; usernames are expected to be at least three characters long.
      s = username.substring(3);
    }
    HttpUtil.setNextNoShowLoading(false);
    final String uid = s;
    roleService.getUserGroupInfo(s, null, null, new ServiceCallBack<List<UserGroupInfo>>() {
      @Override
      public void onSuccess(List<UserGroupInfo> obj) {
        if (obj != null && obj.size() != 0) {
          String type = "P";
          String headPic = "";
          if (obj != null && obj.size() > 0 && obj.get(0) != null) {
            int typeTemp = obj.get(0).getType();
            // Maps user type 1..4 to P, C, G, K; any other value keeps the default "P".
            if (typeTemp == 1) {
              type = "P";
            } else if (typeTemp == 2) {
              type = "C";
            } else if (typeTemp == 3) {
              type = "G";
            } else if (typeTemp == 4) {
              type = "K";
            }
            String name;
            // An empty or null nickname falls back to the plain name.
            if (obj.get(0).getNickName() != null && !obj.get(0).getNickName().equals("")) {
              name = obj.get(0).getNickName();
            } else {
              name = obj.get(0).getName();
            }
            if (obj.get(0).getPic() != null) {
              headPic = obj.get(0).getPic();
            }
            // Builds the ext field that onItemClick splits on ";", e.g. uid "123", type 2, name
            // "Ann", no picture gives "123;C;Ann;".
            String info = uid + ";" + type + ";" + name + ";" + headPic;
            converation.setExtField(info);
            infoAdapter.notifyDataSetChanged();
          }
        } else {
          // No user found for this uid, so the conversation is removed from the list and from the
          // chat client.
          int index = -1;
          for (int k = 0; k < pushMsgList.size(); k++) {
            if (pushMsgList.get(k).getConverMsg() == converation) {
              index = k;
              break;
            }
          }
          if (index >= 0) {
            delConversation(converation, index);
          } else {
            EMClient.getInstance().chatManager().deleteConversation(converation.getUserName(), true);
          }
        }
      }

      @Override
      public void onFailure(String message) {
        // A failed lookup only ends the info list pull; the row keeps whatever ext field it had.
        stopInfoListPulling(false);
      }
    });
  }

  /**
   * Same as stopPulling, but for the message list.
   */
  public void stopInfoListPulling(boolean is) {
    if (is) {
      infoListView.onRefreshSuccessComplete();
    } else {
      infoListView.onRefreshComplete();
    }
  }

  private synchronized void sort() {
    List<Message> list = new ArrayList<Message>();
    if (recordConList != null && recordConList.size() > 0) {
      List<Pair<Long, Message>> sortList = new ArrayList<Pair<Long, Message>>();
      synchronized (recordConList) {
        for (Message mConversation : recordConList) {
          sortList.add(new Pair<Long, Message>(mConversation.getLastTime(), mConversation));
        }
      }
      try {
        sortMessageByLastTime(sortList);
      } catch (Exception e) {
        e.printStackTrace();
      }
      for (Pair<Long, Message> sortItem : sortList) {
        list.add(sortItem.second);
      }
      // The sorted copy replaces recordConList only when there is something to sort; an empty list
      // is left as is.
      recordConList = list;
    }
  }

  private void sortMessageByLastTime(List<Pair<Long, Message>> messageList) {
    Collections.sort(messageList, new Comparator<Pair<Long, Message>>() {
      @Override
      public int compare(Pair<Long, Message> con1, Pair<Long, Message> con2) {
        // Sorts newest first. Equal times compare as 0, and Collections.sort is stable, so ties
        // keep the map's iteration order.
        if (con1.first.longValue() == con2.first.longValue()) {
          return 0;
        } else if (con2.first > con1.first) {
          return 1;
        } else {
          return -1;
        }
      }
    });
  }

  private void getLocalData(boolean isRefresh) {
    HttpUtil.setNextNoShowLoading(false);
    RequestParams params = new RequestParams();
    params.put("pageSize", pageSize);
    // Copied into a final local so the anonymous callback can read it.
    final boolean isToRefresh = isRefresh;
    roleService.getPushMessageRecord(params, new FastJsonCallBack<PushInfo>() {
      @Override
      public void onSuccess(PushInfo pushInfo) {
        // Ends the info list pull before the header and conversations are rebuilt.
        stopInfoListPulling(true);
        PushMessage pushMessage = null;
        if (pushInfo != null) {
          List<PushMessage> msg = pushInfo.getMsg();
          if (msg != null && msg.size() > 0) {
            pushMessage = msg.get(0);
            // The field is overwritten only when the server returns at least one record; on an
            // empty reply the field keeps the older push while the header is cleared.
            InfoListFragment.this.pushMessage = pushMessage;
          }
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        int msgId = PreferenceManager.getInstance().getPreferencesforInt(Envs.viewInfo + account.getUid(), 0);
        // The red dot needs all of: a latest push marked read state "2", and an id above the last
        // id viewed by this user, e.g. stored 40 and latest 41 shows it. The id must be a numeric
        // string.
        if (pushMessage != null && pushMessage.getIsRead() != null && pushMessage.getIsRead().equals("2") && Integer.valueOf(pushMessage.getId()).intValue() > msgId) {
          hasUnReadPush = true;
        } else {
          hasUnReadPush = false;
        }
        if (getActivity() == null) {
          return;
        }
        updateUIWithInfo(pushMessage);
        getAllConversations(isToRefresh);
      }

      @Override
      public void onFailure() {
        super.onFailure();
        stopInfoListPulling(false);
        // getAllConversations casts getActivity() to MainActivity, so it is skipped once the
        // fragment is detached.
        if (getActivity() != null) {
          getAllConversations(isToRefresh);
        }
      }

      @Override
      public void onFinish() {
        super.onFinish();
      }
    });
  }

  private void updateUIWithInfo(PushMessage pushMessage) {
    if (pushMessage != null) {
      if (pushMessage.getTime() != null) {
        // The time is a numeric string and is converted by DateUtil before formatting; a
        // non-numeric value would throw.
        txt_time_info.setText(DateUtil.getTimestampString(new Date(DateUtil.timeStampPtoJ(Long.parseLong(pushMessage.getTime())))));
      } else {
        txt_time_info.setText("");
      }
      if (pushMessage.getTitle() != null) {
        txt_message_info.setText(pushMessage.getTitle());
      } else {
        txt_message_info.setText("");
      }
      if (hasUnReadPush) {
        img_red_circle.setVisibility(View.VISIBLE);
      } else {
        img_red_circle.setVisibility(View.GONE);
      }
    } else {
      txt_time_info.setText("");
      txt_message_info.setText("");
      img_red_circle.setVisibility(View.GONE);
    }
  }

  private void initHelpHead(View head) {
    rel_help.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent in = new Intent(getActivity(), ShowWebActivity.class);
        in.putExtra("title", "帮助与反馈");
        in.putExtra("backText", "返回");
        in.putExtra("url", "https://www.help.example/app/help/index");
        startActivityRightTranslation(in);
      }
    });
    rel_info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (pushMessage != null) {
          // Same bookkeeping as tapping a push row: the latest id is recorded as viewed before
          // opening the list.
          PreferenceManager.getInstance().setPreferencesforInt(Envs.viewInfo + account.getUid(), Integer.valueOf(pushMessage.getId()));
        }
        Intent intent = new Intent(getActivity(), SystemInfoListActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BusProvider.getEventBusInstance().unregister(this);
  }
}
