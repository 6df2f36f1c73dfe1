/*
 * Declares Retrofit calls that each return a raw body for the caller to parse. Two take paths
 * relative to the base URL, one of them posting the package name as a form field; two take a full
 * URL per call, one of them posting a JSON body.
 */
package com.velrerio.rest;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET("appServices/getAppsHub.php")
    Call<ResponseBody> getStoreAdsData();

    @FormUrlEncoded
    @POST("appServices/getQuckcodeAds.php")
    Call<ResponseBody> getHomeAdsData(@Field("pkgname") String packageName);

    @GET
    Call<ResponseBody> getVersionDataFromServer(@Url String url);

    @POST
    Call<ResponseBody> getUrlData(@Url String url, @Body JsonObject jsonRequest);

}
