/*
 * Describes one area row as a Serializable bean. Its identity is the id alone, so copies loaded
 * again from the database or rebuilt from an extra still compare equal. The children are loaded
 * lazily from AreaManager and cached on the object until setSon replaces them.
 */
package com.selbevia.qzc.bean;

import com.selbevia.qzc.util.AreaManager;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地区, one row of the area database read through FinalDb (AreaManager): its columns fill
 * id, pid, level, name, shortname, lat and lng. Serializable because areas travel as extras.
 */
public class Area implements Serializable {
    private int id;
    /**
     * The parent area's id.
     */
    private int pid;
    /**
     * The area's depth in the tree; it is stored as read and not checked against pid.
     */
    private int level;
    private String name;
    private String shortname;
    /**
     * Shown instead of the short name in the city list when set ("全省").
     */
    private String alias;
    /**
     * Coordinates default to 0.0 when the row has no value.
     */
    private double lat;
    private double lng;
    /**
     * Not a column; see getSon().
     */
    private ArrayList<Area> son;

    public Area() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * The same area when the ids match: areas come back from the database and through extras as
     * new objects (TehuiFragment keeps the current city when the same one is picked again).
     */
    @Override
    public boolean equals(Object o) {
        // Only the id counts: two objects with id 5 and different names are equal, and every area
        // left at the default id 0 equals every other.
        return o instanceof Area && ((Area) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals: areas with the same id hash alike, so a HashSet or HashMap keeps one
        // entry per id.
        return id;
    }

    /**
     * Passing a non-null list, even an empty one, stops getSon from querying; passing null makes
     * the next getSon query again.
     */
    public void setSon(ArrayList<Area> son) {
        this.son = son;
    }

    /**
     * The children come from the area database (AreaManager.getAreaListByPid) on first use and
     * are kept from then on; setSon(null) drops them, so the next call reads them again. fastjson
     * writes them too, which is why callers set an empty list before storing an area.
     */
    public ArrayList<Area> getSon() {
        // Checks null rather than empty, so an area whose query returned no children keeps an
        // empty list and is not queried again.
        if (son == null) {
            // Copies the returned rows into a new ArrayList, so adding to or removing from the
            // cached list does not touch the list AreaManager handed back.
            son = new ArrayList<Area>(AreaManager.getInstance().getAreaListByPid(id));
        }
        return son;
    }
}
