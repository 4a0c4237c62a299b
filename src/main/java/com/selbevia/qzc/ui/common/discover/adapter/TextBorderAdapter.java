/*
 * Shows BgString items as text rows whose selected state mirrors each item's isSelect flag. Each
 * row is inflated from adapter_text_border and reused through an afinal-injected holder. The
 * context, data and inflater come from the project BaseAdapter.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.BgString;
import com.selbevia.qzc.ui.base.BaseAdapter;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TextBorderAdapter extends BaseAdapter<BgString> {

    public TextBorderAdapter(Context context) {
        super(context);
    }

    public TextBorderAdapter(Context context, List<BgString> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = inflater.inflate(R.layout.adapter_text_border, null);
            FinalActivity.initInjectedView(viewHoder, convertView);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        // The selected state is set explicitly in both branches, so a recycled row never keeps the
        // previous item's state.
        if (data.get(position).isSelect()) {
            viewHoder.txt_content.setSelected(true);
        } else {
            viewHoder.txt_content.setSelected(false);
        }
        viewHoder.txt_content.setText(data.get(position).getContent());
        return convertView;
    }

    private class ViewHoder {
        @ViewInject(id = R.id.txt_content)
        TextView txt_content;
    }
}
