/*
 * Gives access to a bundled area database, copying the db.sqlite3 asset into the app's databases
 * directory on first use and opening it through FinalDb. Queries return Area rows by level, parent
 * id, id or name prefix. The chosen area is kept in memory and saved with SPUtils. getCurrentArea
 * falls back to the saved area and then to the first level-1 area.
 */
package com.selbevia.qzc.util;

import android.database.sqlite.SQLiteDatabase;

import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.bean.Area;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 地区数据库管理类
 */
public class AreaManager implements FinalDb.DbUpdateListener {
    /**
     * Static, but assigned in the constructor, which getInstance runs once per process.
     */
    private static FinalDb db = null;
    private String dbName = "db.sqlite3";
    private String dbPath = QzcApplication.appContext.getDatabasePath(dbName).getParent() + "/";
    private static AreaManager manager;
    private Area currentArea;
    private String CURRENT_AREA_KEY = "currentArea";

    private AreaManager() {
        // 如果不存在数据库，那么就拷贝进去
        File file = new File(dbPath + dbName);
        // The copy happens only when the file is absent, so a newer asset never replaces a
        // database that is already on the device.
        if (!file.exists()) {
            new File(dbPath).mkdirs();
            FileUtil.copyFilesFassets(QzcApplication.appContext, "db.sqlite3",dbPath + dbName);
        }
        // Opened by name only, from the app's databases directory that dbPath names.
        db = FinalDb.create(QzcApplication.appContext, dbName, true);
    }

    public static AreaManager getInstance() {
        if (manager == null)
            manager = new AreaManager();
        return manager;
    }

    /**
     * 通过level 获得同级地点列表
     */
    public List<Area> getLevelList(int level) {
        // The number is appended to the where clause, e.g. level 1 gives "level=1".
        return db.findAllByWhere(Area.class, "level=" + level);
    }

    /**
     * 通过pid 获得下级地点列表
     */
    public List<Area> getAreaListByPid(int pid) {
        return db.findAllByWhere(Area.class, "pid=" + pid);
    }

    /**
     * 通过id 获得Area
     */
    public List<Area> getAreaListById(int id) {
        return db.findAllByWhere(Area.class, "id=" + id);
    }

    /**
     * 通过areaName 前缀匹配获得地点列表
     */
    public List<Area> getAreaListByAreaName(String areaName) {
        // 转义单引号，避免拼接进 SQL 时被注入
        String safeName = areaName == null ? null : areaName.replace("'", "''");
        // Example: "广" becomes the clause name like '广%', which matches names that start with it.
        return db.findAllByWhere(Area.class, "name like '" + safeName + "%'");
    }

    /**
     * 设置当前城市
     */
    public void setCurrentArea(Area currentArea) {
        this.currentArea = currentArea;
        // Kept in memory and in SPUtils, so getLocalArea returns it after a restart.
        SPUtils.putObject(QzcApplication.appContext, CURRENT_AREA_KEY, currentArea);
    }

    /**
     * 得到本地城市信息
     */
    public Area getLocalArea() {
        return SPUtils.getObject(QzcApplication.appContext, CURRENT_AREA_KEY, Area.class);
    }

    /**
     * 获得当前城市
     */
    public Area getCurrentArea() {
        if (currentArea == null) {
            // 获本地area
            currentArea = getLocalArea();
            // The fallback is renamed "全国" in memory only and is not saved, so with nothing saved
            // it is rebuilt after each restart. With no level-1 rows the result stays null and the
            // lookup repeats on the next call.
            if (currentArea == null) {
                // 取第一个一级地区，并命名为全国
                List<Area> areaList = AreaManager.getInstance().getLevelList(1);
                if (areaList != null && areaList.size() > 0) {
                    currentArea = areaList.get(0);
                    currentArea.setName("全国");
                    currentArea.setShortname("全国");
                }
            }
        }
        return currentArea;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
