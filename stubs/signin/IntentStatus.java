package signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/** Stand-in for Google sign-in's reading of the status that its activity returns (no served artifact has it). */
public final class IntentStatus {
    private IntentStatus() {
    }

    public static Status fromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra("googleSignInStatus");
    }
}
