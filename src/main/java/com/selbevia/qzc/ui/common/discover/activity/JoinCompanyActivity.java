/*
 * Shows a company's profile and lets the viewer ask to join one of its departments. onCreate reads
 * uid, deptId and deptName from the launching intent, then requests role info for uid. The company
 * JSON inside the reply is parsed into acc, and initView then fills the views from it. The join
 * button sends joinUid and deptId to addKefu and reacts to the reply code. goMore and goHomeClick
 * open other screens from acc, which stays null until the detail reply arrives.
 */
package com.selbevia.qzc.ui.common.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CDetails;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.discover.friendcircle.HomeActivity1;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.ToastUtils;
import com.selbevia.qzc.widget.HeaderBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加企业和公司
 */
public class JoinCompanyActivity extends BaseActivity {
    /**
     * The click attribute names the public method taking a View that handles taps, so it must keep
     * matching goMore; the same holds for join and goHomeClick below.
     */
    @ViewInject(click = "goMore", id = R.id.showCMore)
    private LinearLayout showCMore;
    @ViewInject(id = R.id.avatar)
    private ImageView avatar;
    @ViewInject(id = R.id.num)
    private TextView num;
    @ViewInject(id = R.id.name)
    private TextView name;
    @ViewInject(id = R.id.license)
    private TextView license;
    @ViewInject(id = R.id.addres)
    private TextView addres;
    @ViewInject(id = R.id.showAlbum1)
    private ImageView showAlbum1;
    @ViewInject(id = R.id.showAlbum2)
    private ImageView showAlbum2;

    @ViewInject(id = R.id.mainBusiness)
    private TextView mainBusiness;
    @ViewInject(click = "join", id = R.id.join)
    private Button join;
    @ViewInject(click = "goHomeClick", id = R.id.goHome)
    private LinearLayout goHome;

    /**
     * Company details parsed from the server reply; null until getDetail succeeds with code 200.
     */
    private CDetails acc;
    private RoleService roleService = new RoleServiceImpl();
    /**
     * uid is both the company looked up in getDetail and the joinUid sent by join.
     */
    private String uid;
    private String deptId;
    private String deptName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_company);
        setFinishAnim(TRANSLATION_LEFT);
        initBar();
        // get_Intent must run before getDetail, because the request sends uid as toUid.
        get_Intent();
        getDetail();
    }

    //初始化标题栏
    private void initBar() {
        HeaderBar bar = new HeaderBar(this);
        bar.setTitle("详细资料");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back), "返回");
        setHeaderBar(bar.getBar());
    }

    /**
     * 查看详情
     */
    public void goMore(View v) {
        Intent in = new Intent(this, CMoreActivity.class);
        in.putExtra("cDetails", acc);
        startActivityRightTranslation(in);
    }
    /**
     * 加入公司
     * @param view
     */
    public void join(View view){
        RequestParams params = new RequestParams();
        params.put("joinUid",uid);
        params.put("deptId",deptId);
        new RoleServiceImpl().addKefu(params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    // Code 200 disables the button so the same request cannot be sent twice, and
                    // shows a pending-review text.
                    if(response.getInt("code")==200){
                        join.setEnabled(false);
                        join.setText("已提交,审核中...");
                    }else{
                        // Other codes show the server's message only when the field exists and is
                        // not JSON null.
                        if(!response.isNull("message")){
                            ToastUtils.showShort(response.getString("message"));
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 获取Intent传的值
     */
    private void get_Intent() {
        Intent intent = getIntent();
        // Concatenating with an empty string turns an extra of any type, such as a number or a
        // string, into text.
        uid = "" + intent.getExtras().get("uid");
        deptId = "" + intent.getExtras().get("deptId");
        deptName = "" + intent.getExtras().get("deptName");

        try {
            // deptName may arrive URL-encoded: "A%20B" decodes to "A B", while text without
            // escapes decodes to itself and is kept as is.
            String temp = URLDecoder.decode(deptName, "utf-8");
            if(!temp.equals(deptName)){
                deptName = temp;
            }
        } catch (UnsupportedEncodingException e) {
        }
    }
    /**
     * 获取服务器数据
     */
    private void getDetail() {
        RequestParams params = new RequestParams();
        params.put("toUid", uid);
        params.put("isFriend", true);
        roleService.getSingleRoleInfo(params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        showLog(response.toString());
                        // The company object is read as a string from info and parsed with
                        // fastjson; initView runs only after this, since every line of it reads
                        // acc.
                        acc = JSON.parseObject(response.getJSONObject("info").getString("company"), CDetails.class);
                        initView();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * 初始化界面
     */
    private void initView() {
        //显示头像
        if (acc.getPic() != null && !acc.getPic().equals("")) {
            // Uses the server picture when it is non-empty, otherwise the bundled default avatar.
            ImageUtils.getInstance().displayFilletImage(avatar, acc.getPic());
        } else {
            avatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
        }
        //显示仟城号
        num.setText( "仟城号:" + acc.getUid());
        name.setText(acc.getName());

        license.setText(acc.getLicenseNum());
        // String concatenation turns a null province into "null", so null and blank names both get
        // the fallback text.
        if (("" + acc.getProvinceName()).equals("null") || ("" + acc.getProvinceName()).trim().length() == 0) {
            addres.setText("不详");
        } else {
            addres.setText(acc.getProvinceName() + " " + acc.getCityName());
        }
        //营业式样图
        if (acc.getQuanImgs() != null && acc.getQuanImgs().trim().length() != 0) {
            // QuanImgs is a comma-separated list: "a,b,c" fills showAlbum1 with a and showAlbum2
            // with b, and c is ignored; without any list the views keep their layout visibility.
            String paths[] = acc.getQuanImgs().split(",");
            showAlbum1.setVisibility(View.INVISIBLE);
            showAlbum2.setVisibility(View.INVISIBLE);
            if (paths.length > 0) {
                ImageUtils.getInstance().displayImage(showAlbum1, paths[0]);
                showAlbum1.setVisibility(View.VISIBLE);
            }
            if (paths.length > 1) {
                ImageUtils.getInstance().displayImage(showAlbum2, paths[1]);
                showAlbum2.setVisibility(View.VISIBLE);
            }
            showLog("" + acc.getQuanImgs());
        }
        mainBusiness.setText(acc.getMainBusiness());

        // The button label ends with the department name taken from the intent.
        join.setText("加入"+deptName);

    }

    /**
     * 进入企业主页
     * @param v
     */
    public void goHomeClick(View v) {
        // Ignores taps made before the company details have loaded.
        if (acc == null) {
            return;
        }
        Intent in = new Intent(this, HomeActivity1.class);
        // The uid is passed as text, with type "C" for the home screen.
        in.putExtra("toUid", "" + acc.getUid());
        in.putExtra("name", acc.getName());
        in.putExtra("type", "C");
        startActivityRightTranslation(in);
    }
}
