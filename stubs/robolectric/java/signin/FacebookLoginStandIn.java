// Stands in for Facebook's login (the FacebookActivity screens and Facebook's servers) and its Graph API,
// which can't be reached here. The app's LoginButton starts FacebookActivity for a result through the real
// LoginManager; signIn answers that request as FacebookActivity does for a user who accepts: a
// LoginClient.Result holding an AccessToken for the permissions asked. The Graph "me" request the app then
// makes is answered with the same account's id, name and e-mail by GraphMe, which takes the place of the
// Graph server in GraphRequest.executeAsync; a test installs it with @Config(shadows = FacebookLoginStandIn.GraphMe.class).
package signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.Date;

public final class FacebookLoginStandIn {

    /** The signed-in Facebook user, as the Graph "me" endpoint gives it. */
    private static JSONObject me = new JSONObject();

    private FacebookLoginStandIn() {
    }

    /** The user logs in to Facebook with this account and accepts the permissions asked. */
    public static void signIn(Activity activity, String userId, String email, String name) {
        try {
            me = new JSONObject().put("id", userId).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ShadowActivity.IntentForResult started = started(activity);
        LoginClient.Request request = request(started);
        long now = System.currentTimeMillis();
        // Expiry is 60 days ahead (60 × 24 × 3600 × 1000 = 5,184,000,000 ms) and data access 90,
        // set here rather than by Facebook's servers.
        AccessToken token = new AccessToken("fb-token-" + userId, request.getApplicationId(), userId,
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(now + 60L * 24 * 3600 * 1000), new Date(now), new Date(now + 90L * 24 * 3600 * 1000));
        answer(activity, started, Activity.RESULT_OK, LoginClient.Result.createTokenResult(request, token));
    }

    /** The user closes the Facebook login without logging in. */
    public static void cancel(Activity activity) {
        ShadowActivity.IntentForResult started = started(activity);
        answer(activity, started, Activity.RESULT_CANCELED,
                LoginClient.Result.createCancelResult(request(started), "User canceled log in."));
    }

    private static ShadowActivity.IntentForResult started(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) throw new IllegalStateException("No Facebook login was started");
        return started;
    }

    private static LoginClient.Request request(ShadowActivity.IntentForResult started) {
        return started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }

    private static void answer(Activity activity, ShadowActivity.IntentForResult started, int resultCode, LoginClient.Result result) {
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", result);
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtras(extras));
    }

    /** The Graph server: "me" answers with the signed-in account; other paths find no server. */
    @Implements(GraphRequest.class)
    public static class GraphMe {

        @RealObject
        private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            GraphResponse response = "me".equals(request.getGraphPath())
                    ? new GraphResponse(request, null, me.toString(), me)
                    : new GraphResponse(request, null, new FacebookRequestError(null, new IOException("No Graph server")));
            GraphRequest.Callback callback = request.getCallback();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
            }
            // The real executeAsync returns its running GraphRequestAsyncTask, but this stub
            // returns null.
            return null;
        }
    }
}
