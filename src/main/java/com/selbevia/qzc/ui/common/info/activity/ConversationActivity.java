/*
 * Runs a one-to-one chat screen on the EMClient chat SDK, where the peer's chat account is always
 * "qzc" plus toUid. The launch extras choose the mode: "P" and "K" open the conversation at once
 * through initChat. "C" first asks the server for the company's departments, lets the user pick
 * one, requests a customer-service agent for it, and then switches into "K" mode with that agent
 * and a local greeting. Every outgoing message goes through sendMessage, whose status callback
 * refreshes the list and passes send errors to the handler h. The voice, emoji and more buttons
 * keep their on/off state in their view tags, and initInputLayout reads those tags to lay out the
 * input bar.
 */
package com.selbevia.qzc.ui.common.info.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.Constant;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.bean.CustomerService;
import com.selbevia.qzc.bean.Dept;
import com.selbevia.qzc.bean.UserGroupInfo;
import com.selbevia.qzc.config.BusProvider;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.service.service.ServiceService;
import com.selbevia.qzc.service.service.ServiceServiceImpl;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.activity.CInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.KInfoActivity;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;
import com.selbevia.qzc.ui.common.discover.friendcircle.SelectContactsActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectMapPointActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.AppUtils;
import com.selbevia.qzc.util.EaseNotifier;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.KeyBoardUtils;
import com.selbevia.qzc.util.PermissionsChecker;
import com.selbevia.qzc.util.SendMessageUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.util.ZoomUtil;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;
import com.selbevia.qzc.widget.conversation.EaseChatMessageList;
import com.selbevia.qzc.widget.conversation.EaseVoiceRecorderView;
import com.selbevia.qzc.widget.conversation.chatrow.EaseChatRowVoicePlayClickListener;
import com.selbevia.qzc.widget.dailog.niftyDialog.NiftyDialogBuilder;

import emojicon.EmojiconEditText;
import emojicon.EmojiconTextView;
import emojicon.emoji.Emojicon;
import emojicon.emoji.People;
import emojicon.view.EmojiPageView;

import galleryfinal.GalleryFinal;
import galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    @ViewInject(id = R.id.message_list)
    private EaseChatMessageList messageList;
    /**
     * Not injected; initView takes it from messageList, and the pull-to-refresh code reads its
     * first visible position.
     */
    private ListView listView;
    @ViewInject(click = "sendMessBtn", id = R.id.send)
    private TextView send;
    @ViewInject(id = R.id.message)
    private EmojiconEditText message;
    /**
     * This field and easeVoiceRecorderView below inject the same voice_recorder view; only this
     * one is used for touch handling and the recording check.
     */
    @ViewInject(id = R.id.voice_recorder)
    private EaseVoiceRecorderView voiceRecorderView;
    @ViewInject(id = R.id.voice)
    private TextView voice;
    @ViewInject(click = "voiceBtn", id = R.id.voiceBtn)
    private Button voiceBtn;
    @ViewInject(click = "emojinBtn", id = R.id.emojinBtn)
    private Button emojinBtn;
    @ViewInject(click = "moreBtn", id = R.id.moreBtn)
    private Button moreBtn;
    @ViewInject(id = R.id.voice_recorder)
    private EaseVoiceRecorderView easeVoiceRecorderView;
    @ViewInject(id = R.id.menuLayout)
    private FrameLayout menuLayout;
    @ViewInject(id = R.id.emojiSelector)
    private EmojiPageView emojiSelector;
    /**
     * emojiPanle and morePanle both sit inside menuLayout; emojinBtn and moreBtn each show one of
     * them and hide the other.
     */
    @ViewInject(id = R.id.emojiPanle)
    private LinearLayout emojiPanle;
    @ViewInject(id = R.id.morePanle)
    private LinearLayout morePanle;
    @ViewInject(id = R.id.messageLayout)
    private RelativeLayout messageLayout;
    @ViewInject(id = R.id.inputLayout)
    private LinearLayout inputLayout;
    @ViewInject(id = R.id.content)
    private LinearLayout content;
    @ViewInject(click = "selectPhoto", id = R.id.sendPhoto)
    private ImageView sendPhoto;
    @ViewInject(click = "paiPhoto", id = R.id.sendPaiPhoto)
    private ImageView sendPaiPhoto;
    @ViewInject(click = "selectLocation", id = R.id.sendLocation)
    private ImageView sendLocation;
    /**
     * Built in initBar, which must run before any toXChat method because those set the title and
     * the visibility of rightBtn.
     */
    private HeaderBar bar;
    private LinearLayout rightBtn;

    /**
     * Set only in onConversationInit, reached through initChat; in company mode it stays null
     * until an agent has been assigned.
     */
    private EMConversation conversation;
    private CompanyService companyService = new CompanyServiceImpl();
    private ServiceService serviceService = new ServiceServiceImpl();
    /**
     * Cleared once a history page comes back shorter than pagesize or empty; after that a pull
     * only shows the no-more-messages toast.
     */
    protected boolean haveMoreData = true;
    /**
     * Page size for both the first fill in onConversationInit and each pull-to-refresh load.
     */
    protected int pagesize = 20;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected boolean isloading;
    /**
     * Becomes true in onMessageListInit; every messageList.refresh call is guarded by it because
     * the list is not set up before then, for example while the department picker is showing.
     */
    private boolean isMessageListInited = false;
    PermissionsChecker checker = null;
    /**
     * Department picker view added to content by toCChat; distributeKF removes it once an agent is
     * assigned.
     */
    private View selectview;
    private RoleService roleService = new RoleServiceImpl();
    /**
     * Fade-in animation and full-screen text overlay that showText creates on first use and then
     * reuses.
     */
    private AlphaAnimation backdropAnim;
    private EmojiconTextView showtext;
    // 地图选点
    private static final int SELECT_MAP = 0;
    /**
     * Request code shared by forwarding and sendImgFriend; both results end in transToContact.
     */
    private static final int REQUEST_CONTACT = 2;
    /**
     * Confirm prompt for deleting a message; detMessage holds the message chosen by long-press
     * until deleteMsg runs.
     */
    private ActionSheet detMsgSheet;
    private EMMessage detMessage;
    /**
     * Makes the first finish call route back to MainActivity; only a later call reaches
     * super.finish.
     */
    private boolean isfinish;

    private String avatar;

    /**
     * Gets the send errors posted from the status callback in sendMessage and runs the UI work on
     * the thread that created it, which is the main thread because the field is set while the
     * activity is constructed.
     */
    private Handler h = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            // arg1 is 0 on the first permission failure of a message and 1 once that message
            // already carries the "error" attribute, so a resend that fails again adds no second
            // notice.
            if (msg.obj.toString().equals("User has no permission for this operation") && msg.arg1 == 0) {
                // Builds a text message that looks as if it came from the peer to the current user
                // and stores it locally only, so the list shows the refusal notice.
                String id = "qzc" + toUid;
                EMMessage message = EMMessage.createTxtSendMessage("对方已拒绝", id);
                message.setDirection(EMMessage.Direct.RECEIVE);
                message.setFrom(id);
                message.setTo(EMClient.getInstance().getCurrentUser());
                insertMsage(message);
            }
            // Refreshes for every error, so the failed state of the bubble shows even when no
            // notice is inserted.
            if (isMessageListInited) {
                messageList.refresh();
            }
        }

        ;
    };

    /**
     * toName, toType and toUid come from the launch extras; distributeKF replaces all three with
     * the assigned agent's values.
     */
    private String toName;

    private String toType;

    private String toUid;

    /**
     * Message waiting to be forwarded while the contact picker is open; transToContact reads it
     * when the result comes back.
     */
    public EMMessage tranMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for bus events delivered to onEventMainThread; onDestroy unregisters.
        BusProvider.getEventBusInstance().register(this);
        setContentView(R.layout.activity_conversation);
        // 设置关闭动画的类型为左移
        setFinishAnim(TRANSLATION_LEFT);
        checker = new PermissionsChecker(this);
        // The extras must contain type, uid and name; the string comparisons below call methods on
        // toType.
        toType = getIntent().getExtras().getString("type");
        toUid = getIntent().getExtras().getString("uid");
        toName = getIntent().getExtras().getString("name");
        avatar = getIntent().getExtras().getString("avatar");
        initView();
        initBar();
        // A type other than P, C or K leaves the screen with no chat set up.
        if (toType.equals("P")) {
            toPChat();
        } else if (toType.equals("C")) {
            toCChat();
        } else if (toType.equals("K")) {
            toKChat();
        }
    }

    /**
     * Handles the nickname-refresh event: a non-empty name becomes the title, while null or empty
     * fetches the name from the server instead.
     */
    public void onEventMainThread(Message message) {
        if (message.what == Envs.REFRESH_CONTACT_NICKNAME) {
            toName = (String) message.obj;
            if (toName == null || toName.equals("")) {
                getUserInfo();
            } else {
                bar.setTitle(toName);
            }
        }
    }

    /**
     * Takes the first returned group entry and uses its nickname, or its name when the nickname is
     * null or empty; for example nickName "" and name "A" give the title "A". An empty list or a
     * failure leaves the title as it is.
     */
    private void getUserInfo() {
        HttpUtil.setNextNoShowLoading(false);
        roleService.getUserGroupInfo(toUid, null, null, new ServiceCallBack<List<UserGroupInfo>>() {

            @Override
            public void onSuccess(List<UserGroupInfo> obj) {
                if (obj.size() > 0) {
                    UserGroupInfo userinfo = obj.get(0);
                    String nickName = userinfo.getNickName();
                    toName = nickName == null || nickName.equals("") ? userinfo.getName() : nickName;
                    bar.setTitle(toName);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    // 初始化界面
    private void initView() {
        // 消息列表
        listView = messageList.getListView();
        // 刷新控件
        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        // 给刷新控件添加背景色
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        // 设置多行显示Edittext
        message.setHorizontallyScrolling(false);
        // A plain tap on the input clears the emoji and more flags but keeps the voice flag, then
        // re-applies the layout so the menu panel folds away.
        message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 当普通点击输入框时将emojin表情面板和更多面板关闭，提高用户体验
                emojinBtn.setTag(false);
                moreBtn.setTag(false);
                initInputLayout();
            }
        });
        // 为输入框添加监听
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty input swaps the more button for the send button; clearing the input
                // swaps them back.
                Editable str = message.getText();
                if (str.length() > 0) {
                    moreBtn.setVisibility(View.GONE);
                    send.setVisibility(View.VISIBLE);
                } else {
                    moreBtn.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }
                // 当输入的内容以QZC_Copy_Image标示结尾且有复制的图片时弹出发送复制图片的对话框
                if (s.toString().endsWith("QZC_Copy_Image")) {
                    // copyImgPath is set by copyImage, so the dialog appears only after an image
                    // has been copied from a message.
                    if (Constant.copyImgPath != null) {
                        NiftyDialogBuilder mDialog = new NiftyDialogBuilder(ConversationActivity.this, R.style.dialog_untran,
                                false);
                        int dp50 = (int) (Envs.screenWidth - getResources().getDimension(R.dimen.height_dp13));
                        mDialog.setContentView(R.layout.copy_img_send);
                        mDialog.show();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Tapping an emoji inserts it into the input through input().
        emojiSelector.init(7, 3, People.DATA);
        emojiSelector.setOnClickEmoji(new EmojiPageView.OnClickEmoji() {
            @Override
            public void clickEmoji(Emojicon emojicon) {
                message.input(emojicon);
            }
        });
        voice.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without the record permission the touch only requests it and returns false, so
                // recording never starts; the answer is handled in onRequestPermissionsResult.
                if (checker.lacksPermission("android.permission.RECORD_AUDIO")) {
                    checker.requestPermissions("android.permission.RECORD_AUDIO");
                    return false;
                }
                // The recorder view handles the press and release; when recording completes, the
                // file path and length go out as a voice message.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }
        });
        // In each row the first string is the label and the second an action name; the title row
        // has no action, and the confirm row carries the string deleteMsg, the name of the public
        // method below that removes detMessage.
        ArrayList<String[]> createPromptActionSheet = new ArrayList<String[]>();
        createPromptActionSheet.add(new String[] { "是否删除该条信息", null });
        createPromptActionSheet.add(new String[] { "确定", "deleteMsg" });
        detMsgSheet = ActionSheet.createPromptActionSheet(this, createPromptActionSheet);
        //当删除图片的弹出框消失的时候关闭黑色背景图层
        detMsgSheet.setOnDismissListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the permission checker's request is handled; other results are ignored.
        if (requestCode == PermissionsChecker.PERMISSION_REQUEST_CODE) {
            // Any denied permission brings up the dialog that offers to open the settings.
            if (!checker.hasAllPermissionsGranted(grantResults)) {
                checker.showMissingPermissionDialog("你禁用了录音功能，现在去设置打开录音功能?");
            }
        }
    }

    /**
     * If the conversation holds a single message it clears the whole conversation instead of
     * removing by id; otherwise it removes just detMessage. It then refreshes the list.
     */
    public void deleteMsg() {
        Log.e("messgae", "message" + detMessage.getMsgId());
        if (conversation.getAllMsgCount() == 1) {
            EMClient.getInstance().chatManager().getConversation("qzc" + toUid).clearAllMessages();
        } else {
            conversation.removeMessage(detMessage.getMsgId());
        }
        messageList.refresh();
    }

    /**
     * Pull-to-refresh loads older history: one page of up to pagesize messages before the oldest
     * item in the list.
     */
    protected void setRefreshLayoutListener() {

        // 设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The load runs after 600 ms on a new Handler, and the spinner stays up until the
                // runnable ends on every path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Loads only when the list is scrolled to its first row and more history
                        // may exist; otherwise it shows a toast.
                        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                            List<EMMessage> messages;
                            try {
                                // Loads before the id of the first (oldest) list item; any
                                // exception just stops the spinner and leaves haveMoreData
                                // unchanged, so a later pull tries again.
                                messages = conversation.loadMoreMsgFromDB(messageList.getItem(0).getMsgId(), pagesize);
                                Log.d("messgae", "id" + messageList.getItem(0).getMsgId());
                            } catch (Exception e1) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                            if (messages.size() > 0) {
                                // Seeks to the last of the newly loaded rows so the view stays
                                // where the reader was: 20 loaded seeks to index 19, and 7 loaded
                                // seeks to index 6 and also marks the history as exhausted.
                                messageList.refreshSeekTo(messages.size() - 1);
                                if (messages.size() != pagesize) {
                                    haveMoreData = false;
                                }
                            } else {
                                haveMoreData = false;
                            }

                            isloading = false;

                        } else {
                            Toast.makeText(ConversationActivity.this, getResources().getString(R.string.no_more_messages),
                                    Toast.LENGTH_SHORT).show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 600);
            }
        });
    }

    /**
     * Shows the text over the whole content area on a white background and fades it in over 500
     * ms; tapping the overlay closes it.
     */
    public void showText(String str) {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        if (showtext == null) {
            backdropAnim = new AlphaAnimation(0, 1);
            // 0.5秒完成动画
            backdropAnim.setDuration(500);
            showtext = new EmojiconTextView(this);
            showtext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showtext.setTextSize(18);
            showtext.setGravity(Gravity.CENTER);
            showtext.setBackgroundColor(Color.WHITE);
            showtext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeText();
                }
            });
        }
        // The view is reused, so it is detached from any earlier parent first; Android rejects
        // addView for a child that still has a parent.
        if (showtext.getParent() != null) {
            ((ViewGroup) showtext.getParent()).removeView(showtext);
        }
        showtext.setText(str);
        rootView.addView(showtext);
        showtext.startAnimation(backdropAnim);
    }

    /**
     * Fades the overlay out over 500 ms and removes it only when the animation ends, so the fade
     * stays visible; it does nothing when the overlay is not attached.
     */
    public void closeText() {
        if (showtext != null && showtext.getParent() != null) {
            AlphaAnimation an = new AlphaAnimation(1, 0);
            an.setDuration(500);
            showtext.startAnimation(an);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((ViewGroup) showtext.getParent()).removeView(showtext);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    /**
     * Binds the list to the peer's account and avatar, then sets the flag that allows refreshes;
     * initChat calls it after onConversationInit.
     */
    protected void onMessageListInit() {
        // 设置聊天列表控件发送人对方的环信账号和头像
        messageList.init("qzc" + toUid, avatar);
        isMessageListInited = true;
        // 列表的点击监听
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {

            @Override
            // 用户头像点击事件
            public void onUserAvatarClick(String username) {
                // Chat usernames are "qzc" plus uid, so substring(3) gives the uid: "qzc123"
                // becomes "123".
                Intent intent = null;
                Account acc = AccountManager.getInstance().getCurrentAccount();
                // 当是自己的头像时跳转到自己的个人中心去
                if (username.substring(3, username.length())
                        .equals(acc.getUid() + "")) {
                    // For one's own avatar the account type picks the page: 1 gives the P page, 2
                    // the C page and 4 the K page.
                    if (acc.getType() == 1) {
                        intent = new Intent(ConversationActivity.this, PInfoActivity.class);

                    } else if (acc.getType() == 2) {
                        intent = new Intent(ConversationActivity.this, CInfoActivity.class);
                    } else if (acc.getType() == 4) {
                        intent = new Intent(ConversationActivity.this, KInfoActivity.class);
                    }
                } else {
                    // For the peer's avatar the current toType picks the page instead.
                    if (toType.equals("P")) {
                        intent = new Intent(ConversationActivity.this, PInfoActivity.class);

                    } else if (toType.equals("C")) {
                        intent = new Intent(ConversationActivity.this, CInfoActivity.class);
                    } else if (toType.equals("K")) {
                        intent = new Intent(ConversationActivity.this, KInfoActivity.class);
                    }
                }

                intent.putExtra("uid", username.substring(3,
                        username.length()));
                startActivityRightTranslation(intent);
            }

            @Override
            // 当前文本消息时上去显示文本视图里的文本
            public void onBubbleDoubleClick(EMMessage message) {
                // Only text messages open in the full-screen overlay.
                if (message.getType() == EMMessage.Type.TXT) {
                    EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                    showText(body.getMessage());
                }
            }

            @Override
            // 重发事件处理
            public void onResendClick(EMMessage message) {
                // Resets the status to CREATE before sending the same message object again.
                message.setStatus(EMMessage.Status.CREATE);
                sendMessage(message);
            }

            @Override
            public void onBubbleLongClick(final EMMessage message) {

                // Builds the long-press menu: copy only for messages with no "type" attribute that
                // are neither voice nor image, forward for messages with no "type" attribute that
                // are not voice, and delete always. Location messages carry a "type" attribute, so
                // they get only delete.
                final ArrayList<String> strs = new ArrayList<>();
                String type = null;
                try {
                    // A missing attribute ends in the catch and leaves type null, which marks a
                    // plain message.
                    type = message.getStringAttribute("type");
                } catch (HyphenateException e) {
                }
                if (type == null && message.getType() != EMMessage.Type.VOICE && message.getType() != EMMessage.Type.IMAGE) {
                    strs.add("复制");
                }
                if (type == null && message.getType() != EMMessage.Type.VOICE) {
                    strs.add("转发");
                }
                strs.add("删除");
                TextAdapter adapter = new TextAdapter(ConversationActivity.this, strs);
                adapter.setHeight((int) getResources().getDimension(R.dimen.dp49));
                adapter.setBackgroundId(R.drawable.click_bg);
                ListView listview = new ListView(ConversationActivity.this);
                listview.setAdapter(adapter);
                // The menu list is shown as the view of a plain AlertDialog; each item click
                // dismisses it first.
                final AlertDialog ad = new AlertDialog.Builder(ConversationActivity.this).setView(listview).create();
                // 当item项被点击的事件监听
                adapter.setOnItemickListener(new TextAdapter.OnItemickListener() {

                    @Override
                    public void onItemClick(int postions) {
                        ad.dismiss();
                        // Dispatches on the label text, so these strings must match the ones added
                        // to strs above.
                        String str = strs.get(postions);
                        if (str.equals("转发")) {
                            // Keeps the message so transToContact can forward it when the contact
                            // picker returns.
                            tranMessage = message;
                            Intent intent = new Intent(ConversationActivity.this, SelectContactsActivity.class);
                            intent.putExtra("isOnlySingleSel", true);
                            startActivityForResult(intent, REQUEST_CONTACT);
                        } else if (str.equals("复制")) {
                            if (message.getType() == EMMessage.Type.TXT) {
                                copyText(message);
                            } else if (message.getType() == EMMessage.Type.IMAGE) {
                                copyImage(message);
                            }
                        } else if (str.equals("删除")) {
                            detMessage = message;
                            // Shows the dark backdrop before the sheet; onDismiss closes it again
                            // when the sheet goes away.
                            UIManager.getInstance().showBackdrop(ConversationActivity.this, true);
                            detMsgSheet.show(content);
                        }
                    }
                });
                ad.show();
            }

            @Override
            // 消息气泡点击事件处理
            public boolean onBubbleClick(EMMessage message) {
                // A single tap only logs; it returns false.
                showLog("onBubbleClick");
                return false;
            }
        });
    }

    // 转发消息到联系人
    private void transToContact(Contact contact) {
        // Forwards to the chosen contact's "qzc" account. Text goes through forwardText, images
        // marked "location" through forwardLocation, and other images use the local file if it
        // exists, otherwise the thumbnail URL; other types are not forwarded.
        if (tranMessage != null) {
            String toName = "qzc" + contact.getUid();
            if (tranMessage.getType() == EMMessage.Type.TXT) {
                forwardText(tranMessage, toName);
            } else if (tranMessage.getType() == EMMessage.Type.IMAGE) {
                // The default value "null" lets plain images, which have no "type" attribute,
                // reach the else branch without an exception.
                if (tranMessage.getStringAttribute("type", "null").equals("location")) {
                    forwardLocation(tranMessage, toName);
                } else {
                    EMImageMessageBody body = (EMImageMessageBody) tranMessage.getBody();
                    String path;
                    if (body.getLocalUrl() != null && body.getLocalUrl().length() > 0
                            && new File(body.getLocalUrl()).exists()) {
                        path = body.getLocalUrl();
                    } else {
                        path = body.getThumbnailUrl();
                    }
                    forwardImage(path, toName);
                }
            }
        }
    }

    // 转发图片消息
    private void forwardImage(String path, final String toName) {
        // A path starting with "http" is first downloaded by ImageUtils.saveImage and sent with
        // isDelete, so sendMessage deletes the download after a successful send; a local path is
        // sent as it is and is not deleted. A failed download sends nothing.
        if (path.startsWith("http")) {
            ImageUtils.saveImage(path, new ImageUtils.SaveImageListener() {

                @Override
                public void onSuccess(String path) {
                    EMMessage msgTemp = EMMessage.createImageSendMessage(path, false, toName);
                    // 设置消息为在线下载发送消息,发送完后删除该文件
                    msgTemp.setAttribute("isDelete", true);
                    sendMessage(msgTemp);
                }

                @Override
                public void onError() {
                }
            });
        } else {
            EMMessage msg = EMMessage.createImageSendMessage(path, false, toName);
            sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止播放录音
        EaseChatRowVoicePlayClickListener.stopVoice();
    }

    // 转发文本信息
    private void forwardText(EMMessage message, String toName) {
        // Sends the same text as a new message to the target account; the original message is not
        // changed.
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        EMMessage msg = EMMessage.createTxtSendMessage(body.getMessage(), toName);
        sendMessage(msg);
    }

    // 转发位置信息
    private void forwardLocation(EMMessage message, String toName) {
        // Copies the location attributes and sets isDelete onto a new image message. A usable
        // local file is sent directly, and because isDelete is set here as well, sendMessage
        // removes that local file after a successful send.
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        EMMessage msg = null;
        // msg stays null when there is no local file; the null check below then switches to
        // downloading the thumbnail.
        if (body.getLocalUrl() != null && body.getLocalUrl().length() > 0 && new File(body.getLocalUrl()).exists()) {
            msg = EMMessage.createImageSendMessage(body.getLocalUrl(), false, toName);
            try {
                // If reading an attribute throws, the rest are skipped but the message is still
                // sent with what was set.
                msg.setAttribute("type", message.getStringAttribute("type"));
                msg.setAttribute("lat", message.getStringAttribute("lat"));
                msg.setAttribute("lng", message.getStringAttribute("lng"));
                msg.setAttribute("address", message.getStringAttribute("address"));
                msg.setAttribute("isDelete", true);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }

        if (msg == null) {
            // Without a local file the thumbnail is downloaded first, and the attributes are
            // copied onto a message built from that download.
            ImageUtils.saveImage(body.getThumbnailUrl(), new ImageUtils.SaveImageListener() {

                @Override
                public void onSuccess(String path) {
                    EMMessage msgTemp = EMMessage.createImageSendMessage(path, false, toName);
                    try {
                        msgTemp.setAttribute("type", message.getStringAttribute("type"));
                        msgTemp.setAttribute("lat", message.getStringAttribute("lat"));
                        msgTemp.setAttribute("lng", message.getStringAttribute("lng"));
                        msgTemp.setAttribute("address", message.getStringAttribute("address"));
                        msgTemp.setAttribute("isDelete", true);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    sendMessage(msgTemp);
                }

                @Override
                public void onError() {
                }
            });
        } else {
            sendMessage(msg);
        }
    }

    // 复制文本信息
    @SuppressWarnings("deprecation")
    private void copyText(EMMessage message) {
        // Puts plain text on the system clipboard through the older text-only ClipboardManager
        // API.
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setText(body.getMessage());
    }

    // 复制图片
    private void copyImage(EMMessage message) {
        // Images are not put on the system clipboard; the path is kept in the static
        // Constant.copyImgPath, which the input watcher checks.
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        String path;
        if (body.getLocalUrl() != null && body.getLocalUrl().length() > 0 && new File(body.getLocalUrl()).exists()) {
            path = body.getLocalUrl();
        } else {
            path = body.getThumbnailUrl();
        }
        // 当是网络地址的图片或则图片不存在时设置复制的图片地址为缩略图地址
        if (path.startsWith("http") || !new File(path).exists()) {
            // A remote path or a local path that does not exist both fall back to the thumbnail
            // URL.
            Constant.copyImgPath = body.getThumbnailUrl();
        } else {
            Constant.copyImgPath = path;
        }

    }

    // 获取会话对象
    protected void onConversationInit() {
        // The true argument creates the conversation when it does not exist yet, so a peer without
        // history still gets an object. All its messages are marked read.
        conversation = EMClient.getInstance().chatManager()
                .getConversation("qzc" + toUid, EMConversation.EMConversationType.Chat, true);
        // 设置所有消息都为已读状态
        conversation.markAllMessagesAsRead();
        List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // Fills the first page from the database when memory holds fewer messages than are stored
        // and fewer than pagesize: with 5 in memory and 50 stored it loads 15 older ones before
        // the oldest loaded id, or from the newest when none are loaded.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
        }
        for (EMMessage msg : msgs) {
            Log.d("messgae", "--" + msg.getMsgId());
        }
    }

    // 跟个人进行聊天
    private void toPChat() {
        // Person chat shows the whole input area and the more button, then sets up the
        // conversation.
        bar.setTitle(toName);
        rightBtn.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);
        initChat();
    }

    // 跟公司进行聊天
    private void toCChat() {
        // Company chat hides the input, menu, message area and more button until an agent is
        // assigned, then asks the server for the company's departments.
        bar.setTitle(toName);
        rightBtn.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("toUid", toUid);
        companyService.getDept(params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only code 200 counts as success. More than one department shows the picker,
                    // exactly one is assigned directly, and none leaves the screen without input.
                    // A JSON error is only printed.
                    if (response.getInt("code") == 200) {
                        List<Dept> depts = JSON.parseArray(response.getString("info"), Dept.class);
                        if (depts.size() > 1) {
                            selectview = getSelectDeptView(depts);
                            content.addView(selectview);
                        } else if (depts.size() == 1) {
                            distributeKF(depts.get(0).getId());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 跟客服进行聊天
    private void toKChat() {
        // Customer-service chat has the same layout as person chat; distributeKF calls it again
        // after assigning an agent, so the conversation and list are then set up for the agent.
        bar.setTitle(toName);
        rightBtn.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);
        initChat();
    }

    /**
     * The conversation must exist before the message list and the refresh listener, because both
     * read from it.
     */
    private void initChat() {
        onConversationInit();
        onMessageListInit();
        // 设置刷新监听器
        setRefreshLayoutListener();
    }

    @Override
    protected void onResume() {
        // On return the keyboard closes, the list refreshes when it is set up, and the emoji and
        // more panels fold away while voice mode is kept.
        super.onResume();
        KeyBoardUtils.getInstance().closeKeybord(message, this);
        if (isMessageListInited) {
            messageList.refresh();
        }
        emojinBtn.setTag(false);
        moreBtn.setTag(false);
        initInputLayout();
    }

    /**
     * Builds a chat-bubble prompt with the company avatar and one blue underlined link per
     * department, each on its own line; tapping a link assigns an agent for that department.
     */
    private View getSelectDeptView(List<Dept> list) {
        View view = LayoutInflater.from(this).inflate(R.layout.select_dept, null);
        TextView promptText = (TextView) view.findViewById(R.id.tv_chatcontent);
        ImageView userImg = (ImageView) view.findViewById(R.id.iv_userhead);
        if (avatar != null && avatar.trim().length() > 0) {
            ImageUtils.getInstance().displayFilletImage(userImg, avatar);
        } else {
            userImg.setImageDrawable(this.getResources().getDrawable(R.drawable.default_avatar));
        }
        userImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the company page for toUid, which is still the company's uid while the
                // picker is shown.
                Intent intent = new Intent(ConversationActivity.this, CInfoActivity.class);
                intent.putExtra("uid", toUid);
                startActivityRightTranslation(intent);
            }
        });
        promptText.setText("请选择部门:");
        promptText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        promptText.setLineSpacing(getResources().getDimension(R.dimen.lineSpan7), 1);
        for (final Dept dept : list) {
            showLog("asdasd" + dept.getName());
            promptText.append("\n");
            String deptName = dept.getName();
            SpannableString spStr = new SpannableString(deptName);
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0000FF"));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    distributeKF(dept.getId());
                }
            }, 0, deptName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Highlight color 0 removes the tap highlight on links; the LinkMovementMethod is
            // needed for the spans to get clicks at all.
            promptText.setHighlightColor(0);
            promptText.append(spStr);
            promptText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    /**
     * Asks the server for an agent for the company and department. On code 200 it replaces the
     * peer fields with the agent's, removes the picker, enters K chat and inserts a greeting from
     * the agent.
     */
    private void distributeKF(int deptId) {
        RequestParams params = new RequestParams();
        params.put("toUid", toUid);
        params.put("deptId", deptId);
        serviceService.getCustomerService(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        CustomerService service = JSON.parseObject(response.getString("info"), CustomerService.class);
                        // The peer fields are replaced before toKChat, because toKChat builds the
                        // conversation from toUid.
                        toUid = service.getUid() + "";
                        toName = service.getName();
                        toType = "K";
                        avatar = service.getPic();
                        if (selectview != null) {
                            content.removeView(selectview);
                        }
                        toKChat();
                        // 分配客服后插入信息
                        String id = "qzc" + toUid;
                        // The greeting is inserted after toKChat, because insertMsage needs the
                        // conversation that toKChat sets up.
                        EMMessage message = EMMessage.createTxtSendMessage(
                                service.getDeptName() + service.getJob() + ":" + service.getName() + " 为您服务,请问有什么需要么?", id);
                        message.setDirection(EMMessage.Direct.RECEIVE);
                        message.setFrom(id);
                        message.setTo(EMClient.getInstance().getCurrentUser());
                        insertMsage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    // 插入某条信息
    public void insertMsage(EMMessage message) {
        // Dates the inserted message 10 ms after the newest message so it sorts last: a newest
        // message at 1000 gives 1010. An empty conversation uses now minus 5000 ms.
        if (conversation.getLastMessage() != null) {
            message.setMsgTime(conversation.getLastMessage().getMsgTime() + 10);
            message.setLocalTime(conversation.getLastMessage().getMsgTime() + 10);
        } else {
            message.setMsgTime(System.currentTimeMillis() - 5000);
            message.setLocalTime(System.currentTimeMillis() - 5000);
        }
        // Stores the message locally only; nothing is sent to the server.
        conversation.insertMessage(message);
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    /**
     * A tag of null reads as "null" and so as false, which means no button is active before its
     * first click. flag is the old state, so leaving voice mode opens the keyboard on the input,
     * and entering it closes the keyboard.
     */
    public void voiceBtn(View view) {
        Boolean flag = Boolean.valueOf(view.getTag() + "");
        voiceBtn.setTag(!flag);
        emojinBtn.setTag(false);
        moreBtn.setTag(false);
        initInputLayout();
        if (flag) {
            KeyBoardUtils.getInstance().openKeybord(message, this);
            message.requestFocus();
        } else {
            KeyBoardUtils.getInstance().closeKeybord(message, this);
        }

    }

    /**
     * Shows the emoji panel and hides the more panel before the layout is re-applied; leaving
     * emoji mode brings the keyboard back.
     */
    public void emojinBtn(View view) {
        Boolean flag = Boolean.valueOf(view.getTag() + "");
        voiceBtn.setTag(false);
        emojinBtn.setTag(!flag);
        moreBtn.setTag(false);
        morePanle.setVisibility(View.GONE);
        emojiPanle.setVisibility(View.VISIBLE);
        initInputLayout();
        if (flag) {
            KeyBoardUtils.getInstance().openKeybord(message, this);
            message.requestFocus();
        } else {
            KeyBoardUtils.getInstance().closeKeybord(message, this);
        }
    }

    /**
     * Same as emojinBtn but for the more panel, the photo and location actions.
     */
    public void moreBtn(View view) {
        Boolean flag = Boolean.valueOf(view.getTag() + "");
        voiceBtn.setTag(false);
        emojinBtn.setTag(false);
        moreBtn.setTag(!flag);
        morePanle.setVisibility(View.VISIBLE);
        emojiPanle.setVisibility(View.GONE);
        initInputLayout();
        if (flag) {
            KeyBoardUtils.getInstance().openKeybord(message, this);
            message.requestFocus();
        } else {
            KeyBoardUtils.getInstance().closeKeybord(message, this);
        }

    }

    /**
     * The send button is visible only when the input is non-empty, so content is normally not
     * empty here.
     */
    public void sendMessBtn(View view) {
        sendTextMessage(message.getText().toString());
    }

    public void selectPhoto(View view) {
        // Up to 9 photos may be picked; each one is sent as its own image message in the returned
        // order.
        AlbumUtil.getInstance().openGalleryMuti(9, new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                for (PhotoInfo photo : resultList) {
                    sendImageMessage(photo.getPhotoPath());
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    public void paiPhoto(View view) {
        AlbumUtil.getInstance().openCamera(new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // 通过照相回调传回来的是一个一个list
                sendImageMessage(resultList.get(0).getPhotoPath());
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * The getBitmap extra goes to the map picker; its result arrives in onActivityResult under
     * SELECT_MAP.
     */
    public void selectLocation(View view) {
        Intent in = new Intent(this, SelectMapPointActivity.class);
        in.putExtra("getBitmap", true);
        startActivityForResultRightTranslation(in, SELECT_MAP);
    }

    // 初始化发送框的布局
    private void initInputLayout() {
        // Reads the three tag flags (a null tag counts as false) and lays out the bar: voice mode
        // swaps the text input for the press-to-talk area, and each active button shows the
        // keyboard icon.
        Boolean voicdBtnFlag = Boolean.valueOf(voiceBtn.getTag() + "");
        Boolean emojinBtnFlag = Boolean.valueOf(emojinBtn.getTag() + "");
        Boolean moreBtnFlag = Boolean.valueOf(moreBtn.getTag() + "");

        if (voicdBtnFlag) {
            voiceBtn.setBackgroundResource(R.drawable.keyboard_btn);
            message.setVisibility(View.GONE);
            voice.setVisibility(View.VISIBLE);
        } else {
            voiceBtn.setBackgroundResource(R.drawable.voice_btn);
            message.setVisibility(View.VISIBLE);
            voice.setVisibility(View.GONE);
        }

        if (emojinBtnFlag) {
            emojinBtn.setBackgroundResource(R.drawable.keyboard_btn);
        } else {
            emojinBtn.setBackgroundResource(R.drawable.emoji_btn);
        }

        if (moreBtnFlag) {
            moreBtn.setBackgroundResource(R.drawable.keyboard_btn);
        } else {
            moreBtn.setBackgroundResource(R.drawable.more_btn);
        }
        boolean flag = false;
        if (moreBtnFlag || emojinBtnFlag) {
            flag = true;
        }
        int height = (int) getResources().getDimension(R.dimen.emojiPanlHeight);
        // menuLayout opens to emojiPanlHeight when emoji or more is active and retracts when
        // neither is; the height checks avoid starting the animation again on a panel that is
        // already open or closed.
        if (flag) {
            if (menuLayout.getLayoutParams().height == 0) {
                UIManager.getInstance().openLayout(menuLayout, height, height);
            }

        } else {
            if (menuLayout.getLayoutParams().height > 0) {
                UIManager.getInstance().retractLayout(menuLayout, 0, height);
            }
        }
    }

    /**
     * Messages from the current peer refresh the list and scroll to the end, with a tone only when
     * this screen is not on top; messages from anyone else always trigger the tone.
     */
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            String username = message.getFrom();
            // 现在是跟那个用户对话
            if (username.equals("qzc" + toUid)) {
                messageList.refreshSelectLast();
                if (!AppUtils.isTopActivy(ConversationActivity.this, ConversationActivity.this.getClass().getName())) {
                    EaseNotifier notifer = EaseNotifier.getInstance(QzcApplication.appContext);
                    notifer.vibrateAndPlayTone(message);
                }
            } else {
                EaseNotifier notifer = EaseNotifier.getInstance(QzcApplication.appContext);
                notifer.vibrateAndPlayTone(message);
            }

        }

    }

    /**
     * Read receipts, delivery receipts and message changes all just refresh the list once it is
     * set up.
     */
    public void onMessageReadAckReceived(List<EMMessage> messages) {
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    public void onMessageChanged(EMMessage message, Object change) {
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    // 选择联系人发送图片
    public void sendImgFriend() {
        Intent intent = new Intent(this, SelectContactsActivity.class);
        intent.putExtra("isOnlySingleSel", true);
        startActivityForResult(intent, REQUEST_CONTACT);
    }

    // 保存图片
    public void saveImage() {
        // Saves the image currently shown in the zoom viewer and reports the result in a toast.
        ImageUtils.saveImage(ZoomUtil.getInstance().getUrl(), new ImageUtils.SaveImageListener() {

            @Override
            public void onSuccess(String path) {
                showLog(path);
                ToastUtils.showShort("保存成功");
            }

            @Override
            public void onError() {
                ToastUtils.showShort("保存失败");
            }
        });
    }

    // 发送文本消息
    protected void sendTextMessage(String content) {
        // Clears the input before sending; the field named message is the input view, not the new
        // EMMessage.
        String id = "qzc" + toUid;
        this.message.setText("");
        EMMessage message = EMMessage.createTxtSendMessage(content, id);
        sendMessage(message);
    }

    // 发送语音消息
    protected void sendVoiceMessage(String filePath, int length) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, "qzc" + toUid);
        sendMessage(message);
    }

    // 发送图片消息
    protected void sendImageMessage(String imagePath) {
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, "qzc" + toUid);
        sendMessage(message);
    }

    /**
     * Attaches the status callback before handing the message to the chat manager, then scrolls
     * the list to the new last row. A null message is ignored.
     */
    public void sendMessage(EMMessage message) {
        if (message != null) {
            // 设置发送消息的回调
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    if (isMessageListInited) {
                        messageList.refresh();
                    }
                    // 当发送图片消息成功后，如果图片是网络图片则删除该图片文件
                    boolean flag = message.getBooleanAttribute("isDelete", false);
                    if (flag) {
                        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                        String path = body.getLocalUrl();

                        if (path != null && path.length() > 0) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String error) {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    // For a permission error, the first failure marks the message with "error" and
                    // leaves arg1 at 0, which makes the handler insert the notice; a later failure
                    // of the same message sets arg1 to 1. Other errors keep arg1 0 but do not
                    // match the text, so the handler only refreshes.
                    if (error.equals("User has no permission for this operation")) {
                        boolean flag = message.getBooleanAttribute("error", false);
                        if (!flag) {
                            message.setAttribute("error", true);
                        } else {
                            msg.arg1 = 1;
                        }
                    }
                    msg.obj = error;
                    h.sendMessage(msg);
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);

            if (isMessageListInited) {
                messageList.refreshSelectLast();
            }
        }
    }

    // 发送位置信息
    protected void sendLocationMessage(String latitude, String longitude, String locationAddress, String bitmap) {
        // locationAddress 当前地址详情
        EMMessage message = EMMessage.createImageSendMessage(bitmap, false, "qzc" + toUid);
        message.setAttribute("type", "location");
        message.setAttribute("lat", latitude);
        message.setAttribute("lng", longitude);
        message.setAttribute("address", locationAddress);
        message.setMsgTime(System.currentTimeMillis());
        message.setLocalTime(System.currentTimeMillis());
        // 设置图片消息在线下载并生成发送成功后需要删除
        message.setAttribute("isDelete", true);
        sendMessage(message);
    }

    /**
     * The right-button entry pairs the more icon with the string "more", the same name as the
     * public more(View) method below; rightBtn is kept so company chat can hide it.
     */
    private void initBar() {
        bar = new HeaderBar(this);
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        ArrayList<Object[]> list = new ArrayList<>();
        list.add(new Object[] { getResources().getDrawable(R.drawable.more), "more" });
        bar.setRightButton(this, list);
        rightBtn = bar.getRightLayout();
        setHeaderBar(bar.getBar());
    }

    public void more(View view) {
        // Passes the current peer fields, which are the agent's after an assignment.
        Intent in = new Intent(this, SingleMoreActivity.class);
        in.putExtra("uid", toUid);
        in.putExtra("avatar", avatar);
        in.putExtra("name", toName);
        in.putExtra("type", toType);
        startActivityRightTranslation(in);
    }

    // 当按下系统返回键时分不同类型处理
    @Override
    public void onBackPressed() {
        // Back closes the zoom viewer first, then the text overlay, and only then finishes.
        if (ZoomUtil.getInstance().isShowing()) {
            ZoomUtil.getInstance().closeViewPager();
        } else if (showtext != null && showtext.getParent() != null) {
            closeText();
        } else {
            finish();
        }
    }

    // 判断是否隐藏输入法
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false while recording, so the keyboard stays as it is. A touch above the bottom
        // of the message list folds the panels and returns true: with the list top at 200 and
        // height 1000, a touch at y 900 qualifies.
        if (!voiceRecorderView.isRecording()) {
            int[] leftTop = { 0, 0 };
            // 获取消息列表的位置
            messageList.getLocationInWindow(leftTop);
            int top = leftTop[1];
            // 当触碰的点在消息列表范围内时隐藏输入键盘并收起面板
            if (event.getY() < top + messageList.getHeight()) {
                emojinBtn.setTag(false);
                moreBtn.setTag(false);
                initInputLayout();
                return true;
            }
            // 焦点在输入框时，触碰点不在输入框和发送按钮内则隐藏输入键盘
            else if (v != null && v instanceof EditText) {
                v.getLocationInWindow(leftTop);
                int left = leftTop[0];
                top = leftTop[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                Rect rect = new Rect(left, top, right, bottom);
                boolean input = rect.contains((int) event.getX(), (int) event.getY());
                this.send.getLocationInWindow(leftTop);
                left = leftTop[0];
                top = leftTop[1];
                bottom = top + send.getHeight();
                right = left + send.getWidth();
                rect.set(left, top, right, bottom);
                boolean send = rect.contains((int) event.getX(), (int) event.getY());
                return !(input || send);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image viewer's "发送给朋友" picks the friend with SendMessageUtil's request code.
        SendMessageUtil.onActivityResult(this, requestCode, resultCode, data);
        // Only a successful pick counts; the picker is single-select, so just the first contact is
        // used.
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<Contact> contacts = (List<Contact>) data.getSerializableExtra("selContacts");
            if (contacts != null && contacts.size() > 0) {
                transToContact(contacts.get(0));
            }

        } else if (requestCode == SELECT_MAP && data != null) {
            // SelectMapPointActivity answers with result code 0 (RESULT_CANCELED), so only the
            // request code tells its result apart.
            String bitmap = data.getStringExtra("bitmapPath");
            // The latlng extra is a LatLng; its coordinates are sent as strings together with the
            // address and the snapshot path.
            LatLng lat = (LatLng) data.getExtras().get("latlng");
            String addres = data.getStringExtra("addres");
            sendLocationMessage(lat.latitude + "", lat.longitude + "", addres, bitmap);
        }
    }

    @Override
    public void finish() {
        // The first call only closes all other activities except MainActivity and calls its
        // showInfo(null); a second call runs super.finish.
        if (!isfinish) {
            isfinish = true;
            ActivityTaskManager.getInstance().closeOtherAllActivity(MainActivity.class);
            Activity mainActivity = ActivityTaskManager.getInstance().getActivity(MainActivity.class);
            if (mainActivity != null) {
                ((MainActivity) mainActivity).showInfo(null);
            }
        } else {
            super.finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        BusProvider.getEventBusInstance().unregister(this);
    }


    /**
     * Listener of detMsgSheet; it undoes the showBackdrop call made just before the sheet was
     * shown.
     */
    @Override
    public void onDismiss() {
        //当删除图片的弹出框消失的时候关闭黑色背景图层
        UIManager.getInstance().closeBackdrop();
    }

}
