/*
 * Plain data holder for a video screen: quality and speed option lists with their default values,
 * a title, a mark text, the last watched position, a type and a PDF address. It holds no logic
 * beyond getters, setters and a toString that lists every field. It implements Serializable, and
 * its values are only what callers set; nothing here checks them or keeps them consistent with
 * each other.
 */
package com.britevel.rxt.mobileapp.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * description：视频播放需要的信息
 */
public class VideoInfoBean implements Serializable {
    /**
     * Each option is kept as a raw fastjson JSONObject, so the keys inside each entry are not
     * checked here.
     */
    private List<JSONObject> videoQuality;
    private List<JSONObject> videoSpeed;
    /**
     * Stored as a plain string that is not checked against the entries of the option lists.
     */
    private String defaultVideoQuality;
    private String defaultVideoSpeed;
    private String markString;//标记的内容
    private String videoTitle;//视频标题
    /**
     * An int field, so it reads 0 when it has never been set.
     */
    private int lastLocation;//上次观看位置

    private String type;
    private String pdfUrl;

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(int lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getMarkString() {
        return markString;
    }

    public void setMarkString(String markString) {
        this.markString = markString;
    }

    public List<JSONObject> getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(List<JSONObject> videoQuality) {
        this.videoQuality = videoQuality;
    }

    public List<JSONObject> getVideoSpeed() {
        return videoSpeed;
    }

    public void setVideoSpeed(List<JSONObject> videoSpeed) {
        this.videoSpeed = videoSpeed;
    }

    public String getDefaultVideoQuality() {
        return defaultVideoQuality;
    }

    public void setDefaultVideoQuality(String defaultVideoQuality) {
        this.defaultVideoQuality = defaultVideoQuality;
    }

    public String getDefaultVideoSpeed() {
        return defaultVideoSpeed;
    }

    public void setDefaultVideoSpeed(String defaultVideoSpeed) {
        this.defaultVideoSpeed = defaultVideoSpeed;
    }

    /**
     * Prints every field; string fields appear in single quotes while the two lists print through
     * their own toString.
     */
    @Override
    public String toString() {
        return "VideoInfoBean{" +
                "videoQuality=" + videoQuality +
                ", videoSpeed=" + videoSpeed +
                ", defaultVideoQuality='" + defaultVideoQuality + '\'' +
                ", defaultVideoSpeed='" + defaultVideoSpeed + '\'' +
                ", markString='" + markString + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", lastLocation=" + lastLocation +
                ", type='" + type + '\'' +
                ", pdfUrl='" + pdfUrl + '\'' +
                '}';
    }
}
