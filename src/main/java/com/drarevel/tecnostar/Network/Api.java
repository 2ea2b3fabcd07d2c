/*
 * Declares the Retrofit calls the app makes to its server; each is a form-encoded POST whose
 * annotated parameters become body fields under the given names. The paths start with a slash, so
 * Retrofit resolves them against the host of the base URL and drops any path the base URL has.
 * Three of the four calls hit the same PayInvoice endpoint and differ only in which fields they
 * send, with the reply parsed into PayBill or PayCards.
 */
package com.drarevel.tecnostar.Network;

import com.drarevel.tecnostar.model.ChargeCards.PayCards;
import com.drarevel.tecnostar.model.ModelConvertCredit;
import com.drarevel.tecnostar.model.PayBill;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {


    @FormUrlEncoded
    @POST("/api/servicesapi/transformationCredit")
    Call<ModelConvertCredit> convertCredit(@Field("Id") String notificationId,
                                           @Field("tooken") String token,
                                           @Field("amount") String amount,
                                           @Field("notes") String notes,
                                           @Field("resselerid") String resellerID);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payBill(@Field("AgentId") String agentId,
                          @Field("SecretKey") String SecretKey,
                          @Field("ServiceId") String ServiceId,
                          @Field("Phone") String Phone,
                          @Field("CustomerPhone") String CustomerPhone,
                          @Field("AmountInServiceProvider") String AmountInServiceProvider,
                          @Field("ActualAmount") String ActualAmount,
                          @Field("Commission") String Commission,
                          @Field("CustomerName") String CustomerName,
                          @Field("Date") String date);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCard(@Field("AgentId") String agentId,
                           @Field("SecretKey") String SecretKey,
                           @Field("ServiceId") String ServiceId,
                           @Field("CustomerPhone") String CustomerPhone,
                           @Field("AmountInServiceProvider") String AmountInServiceProvider,
                           @Field("ActualAmount") String ActualAmount,
                           @Field("Commission") String Commission,
                           @Field("Count") int count);

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCardCtype(@Query("cType") String cType,
                                @Field("AgentId") String agentId,
                           @Field("SecretKey") String SecretKey,
                           @Field("ServiceId") String ServiceId,
                           @Field("CustomerPhone") String CustomerPhone,
                           @Field("AmountInServiceProvider") String AmountInServiceProvider,
                           @Field("ActualAmount") String ActualAmount,
                           @Field("Commission") String Commission,
                           @Field("Count") int count);


}
