/*
 * Filters two contact lists, passed in by the caller, as the user types into the header search
 * bar, and shows the matches in two list sections. onCreate reads the "pContact" and "cContact"
 * extras before initView creates two empty adapters. Each text change runs getList over both
 * lists, pushes the results into the adapters and hides any empty section. It then resizes each
 * ListView to the full height of its rows. A tap in either list opens a detail screen chosen by
 * the contact's type.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.Contact;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.adapter.ShowContactAdapter;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchMyFriendActivity extends BaseActivity{

	private ArrayList<Contact>  pContact;
	private ArrayList<Contact>  cContact;
	@ViewInject(id=R.id.showCOrG) private LinearLayout showCOrG;
	@ViewInject(id=R.id.showFriend) private LinearLayout showFriend;
	@ViewInject(id=R.id.friends,itemClick="selectItem") private ListView friends;
	@ViewInject(id=R.id.c_or_g,itemClick="selectItem") private ListView c_or_g;
	/**
	 * Both adapters start with null data and receive rows only through the search callback.
	 */
	private ShowContactAdapter favoriterAdapter,cOrgAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_myfriend);
		setFinishAnim(TRANSLATION_LEFT);
		Bundle bundle = getIntent().getExtras();
		pContact = (ArrayList<Contact>) bundle.get("pContact");
		cContact = (ArrayList<Contact>) bundle.get("cContact");
		initBar();
		initView();
	}

	/**
	 * 初始化列表适配器
	 */
	private void initView() {
		favoriterAdapter = new ShowContactAdapter(this, null);
		cOrgAdapter = new ShowContactAdapter(this, null);
		friends.setAdapter(favoriterAdapter);
		c_or_g.setAdapter(cOrgAdapter);
	}

	private void initBar() {
		HeaderBar bar = new HeaderBar(this);
		bar.setSeacherBar(this, searchChange);
		setHeaderBar(bar.getBar());
	}
	/**
	 * Blank afterStr hides both sections but leaves the adapters' last results in place; otherwise
	 * matching uses allStr.
	 */
	private HeaderBar.TestChange searchChange = new HeaderBar.TestChange(){
		@Override
		public void textChange(String afterStr, String allStr) {
		
			if(afterStr.trim().length()==0){
				showFriend.setVisibility(View.GONE);
				showCOrG.setVisibility(View.GONE);
			}else{
				// Matching is a case-sensitive substring test on name or accId; for example "li"
				// matches "Julie" but not "Li Lei". Both source lists must be non-null.
				ArrayList<Contact> plist = getList( allStr, pContact);
				ArrayList<Contact> clist = getList( allStr, cContact);

				favoriterAdapter.notifyDataSetChanged(plist);
				cOrgAdapter.notifyDataSetChanged(clist);
				// A section is shown only when its filtered list has at least one entry.
				showFriend.setVisibility(plist.size() > 0 ? View.VISIBLE
						: View.GONE);
				showCOrG.setVisibility(clist.size() > 0 ? View.VISIBLE
						: View.GONE);
				
				// Heights are recomputed after the data changes, so each ListView grows to show
				// all of its current rows.
				setPullLvHeight(friends);
				setPullLvHeight(c_or_g);
			}
			
		}};
		 private void setPullLvHeight(ListView pull) {
				// Adds every row's measured height plus one divider between each pair; three rows
				// of 60px with 1px dividers give 60*3 + 1*2 = 182.
				int totalHeight = 0;
				ListAdapter adapter = pull.getAdapter();
				for (int i = 0, len = adapter.getCount(); i < len; i++) {
					View listItem = adapter.getView(i, null, pull);
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// height regardless of the list's width.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams params = pull.getLayoutParams();
				params.height = totalHeight
						+ (pull.getDividerHeight() * (pull.getCount() - 1));
				pull.setLayoutParams(params);
			}
			/**
			 * Builds a new list and leaves the source untouched; each contact's name and accId
			 * must be non-null for contains to run.
			 */
			private ArrayList<Contact> getList(String allStr, ArrayList<Contact> contacts) {
				ArrayList<Contact> list = new ArrayList<Contact>();
				for(Contact c : contacts){
					if(c.getName().contains(allStr) || c.getAccId().contains(allStr)){
						list.add(c);
					}
				}
				return list;
			}

	public void selectItem(AdapterView<?> parent, View view,int position, long id) {
		Contact contact ;
		// Both ListViews bind to selectItem, so the parent view decides which adapter the position
		// belongs to.
		if(parent.equals(friends)){
			contact = (Contact) favoriterAdapter.getItem(position);
		}else{
			contact =(Contact) cOrgAdapter.getItem(position);
		}
		Intent intent = new Intent();            
		// Types 1 to 4 map to PInfoActivity, CInfoActivity, GInfoActivity and KInfoActivity
		// respectively.
		if(contact.getType() == 1){
			intent.setClass(this, PInfoActivity.class);
		}else if(contact.getType() == 2){
			intent.setClass(this, CInfoActivity.class);
		}else if(contact.getType() == 3){
			intent.setClass(this, GInfoActivity.class);
		}else if(contact.getType() == 4){
			intent.setClass(this, KInfoActivity.class);
		}
		// Appending "" sends the uid as a String extra, whatever type getUid returns.
		intent.putExtra("uid", contact.getUid()+"");
		startActivityRightTranslation(intent);
	}
}
