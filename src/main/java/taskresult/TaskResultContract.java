package taskresult;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Contract that takes a {@link Task} object as input. When the task failed with a
 * {@link ApiException}, its status is kept, and a {@link ResolvableApiException}
 * also provides the resolution that is launched.
 *
 * <p>Activity results can be parsed into a TaskResult with {@link BaseTaskContract#parseActivityResult(int, Intent)}.
 */
public abstract class TaskResultContract extends ActivityResultContract<Task<?>, TaskResult> {

    /**
     * Package-private so BaseTaskContract.createResultFromTask can read the status from the last
     * ApiException. It is reset on every getSynchronousResult.
     */
    Status status;

    /**
     * Resolution of the last ResolvableApiException. createIntent builds its request from this
     * field.
     */
    private PendingIntent pendingIntent;

    /**
     * Creates the intent that launches the stored resolution: an intent with the
     * intent sender request action and an {@link IntentSenderRequest} extra.
     *
     * @param context Not used.
     * @param task Not used.
     * @return an intent carrying the intent sender request.
     */
    @Override
    public final Intent createIntent(Context context, Task<?> task) {
        // Depends on getSynchronousResult having stored a resolution for the same task.
        IntentSenderRequest startIntentSenderRequest = new IntentSenderRequest.Builder(pendingIntent).build();
        // These are the action and extra names of StartIntentSenderForResult, which the activity
        // result registry uses to launch the intent sender.
        return new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST",
                        startIntentSenderRequest);
    }

    /**
     * Inspects the provided completed task and keeps the status and resolution of a
     * {@link ApiException}. Without a resolution, the {@link TaskResult} is returned
     * synchronously; otherwise null is returned so the resolution gets launched.
     *
     * @param context Not used.
     * @param task a completed task whose result will be resolved.
     * @return A synchronous TaskResult, or null when a resolution is available
     */
    @Override
    public final SynchronousResult<TaskResult> getSynchronousResult(Context context, Task<?> task) {
        // Checked before any state changes, so an incomplete task leaves the earlier status in
        // place.
        if (!task.isComplete())
            throw new IllegalArgumentException(
                    "The task has to be executed before using this API to resolve its result.");

        // Cleared first so nothing from an earlier task carries over to this one.
        status = null;
        pendingIntent = null;
        Exception exception = task.getException();
        if (exception instanceof ApiException) {
            status = ((ApiException) exception).getStatus();
            if (exception instanceof ResolvableApiException)
                pendingIntent = ((ResolvableApiException) exception).getResolution();
        }

        // Null makes the launcher call createIntent and launch the resolution. Its outcome later
        // reaches parseResult.
        if (pendingIntent == null)
            return new SynchronousResult<>(createResultFromTask(task));
        else
            return null;
    }

    /**
     * Creates the TaskResult object containing the details of a successful task. If the task indicates that it was
     * canceled, should return the status code CANCELED. If a non-successful task is provided,
     * it should return the error status in the result.
     *
     * @param task A succeeded task, cancelled or failed task with no resolution available.
     * @return A non null TaskResult instance, must contain the result object or the failed status.
     */
    protected abstract TaskResult createResultFromTask(Task<?> task);
}
