/*
 * Builds its own SwipeRefreshLayout and ListView in code and fills the list from a private
 * BaseAdapter. On every refresh, the adapter replaces its message list with the conversation's.
 * init must run first: it fetches the conversation and attaches the adapter, and until then the
 * adapter sees a null conversation as no messages. All three refresh methods go through runOnMain.
 * Each row is built from one of two layouts, and every part's visibility and listeners are reset
 * so that recycled rows carry nothing over.
 */
package com.selbevia.qzc.widget.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.ui.common.info.activity.ShowLocationActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.InfoUtils;
import com.selbevia.qzc.util.ZoomUtil;
import com.selbevia.qzc.widget.conversation.chatrow.EaseChatRowVoicePlayClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages of one chat conversation, oldest first, in a ListView under a SwipeRefreshLayout
 * (the screen loads older messages from its pull). Text, image, location (an image message with
 * attribute type "location") and voice rows; a time line heads a row more than five minutes after
 * the one before. Tapping an image zooms it, a location opens the map, a voice message plays,
 * unless the item click listener's onBubbleClick returns true. refresh may be called from any
 * thread; the list is redrawn on the main thread.
 */
public class EaseChatMessageList extends RelativeLayout {

    /**
     * Row callbacks; each one is called only when a listener has been set.
     */
    public interface MessageListItemClickListener {
        void onUserAvatarClick(String username);

        void onBubbleDoubleClick(EMMessage message);

        void onResendClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        /** Returns true when it handled the tap, which skips the row's own action. */
        boolean onBubbleClick(EMMessage message);
    }

    /**
     * Five minutes in milliseconds, compared against differences of getMsgTime.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    /**
     * Bound to the main looper, so posted refreshes run on the UI thread whichever thread calls
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * Null until init; reload treats null as an empty list.
     */
    private EMConversation conversation;
    /**
     * Used for received rows only; sent rows use the current account's picture.
     */
    private String avatar;
    private MessageListItemClickListener itemClickListener;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setBackgroundResource(R.color.chat_list_background);
        // The ListView is the swipe layout's only child, which SwipeRefreshLayout uses to decide
        // whether the list can still scroll up before it starts a pull.
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the conversation with toChatUsername (created if there is none); avatar is the
     * peer's picture URL.
     */
    public void init(String toChatUsername, String avatar) {
        this.avatar = avatar;
        // Passing true makes the SDK create an empty conversation when none exists, so
        // conversation is not null after init.
        conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
        // The adapter is attached before the refresh, so the setSelection in refreshSelectLast
        // applies to the filled list.
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public void refresh() {
        // Reloads without asking for a scroll position, unlike refreshSelectLast and
        // refreshSeekTo.
        runOnMain(new Runnable() {
            public void run() {
                adapter.reload();
            }
        });
    }

    /** Refreshes and scrolls to the newest message. */
    public void refreshSelectLast() {
        runOnMain(new Runnable() {
            public void run() {
                adapter.reload();
                if (adapter.getCount() > 0) {
                    // The last index is the newest message; with 20 messages this selects index
                    // 19.
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }

    /** Refreshes and scrolls to position (after older messages were loaded above). */
    public void refreshSeekTo(final int position) {
        runOnMain(new Runnable() {
            public void run() {
                adapter.reload();
                // position counts from the top of the reloaded list. For example, after 20 older
                // messages are added above, passing 20 keeps the message that was first in view at
                // the top.
                listView.setSelection(position);
            }
        });
    }

    public EMMessage getItem(int position) {
        // Reads the list taken at the last reload, not the live conversation.
        return adapter.getItem(position);
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void runOnMain(Runnable r) {
        // On the main thread, the task runs at once and is done before the method returns; from
        // any other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        /**
         * Replaced, not refilled, on each reload; the list returned by the conversation is used as
         * it is.
         */
        private List<EMMessage> messages = new ArrayList<EMMessage>();
        /**
         * Built once and reused for every row's time line, in the default locale and time zone.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        /**
         * Id and time of the last tapped text message, kept across separate clicks to detect a
         * double tap.
         */
        private String lastClickedId;
        private long lastClickTime;

        void reload() {
            messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, sent and received, so a recycled convertView always has the layout
            // its message needs; getItemViewType returns only 0 or 1 to match.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).direct() == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(position);
            boolean sent = message.direct() == EMMessage.Direct.SEND;
            // Because of the view types, a convertView that is already there has the right sent or
            // received layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        sent ? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, parent, false);
            }
            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            ImageView userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            View bubble = convertView.findViewById(R.id.bubble);
            TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            final ImageView image = (ImageView) convertView.findViewById(R.id.iv_chatimage);
            TextView location = (TextView) convertView.findViewById(R.id.tv_location);
            View voiceLayout = convertView.findViewById(R.id.ll_voice);
            final ImageView voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            TextView voiceLength = (TextView) convertView.findViewById(R.id.tv_length);
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            ImageView status = (ImageView) convertView.findViewById(R.id.msg_status);

            long time = message.getMsgTime();
            // The gap is measured against the previous message, not against the last time line
            // shown. In a chat with a message every four minutes, only the first row gets a time
            // line.
            if (position == 0 || time - getItem(position - 1).getMsgTime() > TIME_GAP) {
                timestamp.setText(timeFormat.format(new Date(time)));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                timestamp.setVisibility(View.GONE);
            }

            // Sent rows read the current account on each bind, so a changed account picture shows
            // on the next redraw; a missing account passes null.
            String pic = avatar;
            if (sent) {
                Account account = AccountManager.getInstance().getCurrentAccount();
                pic = account == null ? null : account.getPic();
            }
            InfoUtils.setUserAvatar(getContext(), pic, userhead);
            userhead.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the message's sender, which for a sent row is the current user.
                        itemClickListener.onUserAvatarClick(message.getFrom());
                    }
                }
            });

            // Every part is hidden first, then only the part for this message type is shown. A
            // recycled row never keeps a previous message's content, and a type other than text,
            // image or voice leaves the bubble empty.
            content.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            // Computed for every type, but only image messages act on it.
            final boolean isLocation = "location".equals(message.getStringAttribute("type", null));
            String imagePath = null;
            if (message.getType() == EMMessage.Type.TXT) {
                content.setText(((EMTextMessageBody) message.getBody()).getMessage());
                content.setVisibility(View.VISIBLE);
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                // Prefers the local file while it still exists on disk, otherwise the thumbnail
                // URL; null only when both are missing.
                imagePath = body.getLocalUrl() != null && new File(body.getLocalUrl()).exists()
                        ? body.getLocalUrl() : body.getThumbnailUrl();
                image.setVisibility(View.VISIBLE);
                if (imagePath != null) {
                    ImageUtils.getInstance().displayPrimaryImage(image, imagePath);
                } else {
                    // Without a path, the placeholder is set explicitly, replacing whatever image
                    // a recycled row showed.
                    image.setImageResource(R.mipmap.default_img);
                }
                if (isLocation) {
                    location.setText(message.getStringAttribute("address", ""));
                    location.setVisibility(View.VISIBLE);
                }
            } else if (message.getType() == EMMessage.Type.VOICE) {
                // The length is printed with a trailing double quote, e.g. a length of 7 shows as
                // 7".
                voiceLength.setText(((EMVoiceMessageBody) message.getBody()).getLength() + "\"");
                // Reset to the play icon on every bind, so a recycled row does not keep another
                // message's icon.
                voice.setImageResource(android.R.drawable.ic_media_play);
                voiceLayout.setVisibility(View.VISIBLE);
            }

            // Copied into a final local so the click listener captures the path chosen at bind
            // time.
            final String zoomPath = imagePath;
            bubble.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The listener is asked first. Returning true skips both the double-tap check
                    // and the row's own action.
                    if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
                        return;
                    }
                    if (message.getType() == EMMessage.Type.TXT) {
                        // A second tap on the same text within the double-tap time.
                        long now = System.currentTimeMillis();
                        // Two taps on the same message within the double-tap timeout fire
                        // onBubbleDoubleClick. Clearing lastClickedId makes a third tap start
                        // over, and a tap on another message replaces the stored pair.
                        if (message.getMsgId().equals(lastClickedId)
                                && now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                            lastClickedId = null;
                            if (itemClickListener != null) {
                                itemClickListener.onBubbleDoubleClick(message);
                            }
                        } else {
                            lastClickedId = message.getMsgId();
                            lastClickTime = now;
                        }
                    } else if (message.getType() == EMMessage.Type.IMAGE && isLocation) {
                        Intent intent = new Intent(getContext(), ShowLocationActivity.class);
                        // Coordinates are passed as strings, with "0" when an attribute is
                        // missing.
                        intent.putExtra("lat", message.getStringAttribute("lat", "0"));
                        intent.putExtra("lng", message.getStringAttribute("lng", "0"));
                        intent.putExtra("address", message.getStringAttribute("address", ""));
                        getContext().startActivity(intent);
                    } else if (message.getType() == EMMessage.Type.IMAGE && zoomPath != null) {
                        // The cast requires this view to sit in an Activity context.
                        ZoomUtil.getInstance().zoomImageFromThumb((Activity) getContext(), image, zoomPath);
                    } else if (message.getType() == EMMessage.Type.VOICE) {
                        // A new voice listener is made on every tap and given the row's icon view
                        // to update.
                        new EaseChatRowVoicePlayClickListener(message, voice).onClick(v);
                    }
                }
            });
            bubble.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBubbleLongClick(message);
                    }
                    // Returning true consumes the long press, so it is not also handled as a
                    // click.
                    return true;
                }
            });

            // Only sent rows have progress and status views, and they are set on every bind of a
            // sent row.
            if (sent) {
                // A message still sending shows the spinner and a failed one shows the status
                // icon; a delivered message shows neither.
                progress.setVisibility(message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
                status.setVisibility(message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
                // The resend listener is set whatever the status, but the icon is visible only on
                // failure.
                status.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onResendClick(message);
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
