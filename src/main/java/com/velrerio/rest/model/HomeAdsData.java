/*
 * Holds the parsed home-screen payload: each top-level JSON key maps to a list of one of three
 * nested record types. PolicyData carries policy text with two code fields, AdsSubData an entry
 * with name, link, banner and icon, and FullAdsSubData a fuller app listing with package, rating
 * and download text. Nothing here fills the fields; the SerializedName annotations tie each one to
 * its JSON key for Gson. Getters and setters hand over the stored list objects themselves, so
 * edits through a getter change this object.
 */
package com.velrerio.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Several field names differ from their JSON keys, so match server output by the annotation value:
 * the "FullScreenBanner" array lands in blinkAdsList and "adsDetails" in fullAdsSubList.
 */
public class HomeAdsData {
    /**
     * No list field has an initializer, so a key the JSON omits leaves its getter returning null
     * rather than an empty list, and any loop over it needs a null check first.
     */
    @SerializedName("PrivacyPolicy")
    private ArrayList<PolicyData> policyList;

    @SerializedName("SliderBanner")
    private ArrayList<AdsSubData> sliderBanner;

    @SerializedName("advDetail")
    private ArrayList<AdsSubData> advDetail;

    @SerializedName("advBackDetails")
    private ArrayList<AdsSubData> advBackDetails;

    /**
     * This is the only list typed FullAdsSubData; the other five ad lists all share AdsSubData.
     */
    @SerializedName("adsDetails")
    private ArrayList<FullAdsSubData> fullAdsSubList;

    @SerializedName("advDetail_Circle_Ads")
    private ArrayList<AdsSubData> advDetailCircleAds;

    @SerializedName("FullScreenBanner")
    private ArrayList<AdsSubData> blinkAdsList;


    public ArrayList<PolicyData> getPolicyList() {
        return policyList;
    }

    public void setPolicyList(ArrayList<PolicyData> policyList) {
        this.policyList = policyList;
    }

    public ArrayList<AdsSubData> getSliderBanner() {
        return sliderBanner;
    }

    public void setSliderBanner(ArrayList<AdsSubData> sliderBanner) {
        this.sliderBanner = sliderBanner;
    }

    public ArrayList<AdsSubData> getAdvDetail() {
        return advDetail;
    }

    public void setAdvDetail(ArrayList<AdsSubData> advDetail) {
        this.advDetail = advDetail;
    }

    public ArrayList<AdsSubData> getAdvBackDetails() {
        return advBackDetails;
    }

    public void setAdvBackDetails(ArrayList<AdsSubData> advBackDetails) {
        this.advBackDetails = advBackDetails;
    }

    public ArrayList<FullAdsSubData> getFullAdsSubList() {
        return fullAdsSubList;
    }

    public void setFullAdsSubList(ArrayList<FullAdsSubData> fullAdsSubList) {
        this.fullAdsSubList = fullAdsSubList;
    }

    public ArrayList<AdsSubData> getAdvDetailCircleAds() {
        return advDetailCircleAds;
    }

    public void setAdvDetailCircleAds(ArrayList<AdsSubData> advDetailCircleAds) {
        this.advDetailCircleAds = advDetailCircleAds;
    }

    public ArrayList<AdsSubData> getBlinkAdsList() {
        return blinkAdsList;
    }

    public void setBlinkAdsList(ArrayList<AdsSubData> blinkAdsList) {
        this.blinkAdsList = blinkAdsList;
    }

    /**
     * Each string starts empty rather than null, so a key missing from the JSON reads back as an
     * empty string; an explicit JSON null is still written over the default by Gson.
     */
    public static class PolicyData {
        @SerializedName("policy")
        private String policy = "";

        @SerializedName("gdcName")
        private String gdcName = "";

        @SerializedName("gdcCode")
        private String gdcCode = "";

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public String getGdcName() {
            return gdcName;
        }

        public void setGdcName(String gdcName) {
            this.gdcName = gdcName;
        }

        public String getGdcCode() {
            return gdcCode;
        }

        public void setGdcCode(String gdcCode) {
            this.gdcCode = gdcCode;
        }
    }

    /**
     * Here "banner" fills appImage and "icon" fills appIcon, whereas the AdsSubData nested in
     * StoreAdsData stores "icon" in appImage, so the two types are not interchangeable.
     */
    public static class AdsSubData {
        @SerializedName("name")
        private String appName = "";

        @SerializedName("link")
        private String appLink = "";

        @SerializedName("banner")
        private String appImage = "";

        @SerializedName("icon")
        private String appIcon = "";

        /**
         * viewType has no SerializedName, so Gson matches it only against a JSON key spelled
         * viewType and otherwise leaves it at 1; it is also written out under that name if the
         * object is serialized.
         */
        private int viewType = 1;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppLink() {
            return appLink;
        }

        public void setAppLink(String appLink) {
            this.appLink = appLink;
        }

        public String getAppImage() {
            return appImage;
        }

        public void setAppImage(String appImage) {
            this.appImage = appImage;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * A final class with final accessors, so no subclass can change how its fields are read or
     * set. appId starts at 1 and appNo at 0, and those values stay when the JSON leaves the keys
     * out.
     */
    public static final class FullAdsSubData {
        @SerializedName("no")
        private int appNo = 0;

        @SerializedName("id")
        private int appId = 1;

        @SerializedName("app_name")
        private String appName = "";

        @SerializedName("app_package")
        private String appPackage = "";

        @SerializedName("app_icon")
        private String appIcon = "";

        @SerializedName("gdc_name")
        private String gdcName = "";

        @SerializedName("banner")
        private String appBanner = "";

        @SerializedName("description")
        private String appDescription = "";

        /**
         * Rating and download arrive as strings, so any numeric use has to parse them, and the
         * parse must cope with empty or non-numeric text.
         */
        @SerializedName("rating")
        private String appRating = "";

        @SerializedName("download")
        private String appDownload = "";

        public final int getAppNo() {
            return appNo;
        }

        public final void setAppNo(int appNo) {
            this.appNo = appNo;
        }

        public final int getAppId() {
            return appId;
        }

        public final void setAppId(int appId) {
            this.appId = appId;
        }

        public final String getAppName() {
            return appName;
        }

        public final void setAppName(String appName) {
            this.appName = appName;
        }

        public final String getAppPackage() {
            return appPackage;
        }

        public final void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }

        public final String getAppIcon() {
            return appIcon;
        }

        public final void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public final String getGdcName() {
            return gdcName;
        }

        public final void setGdcName(String gdcName) {
            this.gdcName = gdcName;
        }

        public final String getAppBanner() {
            return appBanner;
        }

        public final void setAppBanner(String appBanner) {
            this.appBanner = appBanner;
        }

        public final String getAppDescription() {
            return appDescription;
        }

        public final void setAppDescription(String appDescription) {
            this.appDescription = appDescription;
        }

        public final String getAppRating() {
            return appRating;
        }

        public final void setAppRating(String appRating) {
            this.appRating = appRating;
        }

        public final String getAppDownload() {
            return appDownload;
        }

        public final void setAppDownload(String appDownload) {
            this.appDownload = appDownload;
        }
    }
}
