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
        final boolean[] failed = {false};
        // The post runs on a separate thread; the job waits for it and reports its outcome.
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
                // A 2xx answer that is no JSON object, such as true, also comes in as a failure;
                // only an error answer or no answer at all (status 0) marks the send as failed.
                client.post(getContext(), Globals.WCFBaseUrl + "SendComposedKitchenMessage", entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        failed[0] = statusCode / 100 != 2;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        failed[0] = statusCode / 100 != 2;
                    }
                });
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            return Result.RESCHEDULE;
        }
        // A message that did not reach the server is rescheduled, so it is sent again later.
        return failed[0] ? Result.RESCHEDULE : Result.SUCCESS;
    }

    @Override
    protected void onReschedule(int newJobId) {
        Log.d("Scheduler", "rescheduling task");
    }
}
