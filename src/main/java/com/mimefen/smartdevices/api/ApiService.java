/*
 * Declares Retrofit HTTP calls for user accounts (password reset, login, sign-up, push token,
 * profile picture and profile updates), saved places, contacts, devices under "things" and paged
 * data sync, plus generic calls to any URL the caller passes. Most methods send "key" and
 * "identifier" headers, and the ones that act for a signed-in user add a "token" header. Each
 * method only builds a Retrofit Call, which sends nothing until the caller executes or enqueues
 * it. Relative paths resolve against the base URL of the Retrofit instance, and replies are parsed
 * into typed models, Gson trees or raw ResponseBody, depending on the declared return type.
 */
package com.mimefen.smartdevices.api;

import com.mimefen.smartdevices.request.ForgetPasswordRequest;
import com.mimefen.smartdevices.request.LoginRequest;
import com.mimefen.smartdevices.request.PlaceRequest;
import com.mimefen.smartdevices.request.RegisterRequest;
import com.mimefen.smartdevices.response.ApiResponse;
import com.mimefen.smartdevices.response.LoginResponse;
import com.mimefen.smartdevices.response.PlaceResponse;
import com.mimefen.smartdevices.things.model.bounds.Bounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Returns Call<Object>, so Gson gives back generic maps and lists instead of a model, and the
     * caller must cast the result.
     */
    @POST("users/v2/forget-password")
    Call<Object> forgetPassword(@Header("key") String key,
                                @Header("identifier") String identifier,
                                @Body ForgetPasswordRequest forgetPasswordRequest);

    /**
     * Login sends no "token" header, because only key and identifier are needed before a session
     * exists.
     */
    @POST("users/login")
    Call<LoginResponse> login(@Header("key") String key,
                              @Header("identifier") String identifier,
                              @Body LoginRequest loginRequest);

    @POST("users/v2/sign-up")
    Call<Object> signUp(@Header("key") String key,
                        @Header("identifier") String identifier,
                        @Body RegisterRequest registerRequest);

    /**
     * The form encoding sends fcmToken as an application/x-www-form-urlencoded field instead of a
     * JSON body.
     */
    @FormUrlEncoded
    @POST("users/fcmToken")
    Call<ApiResponse> updateFcmToken(@Header("token") String authToken,
                                     @Header("key") String key, @Header("identifier") String identifier,
                                     @Field("fcmToken") String fcmToken);

    @GET("users/validateToken")
    Call<Object> validateToken(@Header("token") String authToken,
                               @Header("key") String key, @Header("identifier") String identifier);

    /**
     * formData carries its own part name and file name, and name is sent as a separate text part
     * called "name".
     */
    @Multipart
    @POST("users/profile_pic")
    Call<ApiResponse> uploadProfilePic(@Header("token") String authToken,
                                               @Header("key") String key, @Header("identifier") String identifier,
                                               @Part MultipartBody.Part formData,
                                               @Part("name") RequestBody name);

    @POST("places/save")
    Call<PlaceResponse> savePlace(@Header("token") String authToken,
                                  @Header("key") String key, @Header("identifier") String identifier,
                                  @Body PlaceRequest placeRequest);

    /**
     * The place name is put into the path; Retrofit URL-encodes it by default, so spaces or
     * slashes in a name are escaped.
     */
    @DELETE("places/{placeName}")
    Call<ApiResponse> deletePlace(@Header("token") String authToken,
                                  @Header("key") String key, @Header("identifier") String identifier,
                                  @Path("placeName") String name);

    @DELETE("users/remove_user")
    Call<ApiResponse> deleteUser(@Header("token") String authToken,
                                  @Header("key") String key, @Header("identifier") String identifier);

    @DELETE("users/remove_profile_pic")
    Call<ApiResponse> removeProfilePic(@Header("token") String authToken,
                                               @Header("key") String key, @Header("identifier") String identifier);

    @POST("users/updateProfile")
    Call<JsonObject> updateProfile(@Header("token") String authToken,
                             @Header("key") String key, @Header("identifier") String identifier,
                             @Body JsonObject baseEntity);

    /**
     * The token is sent twice: once in the header and once as the last path segment.
     */
    @POST("users/{token}")
    Call<ApiResponse> getUser(@Header("token") String authToken,
                              @Header("key") String key, @Header("identifier") String identifier,
                              @Path("token") String tokenId);

    /**
     * Gson parses the top-level JSON array of the reply into an ArrayList of PlaceResponse.
     */
    @GET("places")
    Call<ArrayList<PlaceResponse>> getPlaces(@Header("token") String authToken,
                              @Header("key") String key, @Header("identifier") String identifier);

    /**
     * The body goes as a JSON object, but the reply is read as a JSON array.
     */
    @POST("contactlist/save")
    Call<JsonArray> saveContacts(
            @Header("token") String authToken,
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Body JsonObject body);

    @FormUrlEncoded
    @POST
    Call<Bounds> registerLock(
            @Url String url,
            @Field("clientId") String clientId,
            @Field("accessToken") String accessToken,
            @Field("lockData") String lockData,
            @Field("lockAlias") String lockAlias,
            @Field("date") long date);

    /**
     * Does the same as sendToUrl, with the arguments in a different order.
     */
    @POST
    Call<JsonObject> postToUrl(
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Url String url,
            @Body JsonObject entity);

    /**
     * Returns the raw ResponseBody, which the caller must read and close; no headers are added.
     */
    @POST
    Call<ResponseBody> postUrl(
            @Url String url,
            @Body JsonObject entity);

    /**
     * Posts to the same path with the same signature as addThing, so the two calls send identical
     * requests.
     */
    @POST("things/add")
    Call<JsonObject> thingRecord(
            @Header("token") String authToken,
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Body JsonObject entity);

    @POST("things/add")
    Call<JsonObject> addThing(
            @Header("token") String authToken,
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Body JsonObject entity
    );

    @POST
    Call<JsonObject> sendToUrl(
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Body JsonObject entity,
            @Url String url
    );

    @GET
    Call<JsonObject> getUrl(
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Url String url
    );

    /**
     * The phone number is added as the query parameter phoneNumber and URL-encoded by Retrofit.
     */
    @GET("users/verification")
    Call<JsonObject> verifyPhoneNumber(
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Query("phoneNumber") String phone
    );

    /**
     * The MAC address goes as the query parameter macId.
     */
    @GET("things/isRegistered")
    Call<JsonObject> isThingRegistered(
            @Header("token") String authToken,
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Query("macId") String macAdd
    );
    /**
     * Paging is done through the query string; for example pageNo 2 with size 50 requests
     * "synchronization/thingsDataSync?pageNo=2&size=50".
     */
    @GET("synchronization/thingsDataSync")
    Call<JsonObject> syncThingsData(
            @Header("token") String authToken,
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Query("pageNo") int pageNo,
            @Query("size") int size
    );

    /**
     * Like getUrl, but returns the unparsed body for replies that are not a JSON object.
     */
    @GET
    Call<ResponseBody> getUrlResponse(
            @Header("key") String key,
            @Header("identifier") String identifier,
            @Url String url);

}
