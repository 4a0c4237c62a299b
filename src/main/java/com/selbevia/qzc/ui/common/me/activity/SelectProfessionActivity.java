/*
 * Lets the user pick a profession from a three-level category tree loaded from the category
 * service, and returns the choice to the caller. getDate fetches the list, then initViews rebuilds
 * any preselection from the comma-separated selectIds extra. It also fills the left list with
 * top-level items and opens a right-hand list for the chosen one. Both adapters report taps
 * through onSelectItem, which edits the shared selectData: one top item, at most one second-level
 * item and at most three third-level items. The confirm button sends selectData back with result
 * code 200.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.service.category.CategoryService;
import com.selbevia.qzc.service.category.CategoryServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.adapter.SelectProFessionLVAdapter;
import com.selbevia.qzc.ui.common.me.adapter.SelectProFessionRVAdapter;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProfessionActivity extends BaseActivity {

    /**
     * afinal binds this list by id and calls selectItem by name on each row click, so that
     * method's name and parameters must stay as they are.
     */
    @ViewInject(id = R.id.left_lv,itemClick = "selectItem")
    private ListView left_lv;

    @ViewInject(id = R.id.rightItem)
    private LinearLayout rigContene;

    /**
     * Caches the right-hand ListView built for each left position, so going back to a top item
     * reuses its list and adapter.
     */
    private HashMap<Integer, ListView> rightViews = new HashMap<>();

    private SelectProFessionLVAdapter adapter;

    private HeaderBar bar;
    /**
     * Top-level categories from the server; null until getDate succeeds, and selectItem,
     * initSelectData and selectProfession all index into it.
     */
    private ArrayList<CCategory> datas;
    /**
     * The current choice as one path: a top item whose first son is the second-level item, whose
     * sons are the third-level picks. After initViews creates the adapters it is only edited in
     * place, never reassigned, so they keep the same object.
     */
    private CCategory selectData = new CCategory();


    /**
     * Called by both adapters. The incoming data is read as a path where the first son at each
     * level is the tapped item; isCheck is true for a selection and false for a deselection.
     */
    private OnSelectItem onSelectItem = new OnSelectItem() {
        @Override
        public void onSelectItem(boolean isCheck, CCategory selectDatas) {

            showLog("SelectDatas:" + isCheck + JSON.toJSONString(selectDatas));

            //选中
            if (isCheck) {

                //排除子项选项
                if (selectDatas.getSon() == null) {

                    showLog("第一层添加");

                    selectData.setCategoryId(selectDatas.getCategoryId());
                    selectData.setName(selectDatas.getName());
                    selectData.setSon(null);

                } else {

                    // Nothing below the top level is held yet, so the incoming path becomes the
                    // selection.
                    if (selectData.getSon() == null) {

                        showLog("可以添加");

                        selectData.setCategoryId(selectDatas.getCategoryId());
                        selectData.setName(selectDatas.getName());
                        selectData.setSon(selectDatas.getSon());

                    } else {

                        if (selectDatas.getSon().get(0).getSon() == null) {

                            selectData.setCategoryId(selectDatas.getCategoryId());
                            selectData.setName(selectDatas.getName());
                            selectData.setSon(selectDatas.getSon());

                        } else {

                            //有同属性值的子项添加
                            if (selectData.getSon().get(0).getCategoryId() == selectDatas.getSon().get(0).getCategoryId()) {

                                if (selectData.getSon().get(0).getSon() == null) {
                                    selectData.getSon().get(0).setSon(new ArrayList<CCategory>());
                                }

                                // At most three third-level items are kept, and a fourth tap is
                                // only logged. Holding ids 5 and 7, tapping 9 adds it, tapping 7
                                // adds nothing, and any further new id hits this limit.
                                if (selectData.getSon().get(0).getSon().size() < 3) {

                                    ArrayList<CCategory> categoryArrayList = selectData.getSon().get(0).getSon();
                                    CCategory addCCate = selectDatas.getSon().get(0).getSon().get(0);

                                    boolean isAdd = true;
                                    for (CCategory ccate : categoryArrayList) {

                                        showLog("SelectDatas已有的id" + ccate.getCategoryId() + "||要添加的id" + addCCate.getCategoryId());

                                        if (ccate.getCategoryId() == addCCate.getCategoryId()) {
                                            isAdd = false;
                                            break;
                                        }
                                    }

                                    if (isAdd) {
                                        selectData.getSon().get(0).getSon().add(selectDatas.getSon().get(0).getSon().get(0));
                                    }

                                } else {

                                    showLog("只能选择3个子选项");

                                }

                            } else {
                                // A third-level item under a different second-level item starts a
                                // new path and drops the earlier picks.
                                selectData.setCategoryId(selectDatas.getCategoryId());
                                selectData.setName(selectDatas.getName());
                                selectData.setSon(selectDatas.getSon());
                            }
                        }
                    }
                }

            } else {

                //排除子项选项
                if (selectDatas.getSon().get(0).getSon() == null) {

                    // Unchecking a path that ends at the second level clears the whole selection.
                    selectData.setCategoryId(0);
                    selectData.setName(null);
                    selectData.setSon(null);

                } else {
                    if (selectData.getSon() != null && selectData.getSon().get(0).getSon() != null) {

                        //有子项内容
                        if (selectData.getSon().get(0).getSon().size() == 1) {
                            // With only one third-level item held, the whole selection is cleared
                            // rather than left with an empty list.
                            selectData.setCategoryId(0);
                            selectData.setName(null);
                            selectData.setSon(null);
                        } else {

                            // Remove the entry with the unchecked id; the break right after remove
                            // stops the for-each from going on over the changed list.
                            ArrayList<CCategory> categoryArrayList = selectData.getSon().get(0).getSon();
                            //去除所在选项
                            for (CCategory ccate : categoryArrayList) {
                                if (ccate.getCategoryId() == selectDatas.getSon().get(0).getSon().get(0).getCategoryId()) {
                                    categoryArrayList.remove(ccate);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_profession);
        setFinishAnim(TRANSLATION_LEFT);

        initBar();
        getDate();

    }

    private CategoryService categoryService = new CategoryServiceImpl();

    private void getDate() {
        HttpUtil.setNextNoShowLoading(false);
        showLoading();
        RequestParams params = new RequestParams();
        params.put("type", "1");
        categoryService.getList(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // The info field is parsed as a JSON array of CCategory trees; the loading
                    // indicator is closed only after initViews has built the lists.
                    datas = (ArrayList<CCategory>) JSON.parseArray(response.getString("info"), CCategory.class);
                    initViews(datas);
                    closeLading();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure no list is built and datas stays null.
                closeLading();
            }
        });
    }

    /**
     * 选择单个Item
     */
    public void selectItem(AdapterView<?> parent, View view, int position, long id) {
        // Also called from initViews with null views, so it may rely only on position.
        adapter.setCurrentSelectItem(position);
        adapter.notifyDataSetChanged();
        rigContene.removeAllViews();

        ListView rightLv;
        CCategory category = datas.get(position);

        // Reuse this position's cached list, or build one whose adapter shares selectData and
        // onSelectItem, then cache it.
        if (rightViews.containsKey(position)) {
            rightLv = rightViews.get(position);
        } else {
            CCategory category1 = datas.get(position);
            rightLv = new ListView(this);
            rightLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            SelectProFessionRVAdapter rightAdapter = new SelectProFessionRVAdapter(category1, this, selectData);
            rightAdapter.setOnSelectItem(onSelectItem);
            rightLv.setAdapter(rightAdapter);
            rightViews.put(position, rightLv);
        }
        rigContene.addView(rightLv);
    }

    /**
     * initSelectData replaces selectData, so it must run before the left adapter is created,
     * because the adapters receive whatever object exists at creation.
     */
    private void initViews(ArrayList<CCategory> datas) {

        if(getIntent().getExtras()!=null){
        String ids = getIntent().getExtras().getString("selectIds", "").trim();

            if (!(ids.equals(""))) {
                String[] id = ids.split(",");
                if (id.length > 0) {
                    initSelectData(id);
                }
            }
    }

        adapter = new SelectProFessionLVAdapter(datas, this, selectData);
            adapter.setOnSelectItem(onSelectItem);
            left_lv.setAdapter(adapter);

            if (datas.size() > 0) {
                // Open the top item holding the preselection, or the first one when indexOf, which
                // goes by CCategory.equals, finds nothing.
                int position = datas.indexOf(selectData);
                if (selectData == null || position == -1) {
                    selectItem(null, null, 0, 0);
                } else {
                    selectItem(null, null, position, position);
                    // When third-level items are preselected, expand their second-level row;
                    // selectItem leaves only one child in the container, so child 0 is the list it
                    // just added.
                    if (selectData.getSon() != null && selectData.getSon().size() > 0 && selectData.getSon().get(0).getSon() != null && selectData.getSon().get(0).getSon().size() > 0) {
                        ArrayList<CCategory> son = datas.get(position).getSon();
                        if (son != null) {
                            for (int i = 0; i < son.size(); i++) {
                                if (son.get(i).getCategoryId() == selectData.getSon().get(0).getCategoryId()) {
                                    ListView listView = (ListView) rigContene.getChildAt(0);
                                    ((SelectProFessionRVAdapter) listView.getAdapter()).setOpenItem(i);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds selectData from ids, each a decimal integer or Integer.valueOf throws. ids[0]
         * is found among datas, ids[1] among its sons, and ids[2] to ids[4] among that item's
         * sons. For "12,34,56,78" the result is 12 with son [34], and 34 with sons [56, 78]. If
         * the first id is not found, selectData stays unchanged.
         */
        private void initSelectData (String[] ids){
            CCategory cate1 = getCCategory(Integer.valueOf(ids[0]), datas);

            if (cate1 != null) {

                selectData = copyCCategory(cate1);

                CCategory cate2 = ids.length > 1 ? getCCategory(Integer.valueOf(ids[1]), cate1.getSon()) : null;
                if (cate2 != null) {

                    ArrayList<CCategory> cate2Sons = new ArrayList<>();
                    cate2Sons.add(copyCCategory(cate2));

                    selectData.setSon(cate2Sons);

                    if (ids.length > 2) {


                        CCategory cate3 = getCCategory(Integer.valueOf(ids[2]), cate2.getSon());

                        ArrayList<CCategory> cate3Sons = new ArrayList<>();
                        cate3Sons.add(copyCCategory(cate3));
                        selectData.getSon().get(0).setSon(cate3Sons);

                    }

                    if (ids.length > 3) {

                        CCategory cate3 = getCCategory(Integer.valueOf(ids[3]), cate2.getSon());

                        selectData.getSon().get(0).getSon().add(copyCCategory(cate3));

                    }

                    if (ids.length > 4) {

                        CCategory cate3 = getCCategory(Integer.valueOf(ids[4]), cate2.getSon());

                        selectData.getSon().get(0).getSon().add(copyCCategory(cate3));

                    }
                }
                showLog("SelectDatas:" + JSON.toJSONString(selectData));
            }

        }

        /**
         * Copies only id, name and pid, so setting sons on the copy leaves the loaded tree
         * untouched; null gives null.
         */
        private CCategory copyCCategory (CCategory cate){
            CCategory c = null;

            if (cate == null) {
                c = null;
            } else {

                c = new CCategory();

                c.setCategoryId(cate.getCategoryId());
                c.setName(cate.getName());
                c.setPid(cate.getPid());

            }
            return c;
        }

        /**
         * Linear search of one level for the first matching id, null when none; the list must not
         * be null, or the for-each throws.
         */
        private CCategory getCCategory ( int id, ArrayList<CCategory> ccategory){
            CCategory category = null;

            for (CCategory ccate : ccategory) {

                if (ccate.getCategoryId() == id) {
                    category = ccate;
                    break;
                }
            }

            return category;
        }

        /**
         * Checks each entry and then that entry's direct sons, so it reaches two levels and no
         * deeper; a null list gives null.
         */
        private CCategory getCCategoryById ( int id, ArrayList<CCategory> list){

            if (list != null) {
                CCategory cate = null;

                for (CCategory ccate : list) {

                    if (ccate.getCategoryId() == id) {
                        cate = ccate;
                        break;
                    } else {

                        cate = getCCategory(id, ccate.getSon());
                        if (cate != null) {
                            break;
                        }

                    }
                }
                return cate;
            }
            return null;

        }

        private void initBar () {
            bar = new HeaderBar(this);
            bar.setTitle("选择");

            bar.setBackButton(this, this.getResources().getDrawable(R.drawable.back), null);

            ArrayList<Object[]> list = new ArrayList<>();
            list.add(new Object[]{"确定", "selectProfession"});
            bar.setRightButton(this, list);
            setHeaderBar(bar.getBar());
        }

        /**
         * Sends selectData as a one-element list under CCategorys. If no second-level item is held
         * but the top item has sons in datas, a toast asks for a sub-item and nothing is returned.
         */
        public void selectProfession (View v){

            ArrayList<CCategory> list = new ArrayList<>();
            list.add(selectData);

            if (selectData.getSon() == null) {
                CCategory temp = getCCategory(selectData.getCategoryId(), datas);
                if (temp != null) {

                    if (temp.getSon() != null) {
                        ToastUtils.showShort("请选择子项");
                        return;
                    }
                }
            }

            Intent in = new Intent();
            in.putExtra("CCategorys", list);

            setResult(200, in);

            finish();
        }


        /**
         * 第一层回调接口
         */
        public interface OnSelectItem {
            void onSelectItem(boolean isCheck, CCategory data);
        }
    }
