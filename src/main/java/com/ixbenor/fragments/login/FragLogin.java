/*
 * Signs the user in with email and password, Facebook or Google, and then runs one fixed chain of
 * server calls before opening the home screen. Each sign-in path ends in a login connection whose
 * listener puts the returned user token in mstrTokenUsuario, and every later step reads that
 * field. The chain is sender-id registration, then user profile, vehicles, parking-zone state and
 * card state. Each step is started from the success branch of the previous listener, so the order
 * comes from nested callbacks. Any non-zero status stops the chain, hides the progress dialog and
 * shows an error dialog; from sender-id registration onward, failures also clear stored
 * preferences. Only the final card-state success stores the token and loads the home fragment.
 */
package com.ixbenor.fragments.login;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetPerfilUsuario;
import com.ixbenor.connections.CnnGetTarjetaEstado;
import com.ixbenor.connections.CnnGetVehiculos;
import com.ixbenor.connections.CnnGetZonaAzulEstacionamiento;
import com.ixbenor.connections.CnnLogin;
import com.ixbenor.connections.CnnLoginFacebook;
import com.ixbenor.connections.CnnLoginGoogle;
import com.ixbenor.connections.CnnSetSenderId;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.fragments.recuperar_password.FragRecuperarPassword;
import com.ixbenor.fragments.registro.FragRegister;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.PerfilUsuario.ItemPerfilUsuario;
import com.ixbenor.objects.PerfilUsuario.PerfilUsuario;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.service.ServiceValidatedUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Must be hosted by ActMainFrag. onCreate and onResume cast the host activity to that type, and
 * nearly every step uses it for the progress dialog, the drawer or fragment swaps, so any other
 * host fails with a ClassCastException.
 */
public class FragLogin extends Fragment {

    private Fragment mfragment;
    /**
     * Host activity, cached in onCreate. onCreateView, the click listeners and every connection
     * listener use it. The lifecycle runs onCreate before onCreateView, so it is always set by the
     * time the view is built.
     */
    private ActMainFrag mActivity;
    /**
     * Application object, taken by casting the application context in onCreate. It holds the
     * preferences, profile fields, device token, Firebase sender id and Google client id that the
     * chain reads and writes.
     */
    private AppAmersam mAppAmersam;
    /**
     * Visible Facebook button. Its clickable state acts as an in-progress guard: it is turned off
     * on tap and turned back on in each failure path of the Facebook callbacks and listener.
     */
    private Button fbButton;
    /**
     * Receives Facebook SDK activity results. onActivityResult hands it every result whose request
     * code is not the Google one, and that is what fires the callback registered on
     * facebookButton.
     */
    private CallbackManager mCallbackManager;
    /**
     * Static, so one token is shared by every instance of this fragment. It is written in the
     * Facebook onSuccess callback and read in the nested Graph callback for the user id and token
     * sent to the server.
     */
    private static AccessToken mAccessToken;
    private NotificationManager mNotifyManager;

    /**
     * Email and password fields, read only by the login button listener. The Facebook and Google
     * paths take the email from the provider instead.
     */
    private EditText email;
    private EditText password;
    private Button loginButton;
    private Button emailButton;
    private Button buttonRegister;
    private ImageView buttonReturn;
    /**
     * These three layouts switch between two states. The choice state shows layoutIniciaSessio and
     * layoutIniciaSessioAmb. The email form state shows layoutLogin. emailButton and buttonReturn
     * flip between the two states.
     */
    private LinearLayout layoutIniciaSessio;
    private LinearLayout layoutLogin;
    private LinearLayout layoutIniciaSessioAmb;
    private LinearLayout layoutFingerprintAccess;
    private SignInButton googleButton;
    private LoginButton facebookButton;
    /**
     * Built in onCreate from options that request an ID token and the email address. signIn()
     * launches its sign-in intent.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private View view;
    /**
     * Layout selector. Only the one-argument constructor sets it; otherwise it stays 0.
     */
    private int mintOpenLayout = 0;

    ////////// LOGIN ///////////

    private String mstrTokenUsuario;
    /**
     * Picks the branch of onCreateView. It starts true and no method in this class changes it, so
     * the login screen is inflated.
     */
    private boolean mblnMostrarPantallaLogin = true;

    /**
     * The framework calls this no-argument constructor when it recreates the fragment from saved
     * state.
     */
    public FragLogin() {
        // Required empty public constructor
    }

    /**
     * Keeps the requested layout selector. A fragment recreated by the framework goes through the
     * empty constructor instead, where the selector stays 0.
     */
    public FragLogin(int openLayout) {
        this.mintOpenLayout = openLayout;
    }

    @Override
    public void onResume() {
        // Hides the progress dialog each time the fragment comes to the foreground, so a spinner
        // left over from another screen does not stay over the login form.
        super.onResume();
        /////////////////////////////
        // ESCONDER PROGRESS_DIALOG //
        /////////////////////////////
        ActMainFrag mActivity;
        // A local variable shadows the field here and is cast again from getActivity(), so this
        // line does not depend on onCreate having run.
        mActivity = (ActMainFrag)getActivity();
        mActivity.hideProgressDialog();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Clears the user token, then does one of two things. It either inflates and wires the login
     * screen, or, when the flag is false, only refreshes the drawer user name and returns null so
     * the fragment has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        this.mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared on every view creation so a token from an earlier attempt is not carried into a
        // new one. Each login listener sets it again before registerFIREBASE reads it.
        mstrTokenUsuario = "";
        /////////////////////////////////////////////////////////////////
        // MOSTRAR PANTALLA DE LOGIN
        /////////////////////////////////////////////////////////////////
        if (this.mblnMostrarPantallaLogin) {
            // Inflated with attachToRoot false because the fragment manager attaches the returned
            // view to the container itself.
            view = inflater.inflate(R.layout.frag_login, container, false);

            mActivity.setActiveView(view);
            mActivity.lockUnlockNavigationDrawer(view);

            mActivity.hideShowNotificacionEstanciaIcon(view);
            mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);

            // CERRAR TECLADO
            mActivity.hideSoftKeyboardOnTouch(view);

            // FUENTES
            this.mAppAmersam.applyFont(mActivity, view, this.mAppAmersam.getFontFile());

            // The trimmed content of these two fields decides whether the login button does
            // anything at all.
            this.email = (EditText)view.findViewById(R.id.email);
            this.password = (EditText)view.findViewById(R.id.password);

            this.layoutIniciaSessio = (LinearLayout)view.findViewById(R.id.layoutIniciaSessio);
            this.layoutLogin = (LinearLayout)view.findViewById(R.id.layoutLogin);
            this.layoutIniciaSessioAmb = (LinearLayout)view.findViewById(R.id.layoutIniciaSessioAmb);

            // Switches to the email form: it hides the choice and social layouts and the register
            // button, and shows the back arrow. The listener reads buttonRegister and
            // buttonReturn, which are assigned further down. That works because a click can only
            // arrive after onCreateView has returned.
            this.emailButton = (Button) view.findViewById(R.id.IniciaEmail);
            this.emailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    layoutIniciaSessio.setVisibility(View.GONE);
                    layoutLogin.setVisibility(View.VISIBLE);
                    layoutIniciaSessioAmb.setVisibility(View.GONE);
                    buttonRegister.setVisibility(View.GONE);
                    buttonReturn.setVisibility(View.VISIBLE);
                }
            });

            this.loginButton = (Button) view.findViewById(R.id.Login);
            // Starts email login only when both fields are non-blank after trimming; blank input
            // is ignored with no message. The untrimmed text is what gets sent, so leading or
            // trailing spaces in the password reach the server as typed.
            this.loginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!email.getText().toString().trim().isEmpty() && !password.getText().toString().trim().isEmpty()) {
                        // The progress dialog shown here stays up through the whole chain. Each
                        // failure branch hides it, and so does the final card-state success.
                        mActivity.showProgressDialog(getResources().getString(R.string.autenticando));
                        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
                        // The result goes to setOnLoginListener, which on status 0 stores the
                        // token and starts the shared chain.
                        new CnnLogin(mActivity, setOnLoginListener).login(email.getText().toString(), password.getText().toString());
                    }
                }
            });

            this.googleButton = (SignInButton) view.findViewById(R.id.sign_in_button);
            // Standard size is set before the text is changed, and setGooglePlusButtonText then
            // styles the inner label and adds the Google icon.
            this.googleButton.setSize(SignInButton.SIZE_STANDARD);
            setGooglePlusButtonText(this.googleButton, getString(R.string.google));
            this.googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a click whose view id is sign_in_button starts the Google flow. Any
                    // other id falls through and does nothing.
                    switch (view.getId()) {
                        case R.id.sign_in_button:
                            signIn();
                            break;
                    }
                }
            });

            // ---------------- FACEBOOK ----------------
            this.facebookButton = (LoginButton) view.findViewById(R.id.login_button);
            // Requests the email permission. The Graph request in onSuccess reads the email field,
            // which needs it.
            facebookButton.setReadPermissions("email");
            // Ties the hidden SDK button to this fragment, so the Facebook login result comes back
            // to this fragment's onActivityResult and from there to mCallbackManager.
            facebookButton.setFragment(this);
            fbButton = (Button) view.findViewById(R.id.fb_button);
            fbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Makes the visible button unclickable before forwarding the tap to the SDK
                    // button, so repeated taps cannot open a second Facebook login while one is in
                    // progress.
                    view.setClickable(false);
                    facebookButton.performClick();
                }
            });
            // This callback fires from mCallbackManager.onActivityResult. onSuccess only has the
            // Facebook access token, so a Graph "me" request fetches the name and email before the
            // backend login.
            facebookButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Kept in the static field so the Graph callback, which runs later, can read
                    // the user id and token.
                    mAccessToken = loginResult.getAccessToken();

                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    Log.v("LoginActivity", response.toString());
                                    String facebookEmail = "";
                                    String facebookName = "";
                                    // getString throws if email or name is missing from the
                                    // response, for example when email permission was not granted.
                                    // No backend login is sent and the button is enabled again.
                                    try {
                                        facebookEmail = object.getString("email");
                                        facebookName = object.getString("name" );
                                        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // Focus can be null when this callback runs, so the
                                        // keyboard is hidden only when a view has focus.
                                        if (mActivity.getCurrentFocus() != null) {
                                            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
                                        }
                                        // Sends the email, the Facebook user id and token from
                                        // mAccessToken, and the display name. The reply goes to
                                        // setOnLoginFacebookListener, which continues or ends the
                                        // attempt.
                                        new CnnLoginFacebook(mActivity, setOnLoginFacebookListener).login(facebookEmail, mAccessToken.getUserId(), mAccessToken.getToken(), facebookName);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        fbButton.setClickable(true);
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    // Limits the "me" request to id, name and email. onCompleted reads name and
                    // email; the user id comes from the access token.
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    // Runs asynchronously, so onSuccess returns before the Graph reply or any
                    // backend call.
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    // A cancelled Facebook dialog has started nothing else, so only the visible
                    // button is restored.
                    fbButton.setClickable(true);
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    // On an SDK error, the progress dialog is hidden and the
                    // LoginGetPerfilUsuarioError text is shown, then the Facebook button is
                    // enabled again.
                    mActivity.hideProgressDialog();
                    final Dialog dialogHelpRecuperarPass;
                    // CREAR ALERTDIALOG
                    dialogHelpRecuperarPass = new Dialog(getActivity());
                    // Dialog pattern used throughout: no title bar and no dismissal by touching
                    // outside. show() runs before setContentView and the full-width window size.
                    // The alert views are looked up only after setContentView has installed the
                    // layout, since findViewById on the dialog finds nothing before that.
                    dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                    // DEFINIR PROPIEDADES
                    dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                    dialogHelpRecuperarPass.setTitle(R.string.error);
                    dialogHelpRecuperarPass.show();
                    dialogHelpRecuperarPass.setContentView(mView);
                    // A transparent window background lets the warning layout draw its own shape
                    // instead of the default dialog frame.
                    dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // ASOCIAR ELEMENTOS
                    TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                    title.setText(R.string.error);
                    TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                    txt.setText(R.string.LoginGetPerfilUsuarioError);
                    // Both the OK button and the close icon only dismiss, leaving the user on the
                    // login screen to try again.
                    Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                    ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                    fbButton.setClickable(true);
                }

            });

            // Undoes emailButton's change: it shows the choice and social layouts and the register
            // button again, and hides the arrow itself.
            this.buttonReturn = (ImageView) view.findViewById(R.id.Return);
            this.buttonReturn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    layoutIniciaSessio.setVisibility(View.VISIBLE);
                    layoutLogin.setVisibility(View.GONE);
                    layoutIniciaSessioAmb.setVisibility(View.VISIBLE);
                    buttonRegister.setVisibility(View.VISIBLE);
                    buttonReturn.setVisibility(View.GONE);
                }
            });

            this.buttonRegister = (Button) view.findViewById(R.id.Register);
            this.buttonRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens registration in place of the login screen. Nothing typed in the form
                    // is passed on.
                    mActivity.showNormalReplaceFragment(new FragRegister(), null);
                }
            });

            // Link that opens password recovery. It passes the extra false argument to
            // showNormalReplaceFragment, which the register button does not pass.
            TextView rec = view.findViewById(R.id.RecuperarPassword);
            rec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showNormalReplaceFragment(new FragRecuperarPassword(), null, false);
                }
            });

            return view;
        } else {
            ////////////////////////////////////////
            // ACTUALIZAR NOMBRE USUARIO
            ////////////////////////////////////////
            TextView nom = mActivity.findViewById(R.id.drawer_nombre_usuario);
            // The drawer view may not be present, so the name is set only when it is found. It is
            // built from the stored first name and first surname, joined by one space.
            if (nom != null) {
                nom.setText(this.mAppAmersam.getPerfilNombre() + " " + this.mAppAmersam.getPerfilApellido1());
            }

            // Returning null here leaves the fragment attached but with no layout of its own.
            return null;
        }
    }

    // ----------------------------------------------------------------------------
    //
    //                  ******** MÉTODOS FACEBOOK *********
    //
    // ----------------------------------------------------------------------------

    private void closeFacebookSession() {
        // Logs out of the Facebook SDK once the backend has answered, so the next Facebook tap
        // starts a new Facebook login instead of reusing the previous session.
        LoginManager.getInstance().logOut();
    }

    // ----------------------------------------------------------------------------
    //
    //                  ******** OVERRIDES *********
    //
    // ----------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches the application and the host activity and builds both sign-in clients. This must
        // happen before onCreateView, because the view listeners and onActivityResult use them.
        super.onCreate(savedInstanceState);

        // This cast requires the application class to be AppAmersam, or the fragment cannot be
        // created.
        this.mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag)getActivity();
        mfragment = (FragLogin)this;


        // ----- GOOGLE
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mAppAmersam.getGoogleTokenId())
                .requestEmail()
                .build();
        // ----- FACEBOOK
        mCallbackManager = CallbackManager.Factory.create();
        // The Google options request an ID token for the client id held by the application, plus
        // the email; updateUI sends both to the backend. The Facebook CallbackManager is created
        // just above, so registerCallback in onCreateView has one to use.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);

    }

    /**
     * Launches the Google account picker through this fragment's startActivityForResult, so the
     * result arrives in onActivityResult with RC_GOOGLE_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, AppAmersam.RC_GOOGLE_SIGN_IN);
    }

    /**
     * Shared second step of every sign-in path. It sends the user token, the device token and the
     * Firebase sender id, and the result goes to setSenderIdListenerAction. It must run only after
     * a login listener has set mstrTokenUsuario.
     */
    public void registerFIREBASE() {
        new CnnSetSenderId(mActivity, setOnSetFirebaseSenderIdListener).setSenderId(mstrTokenUsuario, mAppAmersam.getDeviceToken(), mAppAmersam.getFirebaseSenderId());
    }

    /**
     * Restyles the Google button by editing the first TextView among its children and adding an
     * icon beside it. It returns right after that child, so one call adds at most one icon; if no
     * child is a TextView, nothing changes.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.getBackground();
                tv.setText(buttonText);
                tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                tv.setTextColor(getResources().getColor(R.color.gray));
                // Text size is given in dip, so 20 scales with screen density.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);

                //-------------------------------------------------------
                // Añadir logo Google a botón
                //-------------------------------------------------------

                final ImageView imgGoogle = new ImageView(mActivity.getApplicationContext());
                // The icon is added as an extra child of the SignInButton with wrap-content size,
                // positioned by the layout params built below.
                imgGoogle.setBackgroundResource(R.drawable.ic_google);
                // All four paddings and the left margin below are computed from the same
                // padding_mini dimension, so the icon spacing changes with that resource.
                imgGoogle.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(int)getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Both rules centre the icon in the button; the margin below offsets it on the
                // left only.
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule (RelativeLayout.CENTER_IN_PARENT);
                lp.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(int)getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()), 0,0,0);
                imgGoogle.setLayoutParams(lp);

                signInButton.addView(imgGoogle);
                // Stops at the first TextView so the remaining children are left alone.
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignIn.getLastSignedInAccount(mActivity);
    }

    /**
     * Handles the sender-id result. Status 0 changes the progress message and requests the user
     * profile. 9 shows errorUsuarioBloqueado, and any other value shows GCMError. Both failures
     * clear stored preferences before the dialog.
     */
    public void setSenderIdListenerAction(int intStatus){
        if (intStatus == 0) {
            // The obteniendoDatos message covers all the data-loading steps that follow, up to the
            // card-state result.
            mActivity.showProgressDialog(getResources().getString(R.string.obteniendoDatos));
            // The profile request uses the token that the login listener stored in
            // mstrTokenUsuario.
            new CnnGetPerfilUsuario(mActivity, setOnLoginGetPerfilUsuarioListener).getPerfilUsuario(mstrTokenUsuario);
        } else if (intStatus == 9) {
            // Preferences are cleared before the dialog, so a sign-in that fails here leaves
            // nothing stored. The login listeners that run before this step do not clear them.
            this.mAppAmersam.clearAllPreferences();
            mActivity.hideProgressDialog();
            final Dialog dialogHelpRecuperarPass;
            // CREAR ALERTDIALOG
            dialogHelpRecuperarPass = new Dialog(getActivity());
            dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
            // DEFINIR PROPIEDADES
            dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
            dialogHelpRecuperarPass.setTitle(R.string.error);
            dialogHelpRecuperarPass.show();
            dialogHelpRecuperarPass.setContentView(mView);
            dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ASOCIAR ELEMENTOS
            TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
            title.setText(R.string.error);
            TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
            txt.setText(R.string.errorUsuarioBloqueado);
            Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogHelpRecuperarPass.dismiss();
                }
            });
            ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogHelpRecuperarPass.dismiss();
                }
            });
        } else {
            // Any status other than 0 and 9, for example 1 or -1, ends here with the GCMError
            // message.
            this.mAppAmersam.clearAllPreferences();
            mActivity.hideProgressDialog();
            final Dialog dialogHelpRecuperarPass;
            // CREAR ALERTDIALOG
            dialogHelpRecuperarPass = new Dialog(getActivity());
            dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
            // DEFINIR PROPIEDADES
            dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
            dialogHelpRecuperarPass.setTitle(R.string.error);
            dialogHelpRecuperarPass.show();
            dialogHelpRecuperarPass.setContentView(mView);
            dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ASOCIAR ELEMENTOS
            TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
            title.setText(R.string.error);
            TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
            txt.setText(R.string.GCMError);
            Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogHelpRecuperarPass.dismiss();
                }
            });
            ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogHelpRecuperarPass.dismiss();
                }
            });
        }
    }

    /**
     * Looks for ServiceValidatedUser among running services by class name. Integer.MAX_VALUE asks
     * for every entry, and the loop returns true at the first match and false when none match.
     */
    private boolean userServiceRunning() {
        ActivityManager manager = (ActivityManager) mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceValidatedUser.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts ServiceValidatedUser only when it is not already running and the stored profile is
     * not yet validated; in the other cases it only logs. It is called after setLoginPreferences
     * in the card-state success, so the service starts with the new login already saved.
     */
    private void iniciarServeiUsuari(){
        if (!userServiceRunning()) {
            Log.d("ActMainFrag", "User Service not running");
            if (!this.mAppAmersam.getPerfilValidado()) {
                Log.d("ActMainFrag", "perfil validado != true");
                // The intent is built against the application object and started from the
                // application context, so it does not depend on this fragment's activity.
                Intent sv = new Intent(mAppAmersam, ServiceValidatedUser.class);
                mAppAmersam.getApplicationContext().startService(sv);
                Log.d("ActMainFrag", "Start service");
            } else {
                Log.d("ActMainFrag", "perfil validado == true");
            }
        } else {
            Log.d("ActMainFrag", "User Service Running");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results: the Google request code goes to handleSignInResult, and every other code
        // goes to the Facebook CallbackManager.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppAmersam.RC_GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. updateUI(null) then does
     * nothing, so the login screen stays as it was with no message.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace();
            // Signed out, show unauthenticated UI.
            updateUI(null);
        }
    }

    /**
     * Only a non-null account starts the backend Google login, with its email, account id and ID
     * token. The ID token is present because onCreate requested it in the sign-in options.
     */
    public void updateUI(GoogleSignInAccount account){
        if (account != null) {
            mActivity.showProgressDialog(getResources().getString(R.string.autenticando));
            String email = account.getEmail();
            String id = account.getId();
            String idToken = account.getIdToken();
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view can be null after returning from the Google account picker, so the
            // keyboard is hidden only when there is one.
            if(mActivity.getCurrentFocus() != null){
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
            }
            // The result goes to setOnLoginGoogleListener, which on status 0 joins the same chain
            // as the other paths.
            new CnnLoginGoogle(mActivity, setOnLoginGoogleListener).login(email, id, idToken);
        }
    }

    // ----------------------------------------------------------------------------
    //
    //                  ******** LISTENERS *********
    //
    // ----------------------------------------------------------------------------

    CnnLogin.OnLoginListener setOnLoginListener = new CnnLogin.OnLoginListener() {
        // Email login result. Status 0 carries the user token in mResponse and continues to
        // registerFIREBASE. Statuses 1, 2, 9 and any other value each hide the progress dialog and
        // show loginError, validateError, errorUsuarioBloqueado or errorLogin. None of these
        // branches clears preferences.
        @Override
        public void OnLogin(int intStatus, String mResponse) {
            if (intStatus == 0) {
                // RESPONSE TOKEN USUARIO
                mstrTokenUsuario = mResponse;

                // The token must be stored before this call, because registerFIREBASE reads
                // mstrTokenUsuario.
                registerFIREBASE();
            } else if (intStatus == 1) {
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.loginError);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                // Within this listener, only the status 1 dialog sets the OK label from button_ok;
                // the other dialogs here keep the label from the layout.
                ok.setText(R.string.button_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else if (intStatus == 2) {
                // Status 2 shows validateError, and both buttons only dismiss.
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.validateError);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else if (intStatus == 9) {
                // Status 9 shows errorUsuarioBloqueado, and the user stays on the form.
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorUsuarioBloqueado);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else {
                // Any status not handled above, including unexpected codes, shows the errorLogin
                // message.
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorLogin);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Facebook login result. Every branch first logs out of the Facebook SDK. The failure branches
     * also make fbButton clickable again, while the success branch leaves it disabled as the chain
     * continues.
     */
    CnnLoginFacebook.OnLoginFacebookListener setOnLoginFacebookListener = new CnnLoginFacebook.OnLoginFacebookListener() {
        @Override
        public void OnLogin(int intStatus, String mResponse) {
            if (intStatus == 0) {
                // RESPONSE TOKEN USUARIO
                mstrTokenUsuario = mResponse;
                // Logout happens after the backend token is stored and before the chain continues.
                // From here on only the backend token is used.
                closeFacebookSession();
                registerFIREBASE();
            } else if (intStatus == 1) {
                // Status 1 shows loginErrorRegistrate. Whichever dialog button is tapped, the
                // dialog closes and the registration screen opens.
                closeFacebookSession();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.loginErrorRegistrate);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                        mActivity.showNormalReplaceFragment(new FragRegister(), null);
                    }
                });
                // The button is re-enabled while the dialog is still open, so once the
                // registration screen or the login form is back, Facebook can be tried again.
                fbButton.setClickable(true);
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                        mActivity.showNormalReplaceFragment(new FragRegister(), null);
                    }
                });
            } else if (intStatus == 2) {
                // Status 2 shows validateError with an explicit OK label, and both buttons only
                // dismiss.
                closeFacebookSession();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.validateError);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setText(R.string.button_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                fbButton.setClickable(true);
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else if (intStatus == 9) {
                // Status 9 shows errorUsuarioBloqueado and re-enables the Facebook button for
                // another attempt.
                closeFacebookSession();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorUsuarioBloqueado);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setText(R.string.button_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                fbButton.setClickable(true);
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else {
                // Any other status shows errorLogin, after the same logout and button reset as the
                // other failures.
                closeFacebookSession();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorLogin);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setText(R.string.button_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                fbButton.setClickable(true);
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            }
        }
    };

    CnnLoginGoogle.OnLoginGoogleListener setOnLoginGoogleListener = new CnnLoginGoogle.OnLoginGoogleListener() {
        // Google login result. It follows the email listener, except that status 1 behaves like
        // the Facebook listener: either dialog button opens the registration screen.
        @Override
        public void OnLogin(int intStatus, String mResponse) {
            if (intStatus == 0) {
                // RESPONSE TOKEN USUARIO
                mstrTokenUsuario = mResponse;
                // Continues with the same registerFIREBASE step as the email and Facebook paths.
                registerFIREBASE();
            } else if (intStatus == 1) {
                // Status 1 hides the progress dialog before showing loginErrorRegistrate.
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.loginErrorRegistrate);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                        mActivity.showNormalReplaceFragment(new FragRegister(), null);
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                        mActivity.showNormalReplaceFragment(new FragRegister(), null);
                    }
                });
            } else if (intStatus == 2) {
                // Status 2 shows validateError; the user stays on the login screen.
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.validateError);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else if (intStatus == 9) {
                // Status 9 shows errorUsuarioBloqueado.
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorUsuarioBloqueado);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else {
                // Any other status shows errorLogin.
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorLogin);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Passes the sender-id status to setSenderIdListenerAction, where the branching is kept in a
     * named method.
     */
    CnnSetSenderId.OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener = new CnnSetSenderId.OnSetFirebaseSenderIdListener() {
        @Override
        public void OnSetFirebaseSenderId(int intStatus) {
            setSenderIdListenerAction(intStatus);
        }
    };

    CnnGetPerfilUsuario.OnGetPerfilUsuarioListener setOnLoginGetPerfilUsuarioListener = new CnnGetPerfilUsuario.OnGetPerfilUsuarioListener() {
        // Profile result. On 0, the profile is saved, the app language is set, the drawer is
        // initialised and vehicles are requested. Status 9 and other values clear preferences and
        // show errorUsuarioBloqueado or LoginGetPerfilUsuarioError.
        @Override
        public void OnGetPerfilUsuario(int intStatus, ItemPerfilUsuario response) {
            if (intStatus == 0) {
                // The profile is saved first, because the next line reads the language back
                // through getPerfilIdioma.
                PerfilUsuario.guardarPerfilUsuario(mAppAmersam, response);
                mAppAmersam.setLanguage(getActivity(), mAppAmersam.getPerfilIdioma());
                // The drawer is initialised here, so it exists when the card-state step later sets
                // the user name in it.
                mActivity.inicializarNavigationDrawer();
                // Passes getActivity() as the context rather than the cached mActivity; they are
                // the same host while the fragment is attached.
                new CnnGetVehiculos(getActivity(), setOnGetVehiculosListener).getVehiculos(mstrTokenUsuario);
            } else if (intStatus == 9) {
                // Status 9 clears preferences and shows errorUsuarioBloqueado.
                mAppAmersam.clearAllPreferences();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorUsuarioBloqueado);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else {
                // Any other status clears preferences and shows LoginGetPerfilUsuarioError.
                mAppAmersam.clearAllPreferences();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.LoginGetPerfilUsuarioError);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            }
        }
    };

    CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
        // Vehicle result. On 0, each vehicle is logged, the local vehicle table is emptied and
        // refilled from the response, and the parking-zone state is requested with the user and
        // device tokens.
        @Override
        public void OnGetVehiculos(int intStatus, ArrayList<ItemVehiculo> response) {
            if (intStatus == 0) {
                // This loop only logs; nothing in it changes the list.
                for (int i = 0; i < response.size(); i++) {
                    Log.d("OnLoginGetVehiculos", "id: " + response.get(i).getId());
                    Log.d("OnLoginGetVehiculos", "descripcion: " + response.get(i).getDescripcion());
                    Log.d("OnLoginGetVehiculos", "matricula: " + response.get(i).getMatricula());
                    Log.d("OnLoginGetVehiculos", "id pais: " + response.get(i).getPais());
                    Log.d("OnLoginGetVehiculos", "defecto: " + response.get(i).getDefecto());
                    Log.d("OnLoginGetVehiculos", "color: " + response.get(i).getMstrColor());
                    Log.d("OnLoginGetVehiculos", "brand: " + response.get(i).getMintBrand() + " - " + response.get(i).getMstrBrand());
                    Log.d("OnLoginGetVehiculos", "model: " + response.get(i).getMintModel() + " - " + response.get(i).getMstrModel());
                    Log.d("OnLoginGetVehiculos", " - - - - - - - - - - - - - - - - - ");

                }
                // Delete and then insert, inside one open/close pair, make the stored vehicles
                // match the server list exactly. An empty response leaves no vehicles stored.
                DAO dao = new DAO(getActivity());
                dao.openDB();
                dao.Vehiculos().deleteVehiculos();
                dao.Vehiculos().setVehiculos(response);
                dao.closeDB();
                // The parking-zone request needs both the user token and the device token held by
                // the application.
                new CnnGetZonaAzulEstacionamiento(getActivity(), setOnGetZonaAzulEstacionamientoListener).getZonaAzulEstacionamiento(mstrTokenUsuario, mAppAmersam.getDeviceToken());
            } else if (intStatus == 9) {
                // Status 9 clears preferences and shows errorUsuarioBloqueado.
                mAppAmersam.clearAllPreferences();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorUsuarioBloqueado);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else {
                // Other statuses clear preferences and reuse the LoginGetPerfilUsuarioError text
                // from the profile step.
                mAppAmersam.clearAllPreferences();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.LoginGetPerfilUsuarioError);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            }
        }
    };

    CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener = new CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener() {
        // Parking-zone result. On 0, a non-null response is stored and passed to the activity's
        // notification helper; a null response skips both. In either case the card state is
        // requested next.
        @Override
        public void OnGetZonaAzulEstacionamiento(int intStatus, ItemZonaAzulEstacionamiento response) {

            if (intStatus == 0) {
                if (response != null) {
                    // Only this one record is written. Unlike the vehicle step, nothing is deleted
                    // first.
                    DAO dao = new DAO(getActivity());
                    dao.openDB();
                    dao.ZonaAzulEstacionamiento().setEstacionamiento(response);
                    dao.closeDB();
                    // The notification helper receives the base context, the application object,
                    // the response just stored and the host activity.
                    mActivity.getNotificacion().startNotification(getActivity().getBaseContext(),mAppAmersam, response, (ActMainFrag)getActivity());
                }
                // Reached for every status-0 result, with or without a parking response.
                new CnnGetTarjetaEstado(getActivity(), setOnGetTarjetaActivaListener).getTarjetaEstado(mstrTokenUsuario);
            } else if (intStatus == 9) {
                // Status 9 clears preferences and shows errorUsuarioBloqueado.
                mAppAmersam.clearAllPreferences();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.errorUsuarioBloqueado);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            } else {
                // Other statuses clear preferences and show LoginGetPerfilUsuarioError.
                mAppAmersam.clearAllPreferences();
                mActivity.hideProgressDialog();
                final Dialog dialogHelpRecuperarPass;
                // CREAR ALERTDIALOG
                dialogHelpRecuperarPass = new Dialog(getActivity());
                dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                // DEFINIR PROPIEDADES
                dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                dialogHelpRecuperarPass.setTitle(R.string.error);
                dialogHelpRecuperarPass.show();
                dialogHelpRecuperarPass.setContentView(mView);
                dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ASOCIAR ELEMENTOS
                TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                title.setText(R.string.error);
                TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                txt.setText(R.string.LoginGetPerfilUsuarioError);
                Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
                ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHelpRecuperarPass.dismiss();
                    }
                });
            }
        }
    };

    CnnGetTarjetaEstado.OnGetTarjetaEstadoListener setOnGetTarjetaActivaListener = new CnnGetTarjetaEstado.OnGetTarjetaEstadoListener() {
        // Final step. Status 0 stores the card flag, saves the token and login preferences, sets
        // the drawer name, starts the user service if needed, hides the progress dialog and loads
        // the home fragment. Other statuses clear preferences, hide the dialog, then show
        // errorUsuarioNoValido (2), errorUsuarioBloqueado (9) or errorGetTarjetaEstado.
        @Override
        public void OnGetTarjetaEstado(int intStatus, int intState, String mResponse, String onGetTarjetaMessage) {

            if (intStatus == 0) {
                // Only intState 2 counts as active. For example, 2 gives setEstadoTarjeta(true),
                // while 0, 1 or 3 give false.
                if (intState == 2) {
                    mAppAmersam.setEstadoTarjeta(true);
                } else {
                    mAppAmersam.setEstadoTarjeta(false);
                }
                // The token is saved to the application only here, after every fetch has
                // succeeded. A failure at any earlier step leaves it only in mstrTokenUsuario.
                mAppAmersam.setLoginTokenUsuario(mstrTokenUsuario);
                // Runs after both the card flag and the token have been set on the application
                // object.
                mAppAmersam.setLoginPreferences();
                mActivity.setNombreUsuarioNavigationDrawer();
                // Starts the user service after preferences are saved, so it begins with the new
                // login already stored.
                iniciarServeiUsuari();
                mActivity.hideProgressDialog();
                // Loading the home fragment with OPEN_LAYOUT_INICIO is the only exit from this
                // screen on a successful sign-in.
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            } else {
                // Cleared before the status is examined, so all three failure dialogs leave no
                // stored login.
                mAppAmersam.clearAllPreferences();
                mActivity.hideProgressDialog();
                // Only at this step is status 2 tested separately, and here it means
                // errorUsuarioNoValido.
                if (intStatus == 2) {
                    final Dialog dialogHelpRecuperarPass;
                    // CREAR ALERTDIALOG
                    dialogHelpRecuperarPass = new Dialog(getActivity());
                    dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                    // DEFINIR PROPIEDADES
                    dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                    dialogHelpRecuperarPass.setTitle(R.string.error);
                    dialogHelpRecuperarPass.show();
                    dialogHelpRecuperarPass.setContentView(mView);
                    dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // ASOCIAR ELEMENTOS
                    TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                    title.setText(R.string.error);
                    TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                    txt.setText(R.string.errorUsuarioNoValido);
                    Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                    ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                } else if (intStatus == 9) {
                    // Status 9 shows errorUsuarioBloqueado, as in the earlier steps.
                    final Dialog dialogHelpRecuperarPass;
                    // CREAR ALERTDIALOG
                    dialogHelpRecuperarPass = new Dialog(getActivity());
                    dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                    // DEFINIR PROPIEDADES
                    dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                    dialogHelpRecuperarPass.setTitle(R.string.error);
                    dialogHelpRecuperarPass.show();
                    dialogHelpRecuperarPass.setContentView(mView);
                    dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // ASOCIAR ELEMENTOS
                    TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                    title.setText(R.string.error);
                    TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                    txt.setText(R.string.errorUsuarioBloqueado);
                    Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                    ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                } else {
                    // Any other status shows errorGetTarjetaEstado.
                    final Dialog dialogHelpRecuperarPass;
                    // CREAR ALERTDIALOG
                    dialogHelpRecuperarPass = new Dialog(getActivity());
                    dialogHelpRecuperarPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                    // DEFINIR PROPIEDADES
                    dialogHelpRecuperarPass.setCanceledOnTouchOutside(false);
                    dialogHelpRecuperarPass.setTitle(R.string.error);
                    dialogHelpRecuperarPass.show();
                    dialogHelpRecuperarPass.setContentView(mView);
                    dialogHelpRecuperarPass.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogHelpRecuperarPass.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // ASOCIAR ELEMENTOS
                    TextView title = dialogHelpRecuperarPass.findViewById(R.id.alert_title);
                    title.setText(R.string.error);
                    TextView txt = dialogHelpRecuperarPass.findViewById(R.id.alert_text);
                    txt.setText(R.string.errorGetTarjetaEstado);
                    Button ok = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonOK);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                    ImageView cancel = dialogHelpRecuperarPass.findViewById(R.id.dialogButtonNO);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogHelpRecuperarPass.dismiss();
                        }
                    });
                }
            }
        }
    };

}
