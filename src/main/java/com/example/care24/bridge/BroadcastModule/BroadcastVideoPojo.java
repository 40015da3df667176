/*
 * Holds one recorded video's data as strings: title, image, URL, total length, times watched,
 * position watched so far and id. Each value is set and read through plain accessors.
 */
package com.example.care24.bridge.BroadcastModule;

public class BroadcastVideoPojo {
    String title;
    String avtar;
    String url;
    String total_duration;
    /**
     * The offline adapter compares this as text against its watch limit and shows it in "Viewed
     * n/limit".
     */
    String watch_count;
    /**
     * Sent to the player intent as the "watched_duration" extra.
     */
    String watch_duration;
    String v_id;

    public String getAvtar() {
        return avtar;
    }

    public void setAvtar(String avtar) {
        this.avtar = avtar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getV_id() {
        return v_id;
    }

    public void setV_id(String v_id) {
        this.v_id = v_id;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(String total_duration) {
        this.total_duration = total_duration;
    }

    public String getWatch_count() {
        return watch_count;
    }

    public void setWatch_count(String watch_count) {
        this.watch_count = watch_count;
    }

    public String getWatch_duration() {
        return watch_duration;
    }

    public void setWatch_duration(String watch_duration) {
        this.watch_duration = watch_duration;
    }
}
