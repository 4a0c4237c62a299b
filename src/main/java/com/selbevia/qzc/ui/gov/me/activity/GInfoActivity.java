/*
 * Shows the signed-in government account's profile (avatar, name, department, main work, map
 * point, address) and lets the user change each item. onResume re-reads the current account from
 * AccountManager and redraws the rows, so values changed on other screens appear when the user
 * returns. The avatar path runs through several steps: action sheet, camera or gallery, crop,
 * compression, upload, then a changeGovInfo call. Only a response code of 200 writes the new
 * picture back to the account. The map point goes out to SelectMapPointActivity and comes back
 * through onActivityResult, which sends the new coordinates through changeGovInfo the same way.
 */
package com.selbevia.qzc.ui.gov.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.GAccount;
import com.selbevia.qzc.service.others.OthersService;
import com.selbevia.qzc.service.others.OthersServiceImpl;
import com.selbevia.qzc.service.role.RoleService;
import com.selbevia.qzc.service.role.RoleServiceImpl;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.ui.common.me.activity.ErweimaActivity;
import com.selbevia.qzc.ui.common.me.activity.SelectMapPointActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.AlbumUtil;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;
import com.selbevia.qzc.widget.ActionSheet;
import com.selbevia.qzc.widget.HeaderBar;

import galleryfinal.GalleryFinal;
import galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 詳細信息
 */
public class GInfoActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    /**
     * Created in initBar; unlike the other view fields it carries no ViewInject annotation.
     */
    private HeaderBar bar;
    /**
     * Each clickable row names, in its click attribute, a public method of this class that takes
     * the clicked View, so the attribute and the method name must stay in step.
     */
    @ViewInject(click = "setAvatar", id = R.id.setAvatar)
    private LinearLayout setAvatar;
    @ViewInject(id = R.id.avatarImg)
    private ImageView avatarImg;
    @ViewInject(click = "setName", id = R.id.setGName)
    private LinearLayout setGName;
    @ViewInject(id = R.id.gName)
    private TextView gName;
    @ViewInject(click = "setDept", id = R.id.setDept)
    private LinearLayout setDept;
    @ViewInject(id = R.id.dept)
    private TextView dept;
    @ViewInject(click = "setWork", id = R.id.setWork)
    private LinearLayout setWork;
    @ViewInject(id = R.id.work)
    private TextView work;
    @ViewInject(click = "erweima", id = R.id.erweima)
    private LinearLayout erweima;
    @ViewInject(click = "setMapPosition", id = R.id.setMapPosition)
    private LinearLayout setMapPosition;
    @ViewInject(id = R.id.mapPosition)
    private TextView mapPosition;
    @ViewInject(click = "setAddr", id = R.id.setAddr)
    private LinearLayout setAddr;
    @ViewInject(id = R.id.addr)
    private TextView addr;
    @ViewInject(click = "more", id = R.id.more)
    private LinearLayout more;

    /**
     * Snapshot of the current account, replaced on every onResume; the avatar and map callbacks
     * change this same object before passing it to updateAccount.
     */
    private GAccount acc;
    /**
     * Dismissing this sheet triggers onDismiss, which removes the backdrop that setAvatar showed.
     */
    private ActionSheet selectAvatarSheet; // 请选择头像

    private RoleService roleService = new RoleServiceImpl();
    private AlbumUtil albumUtil = AlbumUtil.getInstance();
    private OthersService otherService = new OthersServiceImpl();

    /**
     * Request code for the map picker, passed to startActivityForResultRightTranslation and
     * matched again in onActivityResult.
     */
    private int SELECT_MAP_ADDRES = 1; // 選擇地圖點

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_g);
        initBar();
        initSelectAvatarList();
    }

    private void initBar() {
        bar = new HeaderBar(this);
        bar.setTitle("机关资料");
        bar.setBackButton(this, getResources().getDrawable(R.drawable.back),
                "返回");
        setHeaderBar(bar.getBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cast without a type check: this screen assumes the current account is a GAccount.
        acc = (GAccount) AccountManager.getInstance().getCurrentAccount();
        initView();
    }

    private void initSelectAvatarList() {
        // Each entry pairs a label with the name of a public method of this activity (takePhoto,
        // selectPhoto) that the sheet is given to call.
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{"拍一张", "takePhoto"});
        list.add(new String[]{"照片选取", "selectPhoto"});
        selectAvatarSheet = ActionSheet.createListActionSheet(this, list);
        selectAvatarSheet.setOnDismissListener(this);
    }

    public void takePhoto() {
        // Only the first returned photo is used; an empty list or a failure is ignored and the
        // avatar stays as it was.
        albumUtil.openCamera(new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                if (resultList.size() != 0) {
                    PhotoInfo photo = resultList.get(0);
                    cordPhoto(photo.getPhotoPath());
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        });
        // The sheet is dismissed right after the camera is requested, without waiting for its
        // result; this also closes the backdrop through onDismiss.
        selectAvatarSheet.dismiss();
    }

    public void selectPhoto() {
        // Same flow as takePhoto, but picks one existing image from the gallery instead.
        albumUtil.openGallerySingle(new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                if (resultList.size() != 0) {
                    PhotoInfo photo = resultList.get(0);
                    cordPhoto(photo.getPhotoPath());
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        });
        selectAvatarSheet.dismiss();
    }

    /**
     * Crops the chosen image, compresses the first cropped result into a file and hands it to
     * unLoadImg; nothing happens when cropping returns no photos or fails.
     */
    private void cordPhoto(String imgPath) {
        albumUtil.openCrop(imgPath, new GalleryFinal.OnHanlderResultCallback() {

            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                if (resultList.size() != 0) {
                    PhotoInfo photo = resultList.get(0);
                    File file = ImageUtils.getInstance().compressImg(photo.getPhotoPath());
                    unLoadImg(file);
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        });
    }

    /**
     * 上传并修改头像
     *
     * @param img
     */
    private void unLoadImg(File img) {
        RequestParams params = new RequestParams();
        // uid and token identify the account to the upload service alongside the image file.
        params.put("type", 1); // 头像类型
        params.put("uid", acc.getUid());
        params.put("token", acc.getToken());
        try {
            params.put("file", img);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        otherService.upload(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // "info" holds a JSON array of stored paths as text, parsed with fastjson. For
                    // example, a one-element array gives pathsArr[0], which becomes the new avatar
                    // path. An empty array stops here without any change.
                    String s = response.getString("info");
                    final String[] pathsArr = JSON.parseObject(s, String[].class);
                    if (pathsArr.length > 0) {
                        // Second request: records the uploaded path as the account's pic; only
                        // "pic" is put into these params.
                        RequestParams params = new RequestParams();
                        params.put("pic", pathsArr[0]);
                        roleService.changeGovInfo(params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    int code = response.getInt("code");
                                    // Only code 200 commits: the in-memory account gets the new
                                    // pic, is saved through AccountManager and the rows are
                                    // redrawn. Any other code leaves the old avatar.
                                    if (code == 200) {
                                        acc.setPic(pathsArr[0]);
                                        AccountManager.getInstance().updateAccount(acc);
                                        initView();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        // An empty pic string selects the bundled default avatar; otherwise the stored path is
        // loaded through displayFilletImage.
        if (acc.getPic().equals("")) {
            ImageUtils.getInstance().displayLocalImage(avatarImg,
                    R.drawable.default_avatar);
        } else {
            ImageUtils.getInstance().displayFilletImage(avatarImg, acc.getPic());
        }
        gName.setText(acc.getName());
        dept.setText(acc.getDept());
        work.setText(acc.getMainWork());
        // A latitude of 0 means "no point set", both here and in setMapPosition; a real point at
        // latitude exactly 0 would therefore read as unmarked.
        mapPosition.setText(acc.getLat() != 0 ? "已标注" : "未标注");
        addr.setText(acc.getAddress());
    }

    public void setAvatar(View v) {
        // The backdrop is shown before the sheet and is closed only in onDismiss.
        UIManager.getInstance().showBackdrop(this, true);
        selectAvatarSheet.show(v);
    }

    public void setName(View view) {
        // Name, department, work and address all open ChangeGInfoActivity; they differ only in the
        // title, the current value and keyStr.
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "修改名称");
        in.putExtra("contentStr", acc.getName());
        in.putExtra("keyStr", "name"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void setDept(View v) {
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "修改部门");
        in.putExtra("contentStr", acc.getDept());
        in.putExtra("keyStr", "dept"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void setWork(View v) {
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "修改部门职能");
        in.putExtra("contentStr", acc.getMainWork());
        in.putExtra("keyStr", "mainWork"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void erweima(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ErweimaActivity.class);
        // acc travels as an Intent extra, so GAccount must be Serializable or Parcelable for
        // putExtra to accept it.
        intent.putExtra("acc", acc);
        // The code string is a fixed URI prefix followed by the uid; for example, uid 42 gives a
        // string ending "?uid=42".
        intent.putExtra("erweimaStr", "1000zc://search_account/?uid="
                + acc.getUid());
        intent.putExtra("showText", "");
        startActivityRightTranslation(intent);
    }

    public void setMapPosition(View v) {
        Intent intent = new Intent(this, SelectMapPointActivity.class);
        // A stored point (non-zero latitude) is preselected, with the account name sent under
        // "addres". With no point, the picker starts without extras.
        if (acc.getLat() != 0) {
            intent.putExtra("latlng", new LatLng(acc.getLat(), acc.getLng()));
            intent.putExtra("addres", acc.getName());
        }
        startActivityForResultRightTranslation(intent, SELECT_MAP_ADDRES);
    }

    public void setAddr(View v) {
        Intent in = new Intent(this, ChangeGInfoActivity.class);
        in.putExtra("titleStr", "修改详细地址");
        in.putExtra("contentStr", acc.getAddress());
        in.putExtra("keyStr", "address"); // 传给后台的参数
        startActivityRightTranslation(in);
    }

    public void more(View v) {
        Intent in = new Intent(this, GMoreInfoActivity.class);
        startActivityRightTranslation(in);
    }

    @Override
    public void onDismiss() {
        UIManager.getInstance().closeBackdrop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a data Intent is ignored; resultCode is not checked.
        if (data != null) {
            if (requestCode == SELECT_MAP_ADDRES) {
                // Expects the picker to return a LatLng under "latlng"; the "addres" string is
                // read but not sent.
                final LatLng latlng = (LatLng) data.getExtras().get("latlng");
                String s = (String) data.getExtras().get("addres");
                RequestParams params = new RequestParams();
                // Only coordinates are sent, and on code 200 the same values are copied into acc
                // and saved. This callback does not call initView, so the marked/unmarked label is
                // recomputed on a later resume.
                params.put("lat", latlng.latitude);
                params.put("lng", latlng.longitude);
                roleService.changeGovInfo(params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            int code = response.getInt("code");
                            if (code == 200) {
                                acc.setLat(latlng.latitude);
                                acc.setLng(latlng.longitude);
                                AccountManager.getInstance().updateAccount(acc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
