/*
 * Declares the gateway's REST calls for Retrofit: a GET of a request's status by merchant and
 * request id, and a POST of an XML payment with timestamp and signature headers. Both replies are
 * parsed into PaymentResponseWrapper.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ElasticApi {
    @GET("/engine/rest/mobile/merchants/{merchantID}/requests/{requestID}")
    Call<PaymentResponseWrapper> checkTransactionStatus(@Path("merchantID") String merchantID, @Path("requestID") String requestID);

    @POST("/engine/rest/mobile/payments")
    Call<PaymentResponseWrapper> makeTransaction(@Body SimplePayment payment, @Header("request-timestamp") String timeStamp, @Header("request-signature") String signature);
}
