package evvivo.androidmenu.Jobs;

import android.util.Log;

import com.evernote.android.job.Job;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import evvivo.androidmenu.Globals;

public class MessageSenderJob extends Job {

    public static final String TAG = "job_messagesender_tag";

    @Override
    protected Result onRunJob(Params params) {
        // send in the background
        final String data = params.getExtras().getString("data", "");
        // The post runs on a separate thread, so the job returns before the request finishes.
        Thread t = new Thread() {
            @Override
            public void run() {
                StringEntity entity = null;
                try {
                    // If encoding fails, entity stays null and the post still goes out without a
                    // body.
                    entity = new StringEntity(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                SyncHttpClient client = new SyncHttpClient();
                // Both callbacks are empty, so a failed send is not retried or logged.
                client.post(getContext(), Globals.WCFBaseUrl + "SendComposedKitchenMessage", entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
            }
        };
        t.start();
        // Success is reported as soon as the thread starts, whatever the server answers.
        return Result.SUCCESS;
    }

    @Override
    protected void onReschedule(int newJobId) {
        Log.d("Scheduler", "rescheduling task");
    }
}
