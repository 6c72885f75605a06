/*
 * Turns a completed Task or an activity result into a TaskResult that pairs an optional value with
 * a Status. createResultFromTask handles tasks that have no resolution. parseActivityResult maps
 * the result code of a launched resolution. Subclasses supply extractResult to pull the value out
 * of the returned intent.
 */
package taskresult;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public abstract class BaseTaskContract extends TaskResultContract {

    @Override
    protected TaskResult createResultFromTask(Task<?> task) {
        if (task.isSuccessful()) {
            return new TaskResult(task.getResult(), Status.RESULT_SUCCESS);
        } else if (task.isCanceled()) {
            return new TaskResult(new Status(CommonStatusCodes.CANCELED, "The task has been canceled."));
        } else if (status != null) {
            return new TaskResult(status);
        } else {
            // Including when exception != null
            return new TaskResult(Status.RESULT_INTERNAL_ERROR);
        }
    }

    /**
     * Utility method to handle the default status processing.
     */
    public TaskResult parseActivityResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Object result = null;
                if (data != null) {
                    result = extractResult(data);
                }
                // RESULT_OK with a null intent, or with no extracted value, still counts as an
                // internal error.
                if (result != null) {
                    return new TaskResult(result, Status.RESULT_SUCCESS);
                } else {
                    return new TaskResult(null, Status.RESULT_INTERNAL_ERROR);
                }
            case Activity.RESULT_CANCELED:
                return new TaskResult(null, Status.RESULT_CANCELED);
            default:
                // Other result codes not supported
                return new TaskResult(null, Status.RESULT_INTERNAL_ERROR);
        }
    }

    protected abstract Object extractResult(Intent data);
}
