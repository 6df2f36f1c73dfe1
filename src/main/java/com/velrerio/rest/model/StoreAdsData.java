/*
 * Models the store payload as four top-level lists: Home, Top and New entries of StoreSubData, and
 * categories of CatSubData. The nesting reuses types: each StoreSubData carries its own list of
 * AdsSubData under "Apps", and each category carries more StoreSubData under "cat_array".
 * Accessors hand back the stored list objects themselves without copying.
 */
package com.velrerio.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreAdsData {
    @SerializedName("Home")
    private ArrayList<StoreSubData> storeHomeList;
    @SerializedName("Top")
    private ArrayList<StoreSubData> storeTopList;
    @SerializedName("New")
    private ArrayList<StoreSubData> storeNewList;
    @SerializedName("catDetail")
    private ArrayList<CatSubData> categoryList;

    public ArrayList<StoreSubData> getStoreHomeList() {
        return storeHomeList;
    }

    public void setStoreHomeList(ArrayList<StoreSubData> storeHomeList) {
        this.storeHomeList = storeHomeList;
    }

    public ArrayList<StoreSubData> getStoreTopList() {
        return storeTopList;
    }

    public void setStoreTopList(ArrayList<StoreSubData> storeTopList) {
        this.storeTopList = storeTopList;
    }

    public ArrayList<StoreSubData> getStoreNewList() {
        return storeNewList;
    }

    public void setStoreNewList(ArrayList<StoreSubData> storeNewList) {
        this.storeNewList = storeNewList;
    }

    public ArrayList<CatSubData> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<CatSubData> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * StoreSubData, its AdsSubData and CatSubData are inner rather than static classes, so
     * building one in code needs an enclosing instance, e.g. storeAdsData.new CatSubData().
     */
    public class StoreSubData {
        @SerializedName("app_name")
        private String appName = "";

        @SerializedName("app_package")
        private String appPackage = "";

        @SerializedName("banner")
        private String appImage = "";

        /**
         * The strings above start as empty strings, but this list has no initializer, so a missing
         * "Apps" key leaves it null.
         */
        @SerializedName("Apps")
        private ArrayList<AdsSubData> appsSubList;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }

        public String getAppImage() {
            return appImage;
        }

        public void setAppImage(String appImage) {
            this.appImage = appImage;
        }

        public ArrayList<AdsSubData> getAppsSubList() {
            return appsSubList;
        }

        public void setAppsSubList(ArrayList<AdsSubData> appsSubList) {
            this.appsSubList = appsSubList;
        }

        /**
         * Shares its simple name with HomeAdsData.AdsSubData but is a separate type with three
         * fields; the import decides which one a caller gets.
         */
        public class AdsSubData {
            @SerializedName("name")
            private String appName = "";

            @SerializedName("link")
            private String appLink = "";

            /**
             * The JSON "icon" value is kept as appImage here, while in StoreSubData above appImage
             * comes from "banner".
             */
            @SerializedName("icon")
            private String appImage = "";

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
        }
    }

    public class CatSubData {
        @SerializedName("cat_name")
        private String catName = "";

        /**
         * Each category reuses StoreSubData, so a category entry can carry its own "Apps" list two
         * levels below the category.
         */
        @SerializedName("cat_array")
        private ArrayList<StoreSubData> catSubList;

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public ArrayList<StoreSubData> getCatSubList() {
            return catSubList;
        }

        public void setCatSubList(ArrayList<StoreSubData> catSubList) {
            this.catSubList = catSubList;
        }
    }
}
