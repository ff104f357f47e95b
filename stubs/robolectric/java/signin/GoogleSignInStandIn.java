// Stands in for Google's sign-in service (the Play services account picker and Google's servers), which
// can't be reached here. The app uses the real GoogleSignIn client, which starts its sign-in activity for a
// result; this answers that request as the sign-in activity does: for a user who picks an account, a result
// Intent holding the GoogleSignInAccount (id, e-mail, ID token, name) and a success Status, the extras that
// GoogleSignIn.getSignedInAccountFromIntent reads; for a user who backs out, the "cancelled" Status.
package signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

public final class GoogleSignInStandIn {

    private GoogleSignInStandIn() {
    }

    /** The user picks this Google account in the sign-in the activity started. */
    public static void signIn(Activity activity, String id, String email, String idToken, String name) {
        GoogleSignInAccount account;
        // The expirationTime is in seconds: now / 1000 + 3600, an hour ahead, set here rather than
        // by Google's servers.
        try {
            // The library's own reader of a stored account (GoogleSignInAccount.zab is its fromJson).
            account = GoogleSignInAccount.zab(new JSONObject()
                    .put("id", id)
                    .put("tokenId", idToken)
                    .put("email", email)
                    .put("displayName", name)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("obfuscatedIdentifier", id)
                    .put("grantedScopes", new JSONArray().put("openid").put("email").put("profile"))
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(activity, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    /** The user backs out of the account picker. */
    public static void cancel(Activity activity) {
        answer(activity, Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
    }

    private static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) throw new IllegalStateException("No Google sign-in was started");
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }
}
