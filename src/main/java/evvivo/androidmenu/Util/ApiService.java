/*
 * Retrofit interface for the HTTP endpoints the app calls, with paths resolved against the base
 * URL that HttpClientService sets. Each method returns an unstarted Call that the caller must
 * execute or enqueue. Table actions and reads are GET or POST requests keyed by a table number
 * passed as a query parameter. Orders, kitchen messages and payments are POSTs whose bodies the
 * Gson converter turns into JSON. The retry interceptor repeats any failed GET but repeats these
 * POSTs only when the connection was refused.
 */
package evvivo.androidmenu.Util;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import evvivo.androidmenu.Model.CartDto;
import evvivo.androidmenu.Model.ComposedMessageRequest;
import evvivo.androidmenu.Model.OrderHeaderRequestDto;
import evvivo.androidmenu.Model.Places;
import evvivo.androidmenu.Model.ProcessPaymentRequest;
import evvivo.androidmenu.Model.ReceiptDto;

public interface ApiService {
    /**
     * POST that carries only the table number in the query string; as a non-GET, the interceptor
     * retries it only on ConnectException.
     */
    @POST("activateqrcode")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<Void> activateqrcode(@Query("tableNumber") int tableNumber);

    /**
     * Being a GET, this is retried after any I/O failure, including one that happens after the
     * server already received it.
     */
    @GET("PrintBillOnPOSPrinter")
    Call<Void> printBillOnPOSPrinter(@Query("tableNumber") int tableNumber, @Query("peopleId") String peopleId);

    @GET("SetStepTableToNextCourse")
    Call<Void> setStepTableToNextCourse(@Query("tableNumber") int tableNumber, @Query("peopleId") String peopleId);

    /**
     * The JSON array in the response is turned into a list of CartDto by the Gson converter.
     */
    @GET("GetPendingTicket")
    Call<List<CartDto>> getPendingTicket(@Query("tableNumber") int tableNumber);

    @GET("GetBill")
    Call<ReceiptDto> getBill(@Query("tableNumber") int tableNumber);

    @GET("GetPlaces")
    Call<List<Places>> getPlaces(@Query("floorId") int floorId);

    /**
     * The DTO is written as the JSON request body by the Gson converter.
     */
    @POST("SendOrder")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<Void> sendOrder(@Body OrderHeaderRequestDto orderHeaderRequestDto);

    @POST("SendComposedKitchenMessage")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<Void> sendComposedKitchenMessage(@Body ComposedMessageRequest request);

    @POST("TakePayment")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<Void> processPayment(@Body ProcessPaymentRequest request);
}
