/*
 * Fills search-result rows with an avatar, a name, a distance and a title line whose content and
 * colour depend on the result type. The project BaseAdapter supplies the context and data used
 * here. The distance is shown only when the area chosen for the search matches AreaManager's
 * current area; it is then formatted by getMStr using the same character-count rules as the nearby
 * list. Row views are recycled through an afinal-injected holder.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Area;
import com.selbevia.qzc.bean.SearchInfo;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.ImageUtils;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchInfoAdapter extends BaseAdapter<SearchInfo> {
    /**
     * Null when built with the one-argument constructor, which turns off distance display.
     */
    private Area selArea;

    public SearchInfoAdapter(Context context) {
        super(context);
    }


    public SearchInfoAdapter(Context context, List<SearchInfo> data, Area selArea) {
        super(context, data);
        this.selArea = selArea;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_searchinfo, null);
            FinalActivity.initInjectedView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchInfo item = data.get(position);
        if (null != item.getPic() && item.getPic().trim().length() != 0) {
            ImageUtils.getInstance().displayFilletImage(holder.avater, item.getPic());
        } else {
            ImageUtils.getInstance().displayLocalImage(holder.avater, R.drawable.default_avatar);
        }

        // Requires a non-null selArea with a non-null name whose id equals the current area's id.
        // In any other case this bind does not write the distance view at all.
        if (selArea != null && selArea.getName() != null && AreaManager.getInstance().getCurrentArea().getId() == selArea.getId()) {
            // A null or empty distance clears the label rather than calling getMStr, whose length
            // rule would turn "" into the within-100-metres text.
            if (item.getDist() != null && !item.getDist().equals("")) {
                holder.dist.setText(getMStr("" + item.getDist()));
            } else {
                holder.dist.setText("");
            }
        }

        // Type 2 rows show "主营:" plus the main business and colour the title with
        // R.color.color_576B95. Other types clear that line, show the main work as the title and
        // use gray_99. Both branches set all three views, so a recycled row does not mix content
        // from two results.
        if (item.getType() == 2) {
            holder.name.setText(item.getName());
            holder.mainBusiness.setText("主营:" + item.getMainBusiness());
            holder.title.setText(item.getTitle());
            holder.title.setTextColor(context.getResources().getColor(R.color.color_576B95));
        } else {
            holder.name.setText(item.getName());
            holder.mainBusiness.setText("");
            holder.title.setText(item.getMainWork());
            holder.title.setTextColor(context.getResources().getColor(R.color.gray_99));
        }

        return convertView;
    }

    /**
     * For example, "1280" gives 1.28, truncated to 1.2, shown as "1.2千米". "85" gives the
     * within-100-metres text.
     */
    private String getMStr(String m) {
        String s;
        if (m.length() < 3) {
            s = "100米以内";
        } else if (m.length() == 3) {
            s = m.charAt(0) + "00米以内";
        } else if (m.length() >= 4) {
            BigDecimal bd = BigDecimal.valueOf(Double.valueOf(m) / 1000);
            double num = bd.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
            if (num % 1 == 0) {
                s = ((int) num) + "千米";
            } else {
                s = num + "千米";
            }
        } else {
            s = "未知";
        }
        return s;
    }


    class ViewHolder {
        @ViewInject(id = R.id.avater)
        ImageView avater;
        @ViewInject(id = R.id.name)
        TextView name;
        @ViewInject(id = R.id.mainBusiness)
        TextView mainBusiness;
        @ViewInject(id = R.id.title)
        TextView title;
        @ViewInject(id = R.id.dist)
        TextView dist;
    }
}
