/*
 * Declares the HTTP endpoints the app calls for electric-vehicle charging clusters and points,
 * charging stays, active towns and parking stays, as a Retrofit interface. A Retrofit instance,
 * such as one built by AparcarApiClient.getClient, turns each method into an executable Call.
 * Every method sends the session token as the api_token query parameter, and the converter on that
 * instance maps responses to the declared model types.
 */
package com.ixbenor.api;

import com.ixbenor.api.models.Cluster;
import com.ixbenor.api.models.EVPoint;
import com.ixbenor.api.models.EVStay;
import com.ixbenor.api.models.EstacionamientoActivoResponse;
import com.ixbenor.api.requests.StartEVStay;
import com.ixbenor.objects.Ciudad.ItemCiudadActiva;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AparcarApi {

    /**
     * The paths start with "/", so Retrofit resolves them from the host root and drops any path
     * segment of the base URL.
     */
    @GET("/api/ev/ev_clusters")
    Call<List<Cluster>> getClusters(
            @Query("lat") double lat,
            @Query("lng") double lng,
            @Query("api_token") String api_token
    );

    /**
     * Calls the same endpoint as the overload above and adds a city_id query parameter.
     */
    @GET("/api/ev/ev_clusters")
    Call<List<Cluster>> getClusters(
            @Query("lat") double lat,
            @Query("lng") double lng,
            @Query("api_token") String api_token,
            @Query("city_id") int city_id
    );

    @GET("/api/ev/get_active")
    Call<EVStay> getActiveEVStay(
            @Query("api_token") String token
    );

    /**
     * The id is placed in the URL path, and the finished stay comes back as the same EVStay model
     * that the active stay uses.
     */
    @GET("/api/ev/get/{id}")
    Call<EVStay> getEndedEVStay(
            @Path("id") int evStayId,
            @Query("api_token") String token
    );

    @POST("/api/ev/start")
    Call<EVStay> startEVStay(
            @Body StartEVStay startEVStay,
            @Query("api_token") String api_token
    );

    @POST("/api/ev/end/{id}")
    Call<EVStay> endEVStay(
            @Path("id") int evStayId,
            @Query("api_token") String token
    );

    @GET("/api/ev/ev_point/{qr}")
    Call<EVPoint> getEVPoint(
            @Path("qr") String qr,
            @Query("api_token") String api_token
    );

    @GET("/ws/towns_v2")
    Call<List<ItemCiudadActiva>> getActiveTowns(
            @Query("api_token") String api_token
    );

    @GET("/api/ev_point/{qr}")
    Call<List<EVPoint>> getEVPoints(
            @Query("api_token") String api_token
    );

    @GET("/ws/viap/estacionamientos/{id}")
    Call<EstacionamientoActivoResponse> getActiveOffStreetParking(
            @Path("id") int id,
            @Query("api_token") String token
    );

    /**
     * Sent as a POST, but both arguments travel in the query string; the response type is the same
     * wrapper that getActiveOffStreetParking returns.
     */
    @POST("/ws/get_estacionamiento_activo")
    Call<EstacionamientoActivoResponse> getActiveStay(
            @Query("api_token") String token,
            @Query("imei") String code
    );

}
