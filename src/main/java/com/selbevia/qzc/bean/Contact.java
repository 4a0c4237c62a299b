/*
 * Holds one contact for the indexed contact lists, extending BaseIndexBean and Serializable. Six
 * of its fields are read by name through reflection, so their names and their place in this class
 * carry weight beyond their getters. The rest is a plain bean with an empty constructor, getters
 * and setters.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 联系人（Contacts/getList 的 info[]）. nickName, name, signer, pic, mainWork and mainBusiness
 * must stay fields of this class: the IndexAdapters read them with getDeclaredField. Serializable
 * because the selected contacts travel as the "selContacts" extra.
 */
public class Contact extends BaseIndexBean implements Serializable {
    /**
     * The contact's own uid; as an int it reads 0 when the JSON lacks it.
     */
    private int uid;
    /**
     * 1 person, 2 company, 3 gov, 4 kefu
     */
    private int type;
    private String accId;
    /**
     * My remark for the contact.
     */
    private String nickName;
    /**
     * getDeclaredField finds only fields declared in this class itself, so moving this or the
     * other reflected fields up into BaseIndexBean, or renaming them, breaks the lookup.
     */
    private String name;
    private String signer;
    private String pic;
    private String mainWork;
    /**
     * Last of the reflected fields; the same naming and placement rule applies.
     */
    private String mainBusiness;

    public Contact() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The name from the server, kept apart from nickName, which is the remark set by the user.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getMainWork() {
        return mainWork;
    }

    public void setMainWork(String mainWork) {
        this.mainWork = mainWork;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }
}
