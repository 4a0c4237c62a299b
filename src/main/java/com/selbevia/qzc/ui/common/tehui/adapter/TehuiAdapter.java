package com.selbevia.qzc.ui.common.tehui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Adspromotion;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.ImageUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Offer rows of one tehui tab. It starts with an empty list that pages are added to.
 */
public class TehuiAdapter extends BaseAdapter<Adspromotion> {

    public TehuiAdapter(Context context) {
        super(context, new ArrayList<Adspromotion>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_tehui, parent, false);
            FinalActivity.initInjectedView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Adspromotion item = data.get(position);
        if (item.getPic() != null && item.getPic().length() > 0) {
            ImageUtils.getInstance().displayFilletImage(holder.img, item.getPic());
        } else {
            holder.img.setImageResource(R.drawable.default_avatar);
        }
        holder.name.setText(item.getName());
        // time is PHP seconds as a numeric string.
        holder.time.setText(item.getTime() == null ? "" : DateUtil.timeStampString(Long.valueOf(item.getTime())));
        holder.mainBusiness.setText("主营:" + (item.getMainBusiness() == null ? "" : item.getMainBusiness()));
        holder.title.setText(item.getTitle());
        return convertView;
    }

    class ViewHolder {
        @ViewInject(id = R.id.img)
        ImageView img;
        @ViewInject(id = R.id.name)
        TextView name;
        @ViewInject(id = R.id.time)
        TextView time;
        @ViewInject(id = R.id.title)
        TextView title;
        @ViewInject(id = R.id.mainBusiness)
        TextView mainBusiness;
    }
}
