/*
 * Collects a company's registration details on the last registration screen and submits them.
 * Three child screens return results through onActivityResult, matched by request codes 0 to 2:
 * the profession/category tree, a map point, and extra attribute choices. A new category choice
 * replaces cCategorys and calls getAttr, which decides whether the other-settings row is shown and
 * resets attrs. register reads the phone number, code and password from the Intent extras and
 * validates the form in a fixed order. It then calls registComposite when "regType" is 3 and
 * registC otherwise; on success both store the account and continue in registSuccess.
 */
package com.selbevia.qzc.ui.common.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CAttr;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.account.AccountService;
import com.selbevia.qzc.service.account.AccountServiceImpl;
import com.selbevia.qzc.service.company.CompanyService;
import com.selbevia.qzc.service.company.CompanyServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.ActivityTaskManager;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.ContainsEmojiEditText;
import com.selbevia.qzc.widget.HeaderBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegistCDataActivity extends BaseActivity {
    /**选择的地址*/
    private LatLng latlng;
    private String addres;
    /**选取的职业及行业*/
    private ArrayList<CCategory> cCategorys;

    /**
     * Request codes that onActivityResult uses to tell the returning screens apart.
     */
    private static final int SELECT_PROFESSION = 0;
    private static final int SELECT_MAP_ADDRES = 1;
    @ViewInject(id = R.id.professionDetailsLayout)
    private LinearLayout professionDetailsLayout;
    @ViewInject(id = R.id.showCategoryLayout)
    private LinearLayout showCategoryLayout;
    @ViewInject(id = R.id.showProfession)
    private TextView showProfession;
    @ViewInject(id = R.id.showCategory)
    private TextView showCategory;
    @ViewInject(id = R.id.professionDetails)
    private TextView professionDetails;
    @ViewInject(click = "selectMapAddres", id = R.id.selectMapAddres)
    private LinearLayout selectMapAddres;
    @ViewInject(id = R.id.showLocation)
    private TextView showLocation;
    @ViewInject(id = R.id.enterpriseName)
    private ContainsEmojiEditText enterpriseName;
    @ViewInject(id = R.id.mainProfession)
    private ContainsEmojiEditText mainProfession;
    @ViewInject(id = R.id.licenseNumber)
    private ContainsEmojiEditText licenseNumber;
    @ViewInject(id = R.id.enterpriseAddres)
    private EditText enterpriseAddres;
    @ViewInject(click = "selectProfession", id = R.id.selectProfession)
    private LinearLayout selectProfession;
    @ViewInject(click = "register", id = R.id.register)
    private Button register;
    @ViewInject(click = "selectMapAddres", id = R.id.enterpriseMapAddres)
    private ContainsEmojiEditText enterpriseMapAddres;
    @ViewInject(click = "seeAgreement", id = R.id.seeAgreement)
    private TextView seeAgreement;

    private AccountService accountService=new AccountServiceImpl();
    private CompanyService companyService=new CompanyServiceImpl();

    Handler h=new Handler();

    @ViewInject(click="selectOtherSeting",id = R.id.otherSeting)
    private LinearLayout otherSeting;
    @ViewInject(id = R.id.showOtherSetting)
    private TextView showOtherSetting;

    /**
     * Starts as the attribute groups getAttr loads for the current categories, and is then
     * replaced by the list SelectCategoryActivity returns with checked flags; null when the server
     * sends an empty list.
     */
    private ArrayList<CAttr> attrs;

    private static final int SELECT_OTHERSETING=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_enterprise_data);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
    }

    /**
     * 选择职业及行业
     * @param v
     */
    public void selectProfession(View v){
        // The current ids go to the picker as one comma-joined string, empty when nothing has been
        // chosen yet.
        Intent in=new Intent(this,SelectProfessionActivity.class);
        String ids=getCCategorysIds();
        in.putExtra("selectIds",ids);
        startActivityForResultRightTranslation(in,SELECT_PROFESSION);
    }

    public void seeAgreement(View view) {
        Intent in = new Intent(this, ShowWebActivity.class);
        in.putExtra("title", "用户协议");
        in.putExtra("backText", "返回");
        in.putExtra("url", "https://www.app.example/app/help/agreement");
        startActivityRightTranslation(in);
    }

    /**
     * 其他设置
     * @param v
     */
    public void selectOtherSeting(View v){
        // Other settings are loaded per category, so they can only be chosen after at least one
        // category exists.
        if(cCategorys==null||cCategorys.size()==0){
            ToastUtils.showShort("清先选择行业");
        }else{
            Intent in=new Intent(this,SelectCategoryActivity.class);
            getCCategorysIds();
            // Passing the earlier list back lets the picker show the previous checks; with no list
            // no extra is added.
            if(attrs!=null){
                in.putExtra("selectAttrs",attrs);
            }
            startActivityForResultRightTranslation(in,SELECT_OTHERSETING);
        }
    }

    /**
     * 选择地址
     * @param v
     */
    public void selectMapAddres(View v){
        Intent in=new Intent(this,SelectMapPointActivity.class);
        // The previous point and address are sent only once a point exists, so the map can open on
        // it.
        if(latlng!=null){
            in.putExtra("latlng",latlng);
            in.putExtra("addres",addres);
        }
        startActivityForResultRightTranslation(in,SELECT_MAP_ADDRES);
    }

    /**
     * 注册
     * @param v
     */
    public void register(View v){
        // Phone number, SMS code and password come from RegistCNumActivity, which adds them as
        // extras after the server accepts the code.
        String mobile=getIntent().getStringExtra("phoneNum");
        String mobileVerifyCode=getIntent().getStringExtra("code");

        String password=getIntent().getStringExtra("password");

        String name=enterpriseName.getText().toString();
        String categoryIds=getCCategorysIds();
        String mainBusiness=mainProfession.getText().toString();
        String licenseNum=licenseNumber.getText().toString();
        String address=enterpriseAddres.getText().toString();
        // The first failing check shows its toast and stops. Text fields are trimmed first, so a
        // value of only spaces counts as empty.
        if(latlng==null){
            Toast.makeText(this,"请选择地图位置",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(name.trim())){
            Toast.makeText(this,"请输入企业名称",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(categoryIds.trim())){
            Toast.makeText(this,"请选择行业",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(mainBusiness.trim())){
            Toast.makeText(this,"请输入主营",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(licenseNum.trim())){
            Toast.makeText(this,"请输入营业执照号",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(address.trim())){
            Toast.makeText(this,"请输入地址",Toast.LENGTH_LONG).show();
        }else if((otherSeting.getVisibility()==View.VISIBLE)&&((getOtherSetingVal(attrs)==null)||(getOtherSetingVal(attrs).length()==0))){
            Toast.makeText(this,"请选择其他设置",Toast.LENGTH_LONG).show();
        }else {
            // regType defaults to 2 when absent. Only 3 takes the composite path, which adds the
            // nickname and sex that RegistNickNameActivity started with.
            if(getIntent().getIntExtra("regType",2)==3){
                String nickName=getIntent().getStringExtra("nickName");
                String sex=getIntent().getStringExtra("sex");
                registComposite(mobile,mobileVerifyCode,password,name, categoryIds, mainBusiness, licenseNum, address, latlng,nickName,sex);
            }else{
                registC(mobile ,mobileVerifyCode,password ,name, categoryIds, mainBusiness, licenseNum, address,latlng);
            }
        }
    }

    private void registComposite(String mobile, String mobileVerifyCode, String password, String name, String categoryIds, String mainBusiness, String licenseNum, String address, LatLng latlng, String nickName, String sex) {
        // The service hands back an account string; it is saved before the success screen opens.
        accountService.compositeReg(mobile,mobileVerifyCode,password, name, categoryIds, mainBusiness, licenseNum, address, latlng,nickName,sex,getOtherSetingVal(attrs), new ServiceCallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                AccountManager.getInstance().saveAccount(obj);
                registSuccess();
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showShort("注册失败");
            }
        });
    }

    private void registC(String mobile, String mobileVerifyCode, String password, String name, String categoryIds, String mainBusiness, String licenseNum, String address, LatLng latlng) {
        // Builds the form directly; the map point is sent as two separate fields, lng and lat.
        RequestParams params=new RequestParams();
        params.put("mobile",mobile);
        params.put("mobileVerifyCode",mobileVerifyCode);
        params.put("password",password);
        params.put("name",name);
        params.put("categoryIds",categoryIds);
        params.put("mainBusiness",mainBusiness);
        params.put("licenseNum",licenseNum);
        params.put("address",address);
        params.put("lng",latlng.longitude);
        params.put("lat",latlng.latitude);
        // attrVals is added only while the other-settings row is visible, where register has
        // already required a non-empty value.
        if(otherSeting.getVisibility()==View.VISIBLE){
            params.put("attrVals",getOtherSetingVal(attrs));
        }
        accountService.companyReg(params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only code 200 counts as success, and the "info" string is stored as the
                    // account; any other code leaves this screen as it is.
                    if(response.getInt("code")==200){
                        AccountManager.getInstance().saveAccount(response.getString("info"));
                        registSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtils.showShort("注册失败");
            }
        });
    }

    /**
     * Hands regType on to the success screen, then removes the earlier registration screens and
     * finishes this one, so going back from the success screen does not return into the form. The
     * nickname screen is removed only for type 3, the only chain that opens it.
     */
    private void registSuccess() {
        int type=getIntent().getIntExtra("regType",2);
        showLog("TYPE:"+type);
        Intent in=new Intent(this, RegistSuccessActivity.class);
        in.putExtra("type",type);
        startActivityRightTranslation(in);
        if(type==3){
            ActivityTaskManager.getInstance().removeActivity(RegistNickNameActivity.class);
        }
        ActivityTaskManager.getInstance().removeActivity(RegistCNumActivity.class);
        ActivityTaskManager.getInstance().removeActivity(LoginActivity.class);
        finish();
    }

    /**
     * Asks for the attributes of the currently selected categories. An empty "info" array hides
     * the row and clears attrs; otherwise the row is shown and the array is parsed into CAttr
     * objects with fastjson.
     */
    private void getAttr(){
        RequestParams params=new RequestParams();
        params.put("categoryIds",getCCategorysIds());
        companyService.getAttr(params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode,headers,response);
                try {
                    if(response.getInt("code")==200){
                        JSONArray arr = response.getJSONArray("info");
                        if(arr.length()==0){
                            otherSeting.setVisibility(View.GONE);
                            attrs=null;
                        }else{
                            otherSeting.setVisibility(View.VISIBLE);
                            showLog(response.getString("info"));
                            attrs= (ArrayList<CAttr>) JSON.parseArray(response.getString("info"),CAttr.class) ;
                        }
                    }
                    // Runs for any parsed reply, including codes other than 200, so a choice made
                    // for the old categories no longer shows as selected.
                    showOtherSetting.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Flattens the three levels depth-first, writing each id followed by a comma. Example:
     * profession 5 with son 12, whose details are 30 and 31, gives "5,12,30,31,", which is trimmed
     * to "5,12,30,31". A null or empty list gives "".
     */
    private String getCCategorysIds(){
        String str="";
        if(cCategorys!=null&&cCategorys.size()>0){
            for(CCategory profession:cCategorys){
                str+=profession.getCategoryId()+",";
                if(profession.getSon()!=null){
                    for(CCategory category:profession.getSon()){
                        str+=category.getCategoryId()+",";
                        if(category.getSon()!=null){
                            for (CCategory details:category.getSon()){
                                str+=details.getCategoryId()+",";
                            }
                        }
                    }
                }
            }
            // Safe here because every element appended at least one id, so the string ends in a
            // comma.
            str=str.substring(0,str.length()-1);
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when a child screen closes without a result; resultCode is not looked at.
        if(data!=null){
            switch (requestCode){
                case SELECT_PROFESSION:
                    // Each level's names are gathered into its own string, each name preceded by a
                    // space; for example, professions A and B give " A B".
                    ArrayList<CCategory> list=(ArrayList<CCategory>) data.getExtras().get("CCategorys");
                    String professionStr="";
                    String categoryStr="";
                    String detailsStr="";
                    for(CCategory profession:list){
                        professionStr+=" "+profession.getName();
                        if(profession.getSon()!=null){
                            for(CCategory category:profession.getSon()){
                                categoryStr+=" "+ category.getName();
                                if(category.getSon()!=null){
                                    for (CCategory details:category.getSon()){
                                        detailsStr+=" "+details.getName();
                                    }
                                }
                            }
                        }
                    }
                    // Both lower levels are hidden first and shown again only if that level has
                    // names, so rows from an earlier choice do not stay visible.
                    showCategoryLayout.setVisibility(View.GONE);
                    professionDetailsLayout.setVisibility(View.GONE);
                    if(categoryStr.trim().length()>0){
                        showCategoryLayout.setVisibility(View.VISIBLE);
                    }
                    if(detailsStr.trim().length()>0){
                        professionDetailsLayout.setVisibility(View.VISIBLE);
                    }

                    showProfession.setText(professionStr);
                    showCategory.setText(categoryStr);
                    professionDetails.setText(detailsStr);
                    // The list is stored before getAttr so the request uses the new ids.
                    cCategorys=list;
                    getAttr();
                    break;
                case SELECT_MAP_ADDRES:
                    latlng=(LatLng) data.getExtras().get("latlng");
                    addres= (String) data.getExtras().get("addres");
                    // Shows a fixed "selected" marker instead of the address text, aligned to the
                    // right.
                    showLocation.setText("已选择");
                    showLocation.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                    break;
                case SELECT_OTHERSETING:
                    // The marker appears only if at least one option is checked, which is when
                    // getOtherSetingVal returns non-null.
                    attrs=(ArrayList<CAttr>) data.getExtras().get("attrs");
                    String val=getOtherSetingVal(attrs);
                    if(val!=null){
                        showOtherSetting.setText("已选择");
                    }else{
                        showOtherSetting.setText("");
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * For each attribute of each group, joins the ids of its checked options with commas; an
     * attribute with none checked is skipped. The result is a JSON array of maps with categoryId,
     * attrId and val. For example, category 7, attribute 3 with options 10 and 11 checked gives
     * [{"categoryId":"7","attrId":"3","val":"10,11"}], in any key order. The method returns null,
     * not an empty array, when nothing is checked.
     */
    private String getOtherSetingVal(ArrayList<CAttr> list){
        ArrayList<HashMap<String,String>> maps=new ArrayList<>();
        if (list!=null) {
            for (CAttr attr : list) {
                ArrayList<CAttr.AttrBean> atrs = attr.getAttr();
                if (atrs != null) {
                    for (CAttr.AttrBean atr : atrs) {
                        ArrayList<CAttr.AttrBean.SonBean> sons = atr.getSon();
                        if (sons != null) {
                            StringBuffer val = new StringBuffer();
                            for (CAttr.AttrBean.SonBean son : sons) {
                                if (son.getChecked()) {
                                    val.append(son.getId() + ",");
                                }
                            }
                            if (val.length() != 0) {
                                // Drops the trailing comma left by the loop.
                                val = val.deleteCharAt(val.length() - 1);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("categoryId", "" + attr.getCategoryId());
                                map.put("attrId", "" + atr.getAttrId());
                                map.put("val", val.toString());
                                maps.add(map);
                            }
                        }
                    }
                }
            }
        }
        return maps.size()>0?JSON.toJSONString(maps):null;
    }
    @SuppressWarnings("deprecation")
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        setHeaderBar(bar.getBar());
        bar.setBackButton(this,getResources().getDrawable(R.drawable.back),"返回");
        bar.setTitle("企业资料");
    }
}
