/*
 * Binds PushMessage entries to rows of the category_info_item layout, reusing each inflated row
 * through a ViewHolder kept as the view's tag. getView uses whether the message's event is
 * "addFriend" to choose the avatar, the title and how the message text is trimmed. It shows or
 * hides a marker depending on isRead, and formats the time through DateUtil. The data list and
 * inflater it reads are inherited from the project BaseAdapter that both constructors pass to.
 */
package com.selbevia.qzc.ui.common.info.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.PushMessage;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CategoryInfoAdapter extends BaseAdapter<PushMessage> {
	private SimpleDateFormat format;  //聊天时间

	public CategoryInfoAdapter(Context context) {
		super(context);
		format = new SimpleDateFormat("MM-dd HH:mm");
	}

	public CategoryInfoAdapter(Context context, List<PushMessage> data) {
		super(context, data);
		format = new SimpleDateFormat("MM-dd HH:mm");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its @ViewInject fields bound by FinalActivity.initInjectedView
		// only once. Recycled rows take the holder back from the tag, so every branch below sets
		// each view so that a previous item's values do not remain.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.category_info_item, null);
			FinalActivity.initInjectedView(holder, convertView);
			 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PushMessage message = data.get(position);

        // A non-empty sender picture is shown rounded; otherwise friend requests get
        // default_avatar and all other events the bell icon.
        if (message.getFromUserPic() !=null && !message.getFromUserPic().equals("")){
            ImageUtils.getInstance().displayFilletImage(holder.avatar,message.getFromUserPic());
        }else {
            if (message.getEvent() !=null && message.getEvent().equals("addFriend")){
                ImageUtils.getInstance().displayLocalImage(holder.avatar, R.drawable.default_avatar);
            }else {
                ImageUtils.getInstance().displayLocalImage(holder.avatar, R.mipmap.bell);
            }
        }

        // The marker is visible only when isRead equals "2"; null or any other value hides it.
        if (message.getIsRead() != null && message.getIsRead().equals("2")){
            holder.img_red_circle.setVisibility(View.VISIBLE);
        }else {
            holder.img_red_circle.setVisibility(View.GONE);
        }
        // Friend requests are titled with the sender's name, or empty when it is null; every other
        // event is titled 通知.
        if (message.getEvent() !=null && message.getEvent().equals("addFriend")){
            if (message.getFromUserName() !=null){
                holder.txt_title.setText(message.getFromUserName());
            }else {
                holder.txt_title.setText("");
            }

        }else{
            holder.txt_title.setText("通知");
        }

        if (message.getTitle() !=null){  //消息 title 中包含《名称》把名称隐藏
          if (message.getEvent() !=null && message.getEvent().equals("addFriend")){
              // Every occurrence of the sender's name in 《》 brackets is removed, so title
              // "x《Ann》y" with sender Ann becomes "xy". When fromUserName is null, the text
              // searched for is 《null》.
              if (message.getTitle().contains("《"+message.getFromUserName()+"》")){
                  holder.txt_message.setText(message.getTitle().replace("《"+message.getFromUserName()+"》",""));
              }else {
                  holder.txt_message.setText(message.getTitle());
              }
          }else {
              holder.txt_message.setText(message.getTitle());
          }


        }else{
            holder.txt_message.setText("");
        }

        if (message.getTime() !=null){
            // The time string is parsed with Long.parseLong, passed through DateUtil.timeStampPtoJ
            // and formatted by DateUtil.getTimestampString. A non-numeric string throws
            // NumberFormatException out of getView.
            holder.txt_time.setText(DateUtil.getTimestampString(new Date(DateUtil.timeStampPtoJ(Long.parseLong(message.getTime())))));
        }else {
            holder.txt_time.setText("");
        }

	
		return convertView;
	}

	public final class ViewHolder {
		  @ViewInject(id = R.id.avatar)
		  ImageView avatar;//用户头像
		  
		  @ViewInject(id = R.id.txt_title)
		  TextView txt_title;//用户名
		  
		  @ViewInject(id = R.id.txt_message)
		  TextView txt_message;//信息
		  
		  @ViewInject(id = R.id.txt_time)
		  TextView txt_time;//信息时间

          @ViewInject(id = R.id.img_red_circle)
          ImageView img_red_circle;//已读标签
	}



    
}
