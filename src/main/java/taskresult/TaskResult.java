/*
 * Immutable pair of an optional result object and a Status. The one-argument constructor leaves
 * result null, and toString lists status before result.
 */
package taskresult;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.internal.Objects;

public class TaskResult {

    private final Object result;
    private final Status status;

    public TaskResult(Object result, Status status) {
        this.result = result;
        this.status = status;
    }

    public TaskResult(Status status) {
        this(null, status);
    }

    public Object getResult() {
        return result;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("status", status)
                .add("result", result)
                .toString();
    }
}
