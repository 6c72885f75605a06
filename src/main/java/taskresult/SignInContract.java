/*
 * Contract for Google sign-in tasks. For result code 1 it reads the status from the returned
 * intent. For other codes it uses the base mapping, with the signed-in account as the success
 * value.
 */
package taskresult;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignInContract extends BaseTaskContract {

    @Override
    public final TaskResult parseResult(int resultCode, Intent data) {
        return parseActivityResult(resultCode, data);
    }

    @Override
    public TaskResult parseActivityResult(int resultCode, Intent data) {
        // Result code 1: the status is read from the intent
        if (resultCode == 1) {
            Status status = Auth.GoogleSignInApi.getSignInResultFromIntent(data).getStatus();
            // A null status from the intent is replaced by RESULT_INTERNAL_ERROR.
            return new TaskResult(status != null ? status : Status.RESULT_INTERNAL_ERROR);
        }
        return super.parseActivityResult(resultCode, data);
    }

    @Override
    protected GoogleSignInAccount extractResult(Intent data) {
        return Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount();
    }
}
