package com.selbevia.qzc.ui.common.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Message;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.InfoUtils;

import emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The row layout depends on msgType: 0 is the help-and-feedback entry, 1 is a system message and 2
 * is a chat conversation. Any other type only gets the resets below.
 */
public class InfoAdapter extends BaseAdapter<Message> {
	private SimpleDateFormat format;  //聊天时间
	
	public InfoAdapter(Context context) {
		super(context);
		format = new SimpleDateFormat("HH:mm");
	}

	public InfoAdapter(Context context, List<Message> data) {
		super(context, data);
		format = new SimpleDateFormat("HH:mm");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_info_item, null);
			FinalActivity.initInjectedView(holder, convertView);
			 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		  Message message = data.get(position);
		  // These are reset before branching because a recycled view still carries the unread
		  // count and dot of the row it showed before.
		  holder.txt_unread_num.setVisibility(View.GONE);//未读消息数量提示
      holder.img_red_circle.setVisibility(View.GONE);

      if (message.getMsgType() == 0){  //第一个帮助与反馈
        holder.msg_state.setVisibility(View.GONE); //失败提示
        holder.img_red_circle.setVisibility(View.GONE);//小红点
        holder.txt_time.setVisibility(View.GONE);//时间
      	holder.txt_title.setText("帮助与反馈");
      	holder.txt_message.setText ("请帮助我们成长!"); 


      }else if (message.getMsgType() == 1){  //第二个系统消息
        Glide.with(context).load(R.mipmap.bell).into(holder.avatar);  //加载本地头像

        holder.msg_state.setVisibility(View.GONE); //失败提示
        // Type 1 needs a non-null PushMessage. Its fields are null-checked, but pmsg itself is
        // not.
        PushMessage pmsg = message.getPushMessage();
        holder.txt_title.setText("系统消息");
        if (pmsg.getTitle() !=null){
            holder.txt_message.setText(pmsg.getTitle());
        }else {
            holder.txt_message.setText("");
        }

        // As in CategoryInfoAdapter, only an isRead of "2" shows the dot.
        if (pmsg.getIsRead()!=null && pmsg.getIsRead().equals("2")){
            holder.img_red_circle.setVisibility(View.VISIBLE);//显示未读标示小红点
        }else {
            holder.img_red_circle.setVisibility(View.GONE);//隐藏标示小红点
        }
        holder.txt_time.setVisibility(View.VISIBLE);//显示时间
        if (pmsg.getTime() !=null){
            holder.txt_time.setText(DateUtil.getTimestampString(new Date(DateUtil.timeStampPtoJ(Long.parseLong(pmsg.getTime())))));
        }else {
            holder.txt_time.setText("");
        }

      }else if (message.getMsgType() == 2){  //第三个聊天消息
        holder.txt_title.setVisibility(View.VISIBLE);//显示用户名称
        EMConversation converMsg = message.getConverMsg();

        String uid = converMsg.getUserName();   //环信聊天用户id

        String lonAndLat = "";  //经纬度
        String fristName = "";  //第一个汉字
        String nickName = "";   //昵称
        String headPic = "";    //头像地址

        //extField 数据结构  经纬度;第一个汉字;昵称;头像地址
        if (converMsg.getExtField() !=null && !converMsg.getExtField().equals("")){
          // For example, "a;b;c;d" gives nickName "c" and headPic "d". "a;b" and "a;b;;" both give
          // length 2, since split drops trailing empty strings, so the title is hidden and the
          // avatar is loaded with "".
          String [] infos = converMsg.getExtField().split(";");
          if (infos.length > 0){
            lonAndLat = infos[0];
          }
          if (infos.length > 1){
            fristName = infos[1];
          }
          if (infos.length > 2){
            nickName = infos[2];
          }
          if (infos.length > 3){
            headPic = infos[3];
          }
          // nickName starts as "" and split never yields null, so only an empty value hides the
          // title here.
          if (nickName !=null && !nickName.equals("")){
            holder.txt_title.setText(nickName);
          }else {
            holder.txt_title.setVisibility(View.GONE);
          }
          InfoUtils.setUserAvatar(context,headPic,holder.avatar);
        }else {
          InfoUtils.setUserAvatar(context,"",holder.avatar);
          holder.txt_title.setVisibility(View.GONE);

        }

        //未读消息数量提示
        if(converMsg.getUnreadMsgCount()>0){  //显示未读消息的提示数
          holder.txt_unread_num.setText(String.valueOf(converMsg.getUnreadMsgCount()));
          holder.txt_unread_num.setVisibility(View.VISIBLE);
        }else {
          // Uses INVISIBLE, which keeps the badge's space, unlike the GONE reset above.
          holder.txt_unread_num.setVisibility(View.INVISIBLE);
        }



        holder.txt_time.setVisibility(View.VISIBLE);//显示时间
        // getLastMessage is only read when the conversation holds messages. A conversation with no
        // messages clears the text, the time and the failure mark.
        if (converMsg.getAllMsgCount() != 0) {
          // 获取此会话的最后一条消息
          EMMessage lastMessage = converMsg.getLastMessage();
          holder.txt_message.setText(getMessageDigest(lastMessage, context));
          holder.txt_time.setText(DateUtil.getTimestampString(new Date(lastMessage.getMsgTime())));

          //显示发送失败消息
          if (lastMessage.direct() == EMMessage.Direct.SEND
              && lastMessage.status() == EMMessage.Status.FAIL) {
            holder.msg_state.setVisibility(View.VISIBLE);
          } else {
            holder.msg_state.setVisibility(View.GONE);
          }
        } else{
          holder.msg_state.setVisibility(View.GONE);
          holder.txt_message.setText("");
          holder.txt_time.setText("");
        }
			}
			
		return convertView;
	}
	/**
	 * Builds the preview text for a message. An IMAGE whose "type" attribute ends in "location"
	 * counts as a location. A missing attribute defaults to "null", which makes it an image. TXT
	 * returns the raw body text, and any other type returns "".
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			digest = "[位置]";
			break;
		case IMAGE: // 图片消息
			if(message.getStringAttribute("type", "null").endsWith("location")){
				digest = "[位置]";
			}else {
				digest = "[图片]";
			}
			break;
		case VOICE:// 语音消息
			digest = "[语音]";
			break;
			
		case TXT: // 文本消息	
			EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
			digest = txtBody.getMessage();	
			break;	
		default:
			break;
		}

		return digest;
	}
	
	
	
	public final class ViewHolder {
		  @ViewInject(id = R.id.avatar)
		  ImageView avatar;//用户头像

		@ViewInject(id = R.id.img_red_circle)
		ImageView img_red_circle;//已读小红点
		  
		  @ViewInject(id = R.id.txt_title)
		  TextView txt_title;//用户名
		  
		  @ViewInject(id = R.id.txt_message)
		  EmojiconTextView txt_message;//信息


		  @ViewInject(id = R.id.txt_time) 
		  TextView txt_time;//信息时间 
		  
		  @ViewInject(id = R.id.msg_state)
	      ImageView msg_state;//信息发出后的状态（发送失败会显示）
		  
		  @ViewInject(id = R.id.txt_unread_num)
		  TextView txt_unread_num;//未读消息的提示
		  
		 
	}

    
}
