package signin;

import android.content.Intent;

/** Stand-in for Google sign-in's result (no served artifact has it): the account that the sign-in activity returns. */
public final class SignInResult {
    private final String accountName;

    private SignInResult(String accountName) {
        this.accountName = accountName;
    }

    public static SignInResult fromIntent(Intent data) {
        String accountName = data.getStringExtra("authAccount");
        return accountName == null ? null : new SignInResult(accountName);
    }
}
