/*
 * A Retrofit service interface for every HTTP endpoint the app calls, grouped as app server, store
 * and member server, public lookups and Kokkopay. GET methods send their arguments as URL query
 * parameters, and registerId sends a form-encoded body. The Kokkopay POST methods convert their
 * body objects with the converter the Retrofit instance was built with. Each method returns a Call
 * that has not been started, so nothing is sent until the caller runs execute or enqueue, and each
 * Call can be run only once.
 */
package com.alrinor.komeriapl.data.remote;

import com.alrinor.komeriapl.data.KokkopaySmsAuthRepository;
import com.alrinor.komeriapl.data.KokkopaySmsSendRepository;
import com.alrinor.komeriapl.data.remote.entity.APPMEMBERREGISTRATION;
import com.alrinor.komeriapl.data.remote.entity.APPMEMBERREGISTRATIONUPDATE;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerBalance;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerBarcode;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerCard;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerHistory;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerLeave;
import com.alrinor.komeriapl.data.remote.entity.KokkopayCustomerUpdate;
import com.alrinor.komeriapl.data.remote.entity.KokkopayJobinfo;
import com.alrinor.komeriapl.data.remote.entity.KokkopayRegister;
import com.alrinor.komeriapl.data.remote.entity.KokkopaySmsAuth;
import com.alrinor.komeriapl.data.remote.entity.KokkopaySmsSend;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransfer;
import com.alrinor.komeriapl.data.remote.entity.KokkopayTransferCodeCheck;
import com.alrinor.komeriapl.data.remote.entity.MYSTORE;
import com.alrinor.komeriapl.data.remote.entity.PostalCodeResponse;
import com.alrinor.komeriapl.data.remote.entity.RESSTAT;
import com.alrinor.komeriapl.data.remote.entity.SESSIONSTORE;
import com.alrinor.komeriapl.data.remote.entity.SearchFromZip;
import com.alrinor.komeriapl.data.remote.entity.Version;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerBalanceBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerBarcodeBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerCardBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerHistoryBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerLeaveBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayCustomerUpdateBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayRegisterBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayTransferBody;
import com.alrinor.komeriapl.data.remote.requestBody.KokkopayTransferCodeCheckBody;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Paths are relative, so each one is appended to the path of the base URL the instance was built
 * with (for example ".../Smt/" + "registerId").
 */
public interface AlrinorApi {

    /**
     * Returns a mutable map holding only "id" (the FCM token); callers may add more entries.
     */
    static Map<String, String> buildRequestParams(String token) {
        // A new map is made on every call, so entries one caller adds never reach another request.
        Map<String, String> params = new HashMap<>();
        params.put("id", token);
        return params;
    }

    // App server

    @FormUrlEncoded
    @POST("registerId")
    Call<Version> registerId(@FieldMap Map<String, String> params);

    /**
     * os is sent as ?os=value, and Retrofit leaves the parameter out of the URL entirely when the
     * argument is null.
     */
    @GET("getVersion")
    Call<Version> getVersion(@Query("os") String os);

    // Store and member server

    @GET("getMyStore")
    Call<MYSTORE> getMyStore(@Query("memno") String memno);

    @GET("getSessionStore")
    Call<SESSIONSTORE> getSessionStore();

    /**
     * All four arguments are strings, so the caller formats them and Retrofit URL-encodes them as
     * given. For example, getStores("35.0", "139.0", "5", "10") requests
     * getStores?lat=35.0&lon=139.0&dist=5&cnt=10.
     */
    @GET("getStores")
    Call<RESSTAT> getStores(@Query("lat") String lat, @Query("lon") String lon,
                            @Query("dist") String dist, @Query("cnt") String cnt);

    /**
     * osType is an int that is turned into text, so 1 is sent as ostype=1.
     */
    @GET("getAppMemberRegistration")
    Call<APPMEMBERREGISTRATION> getAppMemberRegistration(@Query("regid") String regId,
                                                         @Query("ostype") int osType,
                                                         @Query("storecd") String storeCd);

    @GET("getAppMemberRegistrationUpdate")
    Call<APPMEMBERREGISTRATIONUPDATE> getAppMemberRegistrationUpdate(@Query("regid") String regId,
                                                                     @Query("ostype") int osType,
                                                                     @Query("storecd") String storeCd);

    // Public lookups

    @GET("json")
    Call<PostalCodeResponse> getLocationByPostalCode(@Query("method") String method,
                                                     @Query("postal") String postal);

    /**
     * The leading "api/" is still relative: it is appended to the base URL's path, not placed at
     * the root of the host.
     */
    @GET("api/search")
    Call<SearchFromZip> getAddressFromZip(@Query("zipcode") String zipcode);

    // Kokkopay

    @GET("kokkopay/jobinfo")
    Call<KokkopayJobinfo> getKokkopayJobinfo(@QueryMap Map<String, String> params);

    /**
     * The SMS body types are nested inside their repositories, so this interface depends on those
     * data-layer classes.
     */
    @POST("kokkopay/sms/send")
    Call<KokkopaySmsSend> postSmsSendWithBody(@Body KokkopaySmsSendRepository.KokkopaySmsSendBody body);

    @POST("kokkopay/sms/auth")
    Call<KokkopaySmsAuth> postSmsAuthWithBody(@Body KokkopaySmsAuthRepository.KokkopaySmsAuthBody body);

    @POST("kokkopay/register")
    Call<KokkopayRegister> postKokkopayRegisterWithBody(@Body KokkopayRegisterBody body);

    @POST("kokkopay/transfer")
    Call<KokkopayTransfer> postKokkopayTransferWithBody(@Body KokkopayTransferBody body);

    @POST("kokkopay/transfer/check")
    Call<KokkopayTransferCodeCheck> postKokkopayTransferCodeCheckWithBody(@Body KokkopayTransferCodeCheckBody body);

    @POST("kokkopay/customer/update")
    Call<KokkopayCustomerUpdate> postKokkopayCustomerUpdateWithBody(@Body KokkopayCustomerUpdateBody body);

    @POST("kokkopay/customer/history")
    Call<KokkopayCustomerHistory> postKokkopayCustomerHistory(@Body KokkopayCustomerHistoryBody body);

    @POST("kokkopay/customer/leave")
    Call<KokkopayCustomerLeave> postKokkopayCustomerLeave(@Body KokkopayCustomerLeaveBody body);

    @POST("kokkopay/customer/card")
    Call<KokkopayCustomerCard> postKokkopayCustomerCardWithBody(@Body KokkopayCustomerCardBody body);

    @POST("kokkopay/customer/barcode")
    Call<KokkopayCustomerBarcode> postKokkopayCustomerBarcodeWithBody(@Body KokkopayCustomerBarcodeBody body);

    /**
     * KokkopayCustomerBalanceRepository calls this from a network-pool task and parses the body of
     * a reply outside 200–299 itself.
     */
    @POST("kokkopay/customer/balance")
    Call<KokkopayCustomerBalance> postKokkopayCustomerBalanceWithBody(@Body KokkopayCustomerBalanceBody body);
}
