/*
 * Holds the ten device facts that HttpUtils.androidLogin copies one by one into the deviceInfo
 * object of the login body. Every field starts as an empty string, so a fact that is never set is
 * sent as that empty string rather than as null; only an explicit setter call with null changes
 * this.
 */
package org.cocos2dx.javascript.model;

/**
 * The device facts that DeviceInfoCollect gathers for the login.
 */
public class DeviceInfo {
    /**
     * AdsTest expects oaid, geo, ip, both caid fields and imei to keep this empty default under
     * Robolectric.
     */
    private String oaid = "";
    private String geo = "";
    private String imei = "";
    private String androidid = "";
    private String ip = "";
    private String ua = "";
    private String caid1 = "";
    private String caid2 = "";
    private String mac = "";
    /**
     * AdsTest expects model to hold Build.MODEL, androidid the secure android_id setting, and ua
     * the http.agent property.
     */
    private String model = "";

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAndroidid() {
        return androidid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getCaid1() {
        return caid1;
    }

    public void setCaid1(String caid1) {
        this.caid1 = caid1;
    }

    public String getCaid2() {
        return caid2;
    }

    public void setCaid2(String caid2) {
        this.caid2 = caid2;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
