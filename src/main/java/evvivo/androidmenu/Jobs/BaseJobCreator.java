/*
 * Builds a new job for each tag the job library hands in, so every run of a scheduled job gets its
 * own instance.
 */
package evvivo.androidmenu.Jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class BaseJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case MessageSenderJob.TAG:
                return new MessageSenderJob();
            case "job_ordersender_tag":
                return new OrderSenderJob();
            default:
                // Returning null tells the job library that this creator has no job for the tag.
                return null;
        }
    }
}
