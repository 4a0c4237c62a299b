/*
 * Shows contacts as rows with an avatar, a name and a second line chosen by the contact type. The
 * list can be swapped with notifyDataSetChanged(ArrayList), which replaces the reference and
 * refreshes. getCount treats a null list as empty. Rows are recycled through an afinal-injected
 * holder kept as the view's tag.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.util.ImageUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Silences the lint warning for inflating with a null parent, which getView does.
 */
@SuppressLint("InflateParams")
public class ShowContactAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Contact> contacts;

    public ShowContactAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * Stores the given list reference and then triggers the base refresh; passing null leaves the
     * adapter showing no rows.
     */
    public void notifyDataSetChanged(ArrayList<Contact> contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_contacts_item, null);
            FinalActivity.initInjectedView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        // getPic() is dereferenced directly, so it must be non-null. An empty string selects the
        // bundled default avatar.
        if (contact.getPic().length() != 0) {
            ImageUtils.getInstance().displayFilletImage(holder.friend_Avatar, contact.getPic());
        } else {
            holder.friend_Avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
        }
        holder.friend_Name.setText(contact.getName());
        // the second line shows signer, main business or main work depending on the contact type
        switch (contact.getType()) {
            case 1:
                holder.friend_Signer.setText(contact.getSigner());
                break;
            case 2:
                holder.friend_Signer.setText(contact.getMainBusiness());
                break;
            case 3:
                holder.friend_Signer.setText(contact.getMainWork());
                break;
            // Types other than 1 to 3 leave the second line as it was, which may be text from a
            // recycled row.
            default:
                break;
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(id = R.id.friend_Avatar)
        ImageView friend_Avatar;
        @ViewInject(id = R.id.friend_Name)
        TextView friend_Name;
        @ViewInject(id = R.id.friend_Signer)
        TextView friend_Signer;

    }
}
