/*
 * Runs app-wide start-up. onCreate installs the crash handler, reads package and screen data into
 * fields, copies them into the static Envs values, starts the shared-configuration request, and
 * then sets up the chat client, preferences and speech library. getConf fills the static lists in
 * Constant on success and calls itself again on failure, with confPostCount capping that chain.
 * appContext is set first so code run later in onCreate can reach it.
 */
package com.selbevia.qzc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.bumptech.glide.request.target.ViewTarget;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.iflytek.cloud.SpeechUtility;
import com.selbevia.qzc.bean.Account;
import com.selbevia.qzc.bean.CCategory;
import com.selbevia.qzc.bean.PayFees;
import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.image.ImageLoader;
import com.selbevia.qzc.image.ImageLoaderConfig;
import com.selbevia.qzc.service.ServiceCallBack;
import com.selbevia.qzc.service.conf.ConfServiceImpl;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.FileUtil;
import com.selbevia.qzc.util.HttpUtil;
import com.selbevia.qzc.util.InitUtils;
import com.selbevia.qzc.util.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class QzcApplication extends MultiDexApplication {

    /**
     * Set at the start of onCreate and never cleared afterwards.
     */
    public static Context appContext;

    private String packageName;    // 获取当前包名
    private String versionName;    // 获取当前版本名称
    private int versionCode;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;
    protected int statusBarHeight;

    private Account acc;
    /**
     * Starts at 0 and rises by one with each request. Calls made at 0, 1 and 2 each send a
     * request; the call at 3 sends none and resets to 0, so a chain of failures makes three
     * requests. Success does not reset it, so after one success a later getConf call starts from
     * 1.
     */
    private int confPostCount = 0;    //记录获取公共配置接口的请求次数，最多连续重试3次


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;


        // Installed before anything else so that failures in the remaining start-up steps are
        // caught and stored.
        CrashHandler.init();

        // 获取app版本信息
        getAppVersionInfor();

        // 获取屏幕及设置信息
        initDisplayMetrics();

        //初始化 glide 图片库
        initImageLoaderConfig();


        /*得到和保存一些状态栏长度等常用数据到config全局变量*/
        statusBarHeight = getStatusBarHeight();
        // Envs receives these values only after the methods above have filled the fields. If the
        // package lookup failed, the version fields go in as null and 0.
        Envs.screenWidth = screenWidth;
        Envs.screenHeight = screenHeight;
        Envs.density = density;
        Envs.packageName = packageName;
        Envs.versionCode = versionCode;
        Envs.versionName = versionName;
        Envs.statusBarHeight = statusBarHeight;


        // Its success callback calls PreferenceManager.getInstance, while PreferenceManager.init
        // runs further down this method.
        getConf();


        /***************** Init im *****************/
        EMOptions options = initChatOptions();

        // 初始化
        EMClient.getInstance().init(this, options);

        //单例初始化
        AccountManager.getInstance();
        PreferenceManager.init(appContext);

        InitUtils.init(this);

        //设置模式
        EMClient.getInstance().setDebugMode(true);

        // 应用appid
       SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");      //语音
    }


    /**
     * 加载assets目录下的so库
     * <p>
     * 第一次加载会copy assets下的so库到android 系统下
     * <p>
     * 以后从系统下加载so库
     */
    private void loadAssetsSo(String path) {


        File filesDir = getApplicationContext().getFilesDir();
        String soPath = filesDir.toString() + "/" + path + "/";


        File soDir = new File(soPath);

        soDir.mkdirs();


        try {

            String[] SoNames = getApplicationContext().getAssets().list(path);
            for (int i = 0; SoNames != null && i < SoNames.length; i++) {
                File file = new File(soPath + SoNames[i]);

                // A file that already exists is not copied again, so a changed asset with the same
                // name keeps loading the earlier copy.
                if (!file.exists()) {
                    FileUtil.copyFilesFassets(getApplicationContext(), path + "/" + SoNames[i], soPath + SoNames[i]);
                }

                // Loads each listed file, whether it was copied now or before. An IOException
                // while listing skips all the loads.
                System.load(soPath + SoNames[i]);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 环信的初始化配置
     */
    private EMOptions initChatOptions() {

        EMOptions options = new EMOptions();
        // 设置是否需要已读回执
        options.setRequireAck(true);
        // 设置是否需要已送达回执
        options.setRequireDeliveryAck(false);
        // 设置自动登录,当用户手动调用 EMClient.getInstance().logout(boolean)函数时, 自动登录功能会失效
        options.setAutoLogin(true);


        return options;
    }


    private void getAppVersionInfor() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            packageName = pinfo.packageName;
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initDisplayMetrics() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int r = wm.getDefaultDisplay().getRotation();

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

        // ROTATION_0 keeps the reported sizes, and any other rotation swaps them. Example: at
        // ROTATION_90 the display reports 1920x1080, which is stored as width 1080 and height
        // 1920.
        screenWidth = r == Surface.ROTATION_0 ? dm.widthPixels : dm.heightPixels;
        screenHeight = r == Surface.ROTATION_0 ? dm.heightPixels : dm.widthPixels;

        density = dm.density;
    }

    /**
     * 初始化glide配置
     */
    private void initImageLoaderConfig() {

        // Glide needs its tag id set before any view target is created, so this runs before
        // ImageLoader.init.
        ViewTarget.setTagId(R.id.glide_tag);

        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        ImageLoaderConfig config = builder.setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setImageDefault(R.mipmap.default_img)
                .setImageOnFail(R.mipmap.default_img)
                .setCachePolicy(ImageLoaderConfig.CachePolicy.ALL)
                .build();
        ImageLoader.init(this, config);
    }


    /**
     * 获取系统状态栏高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Reads the status_bar_height resource id by reflection and converts it to pixels. Any
            // exception leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    /**
     * 获取公共配置
     */
    public void getConf() {
        if (confPostCount == 3) {
            confPostCount = 0;
        } else {
            confPostCount = confPostCount + 1;
            HttpUtil.setNextNoShowLoading(false);
            new ConfServiceImpl().getConf(new ServiceCallBack<Object[]>() {
                @Override
                public void onSuccess(Object[] obj) {
                    // Expects lists of CCategory at indexes 0 and 1, a list of PayFees at 2 and a
                    // String at 3. The list casts are unchecked, so a wrong element type shows up
                    // only when elements are read.
                    Constant.Gov = (ArrayList<CCategory>) obj[0];
                    Constant.publicBuilds = (ArrayList<CCategory>) obj[1];
                    Constant.payFees = (ArrayList<PayFees>) obj[2];
                    Constant.warning = (String) obj[3];
                    // A missing warning becomes "" so the stored preference value is never null.
                    if (Constant.warning == null)
                        Constant.warning = "";

                    PreferenceManager.getInstance().setPreferencesforString(Envs.warning, Constant.warning);
                }

                @Override
                public void onFailure(String msg) {
                    // Retries through getConf, which stops once confPostCount reaches 3.
                    getConf();
                }
            });
        }
    }

}
