/*
 * Fills item_youlike rows from a list of Adspromotion entries with picture, name, time, main
 * business and title, reusing each row through a ViewHolder kept in its tag. getData returns the
 * same list object getView reads, so changes made through it alter what later rows show.
 */
package com.selbevia.qzc.ui.common.info.adapter;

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

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class YouLikeAdapter extends BaseAdapter<Adspromotion> {

    public YouLikeAdapter(Context context, List<Adspromotion> data) {
        super(context, data);
    }

    @Override
    public List<Adspromotion> getData(){
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_youlike, null);
            FinalActivity.initInjectedView(holder, convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Adspromotion item  = data.get(position);
        // A null or empty picture path falls back to the default_avatar drawable, which also
        // replaces any image left on a recycled row.
        if (item.getPic() !=null && item.getPic().length()>0){
            ImageUtils.getInstance().displayFilletImage(holder.img, item.getPic());
        }else{
            holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));  //显示默认头像
        }
        holder.name.setText(item.getName());
        // The time goes through Long.valueOf before DateUtil.timeStampString turns it into display
        // text.
        holder.time.setText(DateUtil.timeStampString(Long.valueOf(item.getTime())));
        // String concatenation shows a null main business as "主营:null".
        holder.mainBusiness.setText("主营:"+item.getMainBusiness());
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
