/*
 * Searches the role service for accounts matching a typed name and routes by how many come back.
 * onCreate reads the required "searchType" extra. searchFriendClick sends the name, an optional
 * type, a page size of 10 and page 1. One match opens that account's detail screen, chosen by its
 * type. Several matches pass the query and the first page to SearchFriendListActivity so it can
 * page on. No matches, or a code other than 200, leave the screen unchanged.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.SearchFriend;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity {

    private RoleService roleService = new RoleServiceImpl();
    /**
     * Holds the first page parsed from the latest successful response; it is kept as an ArrayList
     * so it can be put whole into the intent for the list screen.
     */
    private ArrayList<SearchFriend> searchs;
    @ViewInject(id = R.id.searchFriendET)
    private ContainsEmojiEditText searchFriendET;
    /**
     * The click attribute binds the button to searchFriendClick by its string name, so renaming
     * that method silently breaks the button.
     */
    @ViewInject(id = R.id.searchFriendBtn, click = "searchFriendClick")
    private Button searchFriendBtn;
    /**
     * Sent as the server page size and forwarded to the list screen, which compares each page's
     * length with it to decide whether more pages exist.
     */
    private int pageSize = 10;
    private String searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
         // The launching intent must carry a "searchType" string; searchFriendClick calls equals
         // on it for every search.
         searchType = (String) getIntent().getExtras().get("searchType");
    }

    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("添加朋友");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "通讯录");
        setHeaderBar(bar.getBar());
    }

    public void searchFriendClick(View v) {
        String str = searchFriendET.getText().toString();
        // Whitespace-only input only shows a toast; otherwise the untrimmed text is sent as the
        // name.
        if (str.trim().length() == 0) {
            ToastUtils.showShort("还没输入呢");
        } else {
            RequestParams params = new RequestParams();
            params.put("name", str);
            // The value "all" means no filter, so the type parameter is left out entirely.
            if (!searchType.equals("all")) {
                params.put("type", searchType);
            }
            params.put("pageSize", pageSize);
            // This screen always asks for page 1; later pages are fetched by
            // SearchFriendListActivity starting from page 2.
            params.put("pageNum", "1");
            roleService.searchFriend(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Any code other than 200 is ignored without feedback to the user.
                        int code = response.getInt("code");
                        if (code == 200) {
                            String info = response.getString("info");
                            searchs = (ArrayList<SearchFriend>) JSON.parseArray(info, SearchFriend.class);
                            // With exactly one match the list is skipped: type 1, 2 and 3 open
                            // PInfoActivity, CInfoActivity and GInfoActivity with the uid, and any
                            // other type opens nothing.
                            if (searchs.size() == 1) {
                                SearchFriend f = searchs.get(0);
                                Intent in = null;
                                switch (f.getType()) {
                                    case 1:
                                        in = new Intent(SearchFriendActivity.this, PInfoActivity.class);
                                        in.putExtra("uid", f.getUid());
                                        startActivityRightTranslation(in);
                                        break;
                                    case 2:
                                        in = new Intent(SearchFriendActivity.this, CInfoActivity.class);
                                        in.putExtra("uid", f.getUid());
                                        startActivityRightTranslation(in);
                                        break;
                                    case 3:
                                        in = new Intent(SearchFriendActivity.this, GInfoActivity.class);
                                        in.putExtra("uid", f.getUid());
                                        startActivityRightTranslation(in);
                                        break;
                                }
                            } else if (searchs.size() > 1) {
                                // With two or more matches the query, type, page size and first
                                // page are forwarded; zero matches fall through both branches and
                                // nothing happens.
                                Intent in = new Intent(SearchFriendActivity.this, SearchFriendListActivity.class);
                                in.putExtra("name", str);
                                // The raw type, including "all", is forwarded because the list
                                // screen repeats the same "all" check when building its requests.
                                in.putExtra("type", searchType);
                                in.putExtra("pageSize", pageSize);
                                in.putExtra("searchs", searchs);
                                startActivityRightTranslation(in);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the screen stays as it was.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
