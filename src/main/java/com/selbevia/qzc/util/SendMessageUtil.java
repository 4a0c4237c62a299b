/*
 * Forwards images to one chat contact through the Hyphenate EMClient SDK and runs the "发送给朋友 /
 * 保存到手机" dialog around that. The static flow is showDialog, then SelectContactsActivity started
 * for REQUEST_CONTACT, then onActivityResult, which builds an instance for the first chosen
 * contact and calls forwardImage. forwardImage either sends a local file directly or first saves a
 * remote URL and marks the message for deletion after sending. sendMessage's status callback
 * deletes such copies on success and, on a permission error, inserts a local "对方已拒绝" notice into
 * the conversation. Success reaches the user as a toast posted through the static Handler h.
 */
package com.selbevia.qzc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.ui.common.discover.adapter.TextAdapter;
import com.selbevia.qzc.ui.common.discover.friendcircle.SelectContactsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息 转发
 */
public class SendMessageUtil {
    /**
     * The host Activity has to pass its onActivityResult calls to the static onActivityResult here
     * for this code to be seen.
     */
    public static final int REQUEST_CONTACT = 32;

    private String toUid="";
    private EMConversation conversation;
    /**
     * Chat ids are "qzc" followed by the uid. The conversation is fetched with create set to true,
     * so insertMsage has one even for a contact who has never been chatted with.
     */
    public SendMessageUtil(String toUid) {
        conversation= EMClient.getInstance()
                .chatManager()
                .getConversation("qzc"+toUid, EMConversation.EMConversationType.Chat, true);
        this.toUid=toUid;
    }

    //转发图片
    public void forwardImage(String path, final OnSendCallBack callBack) {
        // Any path starting with "http", so https too, counts as remote and is saved locally
        // first.
        if (path.startsWith("http")) {//本地没有 需保存本地
            ImageUtils.saveImage(path, new ImageUtils.SaveImageListener() {
                @Override
                public void onSuccess(String path) {
                    EMMessage msgTemp = EMMessage.createImageSendMessage(path, true, "qzc"+toUid);
                    // Only these saved copies carry the flag, so a local file the caller passes
                    // through the else branch is never deleted.
                    msgTemp.setAttribute("isDelete",true);//发送成功后删除本地文件
                    sendMessage(msgTemp,callBack);
                }

                @Override
                public void onError() {

                }
            });
        } else {
            EMMessage msg = EMMessage
                    .createImageSendMessage(path, true, "qzc"+toUid);
            sendMessage(msg,callBack);
        }
    }

    //发送消息
    public void sendMessage(final EMMessage message, final OnSendCallBack callBack){
        // A null message is ignored, and callBack is not called.
        if(message!=null){
            // The callback is set before the sendMessage call below, because the SDK reports the
            // asynchronous result through it.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    boolean flag = message.getBooleanAttribute("isDelete", false);
                    if (flag) {
                        // The cast to an image body holds because forwardImage, the only code here
                        // that sets isDelete, sets it only on image messages.
                        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                        String path = body.getLocalUrl();
                        if (path != null && path.length() > 0) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }

                        }
                    }

                    callBack.onSuccess();
                }

                @Override
                public void onProgress(int i, String s) {

                }

                @Override
                public void onError(int i, String s) {
                    // Compares against this exact SDK error text; any other error is ignored.
                    if (s.equals("User has no permission for this operation")) {
                        // 无权限发送，插入一条对方已拒绝的提示消息
                        String id = "qzc" + toUid;
                        // A local-only text message made to look as if the contact sent it to the
                        // current user, so it shows on the contact's side of the chat.
                        EMMessage message = EMMessage.createTxtSendMessage("对方已拒绝", id);
                        message.setDirection(EMMessage.Direct.RECEIVE);//接收消息
                        message.setFrom(id);
                        message.setTo(EMClient.getInstance().getCurrentUser());
                        insertMsage(message);
                    }
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);

        }
    }

    /**
     * Timestamps the message 10 ms after the last one so it sorts right after it, so a last
     * message at 1000 gives 1010; an empty conversation uses the current time.
     */
    private void insertMsage(EMMessage message) {

        if (conversation.getLastMessage() != null) {
            message.setMsgTime(conversation.getLastMessage().getMsgTime() + 10);
            message.setLocalTime(conversation.getLastMessage().getMsgTime() + 10);
        }else {
            message.setMsgTime(System.currentTimeMillis());
            message.setLocalTime(System.currentTimeMillis());
        }

        conversation.insertMessage(message);
    }


    /**
     * Created with the Looper of the thread that first initialises this class; onActivityResult's
     * success callback posts here so the toast goes through that Looper.
     */
    static Handler h= new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // msg.obj must not be null; the only sender here sets it to "发送成功".
            ToastUtils.showShort(msg.obj.toString());
        }

    };

    public static void showDialog(final Context context, final String url) {
        Account account= AccountManager.getInstance().getCurrentAccount();
        final ArrayList<String> strs = new ArrayList<>();
        // Accounts of type 3 get only the save option; with no account both options appear.
        if(account==null||account.getType()!=3){
            strs.add("发送给朋友");
        }

        strs.add("保存到手机");
        TextAdapter adapter = new TextAdapter(context, strs);
        adapter.setHeight((int) context.getResources().getDimension(R.dimen.dp49));
        adapter.setBackgroundId(R.drawable.click_bg);

        ListView listview = new ListView(context);
        listview.setAdapter(adapter);

        final AlertDialog ad = new AlertDialog.Builder(context)
                .setView(listview)
                .create();
        adapter.setOnItemickListener(new TextAdapter.OnItemickListener() {
            @Override
            public void onItemClick(int postions) {
                ad.dismiss();
                // The label is looked up by position and matched by text, so the strings added to
                // strs and those compared here must stay identical.
                String str = strs.get(postions);
                if (str.equals("发送给朋友")) {
                    if (AccountManager.getInstance().isServerLogin(context)) {
                        Intent intent = new Intent(context, SelectContactsActivity.class);
                        intent.putExtra("imageUrl", url);
                        // onActivityResult reads the URL back from the result under the same
                        // "imageUrl" key.
                        intent.putExtra("isOnlySingleSel", true);
                        ((Activity) context).startActivityForResult(intent, REQUEST_CONTACT);

                    }

                } else if (str.equals("保存到手机")) {
                    saveLocal(url);
                }
            }
        });


        ad.show();
    }


    /**
     * Only success gives feedback, as a toast; onError shows nothing.
     */
    public static void saveLocal(String url) {
        ImageUtils.getInstance().saveImage(url, new ImageUtils.SaveImageListener() {
            @Override
            public void onSuccess(String path) {
                ToastUtils.show("保存成功!",Toast.LENGTH_SHORT);

            }

            @Override
            public void onError() {

            }
        });
    }


    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {

                // Unchecked cast: "selContacts" must hold a List<Contact>. Only the first contact
                // is used, which matches isOnlySingleSel in showDialog.
                List<Contact> contacts = (List<Contact>) data.getSerializableExtra("selContacts");
                final String imageUrl = data.getStringExtra("imageUrl");
                if(contacts!=null&&contacts.size()>0&&imageUrl!=null&&!imageUrl.equals("")){
                    Contact contact = contacts.get(0);
                    // Concatenating with "" turns the uid into the String the constructor expects.
                    SendMessageUtil sendMessageUtil = new SendMessageUtil(contact.getUid() + "");
                    sendMessageUtil.forwardImage(imageUrl, new OnSendCallBack() {
                        @Override
                        public void onSuccess() {
                            Message msg = new Message();
                            msg.obj = "发送成功";
                            h.sendMessage(msg);

                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }

            }
        }
    }

    public interface OnSendCallBack {
        void onSuccess();
        void onFail();
    }



}
