/*
 * Retrofit service for the app's uploads, contact fetch and file download; every method takes its
 * target through @Url, so the first argument is the endpoint and replaces the base path for that
 * call. Upload methods send multipart forms whose named string parts sit beside one or more file
 * parts, and each returns the server reply as a String. The download call is marked @Streaming, so
 * its body is not buffered in memory and must be read and closed by the caller.
 */
package com.example.care24.bridge.Retro;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIInterface {
    @Multipart
    @POST()
    Call<String> uploadImage(@Url String type, @Part MultipartBody.Part image_file, @Part("name") String name, @Part("firebase_userid") String firebase_userid,
                             @Part("appinfo") String appinfo, @Part("c_code") String c_code, @Part("p_no") String p_no, @Part("type") String type_doc_img);

    @Multipart
    @POST()
    Call<String> createProfilewithImage(@Url String type, @Part MultipartBody.Part image_file, @Part("name") String name, @Part("firebase_userid") String firebase_userid,
                                        @Part("appinfo") String appinfo, @Part("c_code") String c_code, @Part("p_no") String p_no, @Part("ref_code") String ref_code);


    /**
     * Each element of the array is sent as its own part, in array order.
     */
    @Multipart
    @POST()
    Call<String> uploadMultipleImage(@Url String type, @Part MultipartBody.Part[] image_file, @Part("msg_id") String msg_id, @Part("firebase_userid") String firebase_userid,
                                        @Part("appinfo") String appinfo, @Part("c_code") String c_code, @Part("p_no") String p_no, @Part("media_type") String media_type);


    /**
     * Each map entry becomes one form field; Retrofit throws if a key or value is null.
     */
    @FormUrlEncoded
    @POST()
    Call<String> fetchContactList(@Url String type, @FieldMap Map<String, String> params);


    @Multipart
    @POST()
    Call<String> sendImageMessageSingleChat(@Url String type, @Part MultipartBody.Part image_file, @Part("msg_id") String msg_id, @Part("firebase_userid") String firebase_userid,
                             @Part("appinfo") String appinfo, @Part("c_code") String c_code, @Part("p_no") String p_no, @Part("media_type") String media_type);

    /**
     * Sends the file part plus a separate RequestBody part named file, which keeps the content
     * type it was built with.
     */
    @Multipart
    @POST()
    Call<String> sendDocumentMessageSingleChat(@Url String type, @Part MultipartBody.Part image_file, @Part("msg_id") String msg_id, @Part("firebase_userid") String firebase_userid,
                                            @Part("appinfo") String appinfo, @Part("c_code") String c_code, @Part("p_no") String p_no, @Part("media_type") String media_type, @Part("file")  RequestBody file);


    /*------------------------------ Apis Used For Downloading the file -----------------------*/

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl);


}
