/*
 * Wraps the server's "version" array of version-code entries. It also has a static
 * isShownUpdateDialog flag shared process-wide, which nothing in this class reads or sets.
 */
package com.velrerio.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionData {
    @SerializedName("version")
    private ArrayList<VersionCode> listVersion;

    public static boolean isShownUpdateDialog = false;

    public ArrayList<VersionCode> getListVersion() {
        return listVersion;
    }

    public void setListVersion(ArrayList<VersionCode> listVersion) {
        this.listVersion = listVersion;
    }

    public static class VersionCode{
        @SerializedName("version_code")
        private int versionCode;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }
    }
}
