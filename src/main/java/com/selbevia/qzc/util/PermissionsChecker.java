/*
 * Wraps an Activity to check runtime permissions, ask for the missing ones, read the grant
 * results, and, after a refusal, offer a dialog that opens the app's system settings page. The
 * constructor accepts only an Activity, because requestPermissions casts mContext to one and the
 * dialog is built on it. Callers follow this order: lacksPermissions, then requestPermissions,
 * then in the Activity's onRequestPermissionsResult with PERMISSION_REQUEST_CODE pass grantResults
 * to hasAllPermissionsGranted, and on false call showMissingPermissionDialog.
 */
package com.selbevia.qzc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请检测 Class
 */

public class PermissionsChecker {

    /**
     * Every request uses this code, so the Activity's onRequestPermissionsResult must compare
     * requestCode against it to recognise these results.
     */
    public static final int PERMISSION_REQUEST_CODE = 0; // 权限申请的请求码

    /**
     * Joined with getPackageName() in startAppSettings to form the package Uri that names this app
     * to the settings screen.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Failing here replaces a later ClassCastException in requestPermissions; instanceof is
        // false for null, so one check covers both cases.
        if (context==null||!(context instanceof Activity)){
            throw new RuntimeException("context is null or isn't Activity");
        }
        mContext = context;
    }

    /**
     * 判断权限集合
     * @param permissions 需要赋予的权限集合
     * @return 权限是否缺失
     */
    public boolean lacksPermissions(String... permissions) {
        // Returns true at the first denied permission; an empty argument list returns false,
        // meaning nothing is lacking.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * 判读是否缺失权限
     * @param permission 判断的权限
     * @return 是否缺失权限
     */
    public boolean lacksPermission(String permission) {
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so equality
        // with DENIED means missing.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * 需要调取系统权限管理界面修改权限（默认回调到 Activity里的 onRequestPermissionsResult）
     * @param permissions 需要申请的权限
     */
    public void requestPermissions(String... permissions){
        // The request is asynchronous: the user's answer arrives in the Activity's
        // onRequestPermissionsResult, not as a return value.
        ActivityCompat.requestPermissions(((Activity) mContext), permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * 判断 onRequestPermissionsResult 里的 int[] grantResults是否表示所有权限以赋予
     * @param grantResults onRequestPermissionsResult方法中的 grantResults
     * @return 是否赋予所有权限
     */
    public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Stops at the first denied entry; an empty array returns true because no entry is denied.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the 设置 button leads anywhere, to the app's settings page where the user can grant
     * permissions by hand; 取消 just closes the dialog.
     */
    public void showMissingPermissionDialog(String hintContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage(hintContent);

        // 取消, 关闭对话框
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before leaving, so it is gone when the user
                        // comes back from settings.
                        startAppSettings();
                    }
                });

        builder.show();
    }

    /**
     * 启动应用的设置
     *
     */
    private void startAppSettings() {
        // Opens the system details page for this package, from a Uri such as "package:" plus the
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + mContext.getPackageName()));
        mContext.startActivity(intent);
    }

}
