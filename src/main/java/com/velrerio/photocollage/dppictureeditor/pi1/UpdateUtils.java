/*
 * Process-wide promo data, filled by SelectBeautyImage after a fetch or a cache read.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import com.velrerio.rest.model.HomeAdsData;

import java.util.ArrayList;

public class UpdateUtils {
    public static ArrayList<HomeAdsData.FullAdsSubData> fullAdData;
    public static HomeAdsData homeAdsData;
}
