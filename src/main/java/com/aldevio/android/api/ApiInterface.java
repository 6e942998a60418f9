/*
 * The tracking server's calls. Every call but login and getGeoAddress sends the user's key
 * (user_api_hash) and language (lang) first.
 */
package com.aldevio.android.api;

import com.aldevio.android.api.responses.AddUserGprsTemplateResult;
import com.aldevio.android.api.responses.DeviceStopTimeResult;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.GetDevicesLatestResponse;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.api.responses.SendCommandData;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from these annotations in API.get. Each path is relative to
 * the stored server URL. A returned Call does nothing until it is executed or enqueued.
 */
public interface ApiInterface {

    /**
     * The email and password go as a form-encoded POST body, not in the URL. The user_api_hash in
     * the answer is the key the later calls send.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResult> login(@Field("email") String email,
                            @Field("password") String password);

    /**
     * The answer is the grouped list that ObjectsAdapter takes, with one entry per group and the
     * group's devices inside it.
     */
    @GET("get_devices")
    Call<ArrayList<GetDevicesItem>> getDevices(@Query("user_api_hash") String userApiHash,
                                               @Query("lang") String lang);

    /**
     * Devices changed since {@code time}, the server time of the previous answer (0 = all).
     */
    @GET("get_devices_latest")
    Call<GetDevicesLatestResponse> getDevicesLatest(@Query("user_api_hash") String userApiHash,
                                                    @Query("lang") String lang,
                                                    @Query("time") long time);

    /**
     * The geofences are read from items.geofences of the answer.
     */
    @GET("get_geofences")
    Call<GetGeofencesResult> getGeofences(@Query("user_api_hash") String userApiHash,
                                          @Query("lang") String lang);

    /**
     * Retrofit writes the boolean as the form text "true" or "false". Only the status code
     * matters, since the body is read as Void.
     */
    @FormUrlEncoded
    @POST("change_active_geofence")
    Call<Void> setGeofenceActive(@Field("user_api_hash") String userApiHash,
                                 @Field("lang") String lang,
                                 @Field("id") int id,
                                 @Field("active") boolean active);

    /**
     * ObjectsAdapter.setActive sends this call. A non-2xx code or a transport failure makes that
     * adapter put the device's old state back.
     */
    @FormUrlEncoded
    @POST("change_active_device")
    Call<Void> setDeviceActive(@Field("user_api_hash") String userApiHash,
                               @Field("lang") String lang,
                               @Field("id") int id,
                               @Field("active") boolean active);

    /**
     * This call has no answer body, so success shows only as a 2xx status code.
     */
    @FormUrlEncoded
    @POST("destroy_geofence")
    Call<Void> destroyGeofence(@Field("user_api_hash") String userApiHash,
                               @Field("lang") String lang,
                               @Field("id") int id);

    /**
     * Events come one page at a time, chosen by the page query, and are read from items.data.
     */
    @GET("get_events")
    Call<GetEventsResult> getEvents(@Query("user_api_hash") String userApiHash,
                                    @Query("lang") String lang,
                                    @Query("page") int page);

    /**
     * The address at a position, as plain text.
     */
    @GET("geo_address")
    Call<ResponseBody> getGeoAddress(@Query("lat") String lat,
                                     @Query("lon") String lng);

    /**
     * The answer's item carries the id the server gave the new template, along with its title and
     * message.
     */
    @FormUrlEncoded
    @POST("add_user_gprs_template")
    Call<AddUserGprsTemplateResult> addUserGprsTemplate(@Field("user_api_hash") String userApiHash,
                                                        @Field("lang") String lang,
                                                        @Field("title") String title,
                                                        @Field("message") String message);

    /**
     * The answer lists the commands a device can be sent, in SendCommandData.commands.
     */
    @GET("send_command_data")
    Call<SendCommandData> getSendCommandData(@Query("user_api_hash") String userApiHash,
                                             @Query("lang") String lang);

    /**
     * The device is chosen by the device_id query. The answer gives its stop time as text.
     */
    @GET("device_stop_time")
    Call<DeviceStopTimeResult> deviceStopTime(@Query("user_api_hash") String userApiHash,
                                              @Query("lang") String lang,
                                              @Query("device_id") int id);

    /**
     * The token goes in the form body with the user's key and language. A parsed body counts as
     * stored.
     */
    @FormUrlEncoded
    @POST("fcm_token")
    Call<RefreshFCMTokenResult> refreshFCMToken(@Field("user_api_hash") String userApiHash,
                                                @Field("lang") String lang,
                                                @Field("token") String token);
}
