/*
 * Shows Adspromotion items with a picture, name, main business and a read count. Each row measures
 * the name plus the read-count text against an estimated title width. When that text would wrap,
 * the read-count label is pushed down by the extra lines. The label's original margins are saved
 * when the row is first inflated and restored for single-line rows, because recycled views keep
 * margins set for earlier rows.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Adspromotion;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.DisplayUtils;
import com.selbevia.qzc.util.ImageUtils;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HotGoryAdapter extends BaseAdapter<Adspromotion> {
    private int titleViewLength = 0;

    public HotGoryAdapter(Context context, List<Adspromotion> data) {
        super(context, data);
        // Estimated title width is 70% of Envs.screenWidth minus 100dp; for example, a width of
        // 1080 at 3 pixels per dp gives 756 − 300 = 456.
        titleViewLength = (int) (Envs.screenWidth * 0.7)
                - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics());
    }

    public HotGoryAdapter(Context context) {
        this(context, null);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_hotgory, parent, false);

            FinalActivity.initInjectedView(viewHolder, convertView);
            RelativeLayout.LayoutParams readNumParams = (RelativeLayout.LayoutParams) viewHolder.txt_readnum.getLayoutParams();
            // Captures the margins from the layout before any row changes them, so the single-line
            // branch can restore them later.
            viewHolder.readNumMargins = new int[]{readNumParams.leftMargin, readNumParams.topMargin, readNumParams.rightMargin, readNumParams.bottomMargin};

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Adspromotion hotGory = data.get(position);

        //若图片为空，则显示默认图片
        if (hotGory != null && hotGory.getPic() != null && !hotGory.getPic().equals("")) {
            ImageUtils.getInstance().displayFilletImage(viewHolder.img_mainpic, hotGory.getPic());
        } else {
            viewHolder.img_mainpic.setImageResource(R.drawable.default_avatar);
        }

        //名称
        if (hotGory != null && hotGory.getName() != null) {
            viewHolder.txt_name.setText(hotGory.getName());
        }

        //主营
        if (hotGory != null && hotGory.getMainBusiness() != null) {
            viewHolder.txt_mainbusi.setText("主营:" + hotGory.getMainBusiness());

        }

        //计算是否两行
        if (hotGory != null && hotGory.getNum() != null) {
            String readNumHint = "已阅" + hotGory.getNum();
            // The count string must be numeric; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            int readNum = Integer.valueOf(hotGory.getNum());

            // Counts above 10000 are shown in units of 万 with two decimals: 12345 becomes 1.2345,
            // formatted as "1.23", giving "已阅1.23万". Exactly 10000 stays "已阅10000".
            if (readNum > 10000) {
                double dis = (readNum * 1.0) / (10000 * 1.0);
                DecimalFormat df = new DecimalFormat(".00");
                readNumHint = "已阅" + df.format(dis) + "万";
            }
            // n is how many title-width lines the text fills, for example a measured 600 over 456
            // gives 1.32, rounded up to 2.
            int n = (int) Math.ceil(getStrLength(viewHolder.txt_name, hotGory.getName() + "  " + readNumHint) * 1.0 / titleViewLength * 1.0);
            if (n > 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txt_readnum.getLayoutParams();
                // Top margin is (n − 1) line heights, converted to dp by
                // DisplayUtils.convertPX2DIP, plus 7dp, then converted back to pixels; the right
                // margin is 15dp.
                params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (n - 1) * DisplayUtils.convertPX2DIP(context, getViewHeight(viewHolder.txt_name, hotGory.getName())) + 7, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()), 0);
                viewHolder.txt_readnum.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txt_readnum.getLayoutParams();
                int[] m = viewHolder.readNumMargins;
                params.setMargins(m[0], m[1], m[2], m[3]);
                viewHolder.txt_readnum.setLayoutParams(params);
            }
            viewHolder.txt_readnum.setText(readNumHint);
        }

        return convertView;
    }


    /**
     * Measures the text's pixel width with the TextView's own paint, so its font size and typeface
     * count.
     */
    public int getStrLength(TextView txtView, String text) {
        TextPaint paint = txtView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return (int) textLength;
    }

    /**
     * Returns the TextView's line height; the text argument is not used.
     */
    private int getViewHeight(TextView txtView, String text) {
        return txtView.getLineHeight();
    }

    /**
     * 列表项的ViewHolder
     *
     */
    private class ViewHolder {
        //图片
        @ViewInject(id = R.id.img_mainpic)
        ImageView img_mainpic;
        //名称
        @ViewInject(id = R.id.txt_name)
        TextView txt_name;
        //主营业务
        @ViewInject(id = R.id.txt_mainbusi)
        TextView txt_mainbusi;
        //阅读次数
        @ViewInject(id = R.id.txt_readnum)
        TextView txt_readnum;
        //阅读次数的初始边距
        int[] readNumMargins;
    }
}
