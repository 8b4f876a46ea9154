/*
 * Builds the ApiService used for all server calls, on an OkHttp client whose interceptors run in
 * the order they are added. The retry interceptor comes first, so it wraps the logging interceptor
 * and every attempt is logged separately. A GET that fails with any IOException, or any request
 * whose connection was refused, is tried up to MAX_RETRIES times in total, RETRY_DELAY_MS apart. A
 * toast is shown after each failure. Each call to getApiService creates a new client and Retrofit
 * instance.
 */
package evvivo.androidmenu.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import evvivo.androidmenu.Globals;

public class HttpClientService {
    // Retry configuration
    private static final int MAX_RETRIES = 5;
    private static final long RETRY_DELAY_MS = 2000; // 2 seconds between retries

    /**
     * The base URL is read from Globals at call time, so a later change reaches only services
     * built after it; Retrofit rejects a base URL that does not end in '/'.
     */
    public static ApiService getApiService(Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies of every request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(MAX_RETRIES, RETRY_DELAY_MS, context))
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Globals.WCFBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    // Retry Interceptor with Toast notifications
    static class RetryInterceptor implements Interceptor {
        private final int maxRetries;
        private final long retryDelayMillis;
        private final Context context;

        RetryInterceptor(int maxRetries, long retryDelayMillis, Context context) {
            this.maxRetries = maxRetries;
            this.retryDelayMillis = retryDelayMillis;
            // The interceptor lives as long as the client, so it keeps the application context and
            // not a possibly short-lived Activity.
            this.context = context.getApplicationContext(); // Use application context
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            IOException lastException = null;

            // i counts attempts, not retries: with 5 and 2000 ms, a GET that always fails makes 5
            // attempts, sleeps 4 times (8 s), shows 5 toasts and then throws the last exception.
            for (int i = 1; i <= maxRetries; i++) {
                try {
                    return chain.proceed(request);
                } catch (IOException e) {
                    // An order or payment that may have reached the server is not sent again;
                    // one whose connection was refused never left.
                    if (!"GET".equals(request.method()) && !(e instanceof ConnectException)) throw e;
                    lastException = e;
                    // The toast also follows the final failed attempt, so the user sees "attempt
                    // 5" just before the error reaches the caller.
                    showToast("Retrying... attempt " + i);

                    // No sleep after the last attempt, since nothing follows it.
                    if (i < maxRetries) {
                        try {
                            Thread.sleep(retryDelayMillis);
                        } catch (InterruptedException ie) {
                            // The interrupt flag is restored for the caller, and the interruption
                            // is surfaced as an IOException, the only checked exception intercept
                            // may throw.
                            Thread.currentThread().interrupt();
                            throw new IOException("Retry interrupted", ie);
                        }
                    }
                }
            }

            // lastException stays null only when maxRetries is below 1 and the loop never runs.
            throw lastException != null ? lastException : new IOException("Unknown retry error");
        }

        // Helper to show toast on the main thread
        private void showToast(String message) {
            // intercept runs on a network or caller thread, so the toast is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            );
        }
    }
}
