/*
 * Mutable holder for one group row: group name, time, member text and last-message text as
 * strings, plus an int member image, each exposed through a getter and setter pair.
 */
package com.example.care24.bridge.Pojo;

public class GroupsList {

    String group_list_name;
    String group_list_time;
    int group_list_member_img;
    /**
     * Unlike the int image field above it, this is a String, and it is null until its setter is
     * called.
     */
    String group_list_member;
    /**
     * Prefixed groups_ rather than group_list_, so its accessors are getGroups_last_msg and
     * setGroups_last_msg.
     */
    String groups_last_msg;

    public String getGroup_list_name() {
        return group_list_name;
    }

    public void setGroup_list_name(String group_list_name) {
        this.group_list_name = group_list_name;
    }

    public String getGroup_list_time() {
        return group_list_time;
    }

    public void setGroup_list_time(String group_list_time) {
        this.group_list_time = group_list_time;
    }

    public String getGroup_list_member() {
        return group_list_member;
    }

    public void setGroup_list_member(String group_list_member) {
        this.group_list_member = group_list_member;
    }

    public int getGroup_list_member_img() {
        return group_list_member_img;
    }

    public void setGroup_list_member_img(int group_list_member_img) {
        this.group_list_member_img = group_list_member_img;
    }

    public String getGroups_last_msg() {
        return groups_last_msg;
    }

    public void setGroups_last_msg(String groups_last_msg) {
        this.groups_last_msg = groups_last_msg;
    }
}
