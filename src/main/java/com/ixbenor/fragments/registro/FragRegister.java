/*
 * Drives the sign-up screen: an email form with name, plate and password, plus Google and Facebook
 * sign-up, each gated by a privacy checkbox. Every route sends a registration request whose
 * listener, on result 0, pops this fragment and logs in. Each successful step then starts the next
 * request in a fixed chain: sender id, user profile, vehicles, zona azul parking, card state. The
 * fields mstrNombre, mstrEmail, mstrPassword and mstrTokenUsuario carry data between these
 * asynchronous listeners. The chain ends by saving the token and login preferences, loading
 * FragInicio and showing a welcome popup; failures from the sender-id step onward clear the stored
 * preferences before an error dialog.
 */
package com.ixbenor.fragments.registro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnEncryptData;
import com.ixbenor.connections.CnnGetPerfilUsuario;
import com.ixbenor.connections.CnnGetTarjetaEstado;
import com.ixbenor.connections.CnnGetTextosLegales;
import com.ixbenor.connections.CnnGetVehiculos;
import com.ixbenor.connections.CnnGetZonaAzulEstacionamiento;
import com.ixbenor.connections.CnnLogin;
import com.ixbenor.connections.CnnLoginFacebook;
import com.ixbenor.connections.CnnLoginGoogle;
import com.ixbenor.connections.CnnRegisterFacebook;
import com.ixbenor.connections.CnnRegisterGoogle;
import com.ixbenor.connections.CnnSetPerfilUsuarioLogin;
import com.ixbenor.connections.CnnSetSenderId;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Pasarela.ItemPasarela;
import com.ixbenor.objects.PerfilUsuario.ItemPerfilUsuario;
import com.ixbenor.objects.PerfilUsuario.PerfilUsuario;
import com.ixbenor.objects.TextoLegal.ItemTextoLegal;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;
import com.ixbenor.objects.ZonaAzulEstacionamiento.ItemZonaAzulEstacionamiento;
import com.ixbenor.service.ServiceEstacionamientoActivo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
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
 * State lives in instance fields shared by the click handlers and by the connection listeners
 * declared as fields further down. Those listeners are anonymous objects created when the fragment
 * is constructed and capture this instance. A result that arrives later therefore still writes
 * into the same mstr fields and calls into the mActivity and mAppAmersam references set in
 * onCreate.
 */
public class FragRegister extends Fragment {
    /**
     * Codes returned by validarNombre, validarEmail, validarMatricula and validarPassword and
     * dispatched by mostrarAlerta. The submit handler compares the result with the literal 0
     * rather than with this constant, so ERROR_VALIDACION_OK has to keep the value 0 for a passing
     * form to be sent.
     */
    private final int ERROR_VALIDACION_OK = 0;
    private final int ERROR_VALIDACION_NOMBRE_REQUERIDO = 1;
    private final int ERROR_VALIDACION_APELLIDO1_REQUERIDO = 2;
    private final int ERROR_VALIDACION_EMAIL_REQUERIDO = 3;
    private final int ERROR_VALIDACION_PASSWORD_REQUERIDO = 4;
    private final int ERROR_VALIDACION_EMAIL_NO_VALIDO = 5;
    private final int ERROR_VALIDACION_PASSWORD_NO_COINCIDE = 6;
    private final int ERROR_VALIDACION_MATRICULA_REQUERIDA = 7;
    /**
     * Returned by any validator whose check throws, for instance when a null string reaches
     * trim(). mostrarAlerta routes it, together with any code it has no case for, to its default
     * branch.
     */
    private final int ERROR_VALIDACION_OTROS_ERRORES = 999;

    private Button botonRegistraEmail;
    /**
     * Styled Facebook button that the user actually sees; its click handler forwards the click to
     * facebookButton and turns its own clicks off until a callback gives them back.
     */
    private Button fbButton;
    /**
     * Facebook SDK login button that carries the email read permission and the callback registered
     * with mCallbackManager; it is driven through performClick from fbButton rather than pressed
     * directly.
     */
    private LoginButton facebookButton;
    /**
     * Google sign-in button whose inner label is restyled by setGooglePlusButtonText; its click
     * starts the Google sign-in intent through signIn.
     */
    private SignInButton googleButton;

    /**
     * The two click handlers toggle these groups. botonRegistraEmail shows layoutSignIn and hides
     * the other two, and buttonReturn does the opposite, so after either click the email form and
     * the social sign-up options are not visible together.
     */
    private LinearLayout layoutSignIn;
    private LinearLayout layoutRegistrar;
    private LinearLayout layoutRegistrarAmb;

    /**
     * Name captured when a sign-up starts, taken from the form, the Facebook profile or the Google
     * account; showPopup inserts it into the welcome text at the very end of the chain.
     */
    private String mstrNombre = "";
    /**
     * Email captured the same way. The login that follows a form registration sends it together
     * with mstrPassword, and showPopup shows it in the confirmation text.
     */
    private String mstrEmail = "";
    /**
     * Password typed in the form. Only the form route sets it, and
     * setOnSetPerfilUsuarioLoginListener sends it in the login that follows a successful
     * registration.
     */
    private String mstrPassword = "";
    /**
     * Session token returned by whichever login succeeds. Every later step of the chain sends it
     * (sender id, profile, vehicles, parking, card state), and the card-state listener finally
     * stores it in AppAmersam.
     */
    private String mstrTokenUsuario = "";

    /**
     * Built in onCreate from options that request an ID token and the email; signIn asks it for
     * the sign-in intent.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Created in onCreate and used in two places. registerCallbackFacebookButton attaches the
     * login callback to it, and onActivityResult hands it every result that does not carry the
     * Google request code, so that the callback can fire.
     */
    private CallbackManager mCallbackManager;
    /**
     * Static, so it is shared by every instance of this fragment. It is set in the Facebook
     * onSuccess callback and read inside the Graph request callback for the user id and the access
     * token sent to the registration.
     */
    private static AccessToken mAccessToken;

    private Fragment mfragment;
    /**
     * Host activity cast to ActMainFrag in onCreate. As a field it keeps pointing at the activity
     * after this fragment is popped, when getActivity() would return null. The later steps of the
     * chain use it for progress dialogs, error dialogs and fragment loading.
     */
    private ActMainFrag mActivity;
    /**
     * Application object that holds preferences, tokens, language and configuration values read
     * throughout the chain, such as the profile language, the warning minutes, the device token
     * and the sender id.
     */
    private AppAmersam mAppAmersam;

    /**
     * Submit button of the email form. Its background switches with the checkbox, but it stays
     * clickable either way and repeats the checkbox test itself on every click.
     */
    private Button buttonNext;
    /**
     * Arrow shown only while the email form is visible; its click brings back the social sign-up
     * view.
     */
    private ImageView buttonReturn;
    /**
     * Bound to R.id.LogIn; its click pops this fragment off the back stack and returns to the
     * previous screen. It is visible only while the social options are shown.
     */
    private ImageView buttonRegister;
    /**
     * Privacy-acceptance checkbox. Every sign-up handler tests isChecked before doing anything,
     * and mostrarAvisoCheck plus animateCheckbox point the user back to it when it is unchecked.
     */
    private CheckBox checkBoxPrivacidad;
    private EditText nombre;
    private EditText email;
    private EditText matricula;
    private EditText password;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * setup happens in onCreate and onCreateView instead.
     */
    public FragRegister() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, hands it to the host activity for drawer, notification icons and
     * keyboard handling, applies the app font, then wires every control. Several listeners refer
     * to buttonNext, buttonRegister and buttonReturn, which are looked up further down. This works
     * because the listeners run only on a click, after this method has returned and every field is
     * set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_register, container, false);

        ((ActMainFrag) getActivity()).setActiveView(view);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);

        ((AppAmersam)getActivity().getApplication()).applyFont(getActivity(), view, ((AppAmersam)getActivity().getApplication()).getFontFile());

        // Taken again here from the application context. defaultLanguage receives mActivity, which
        // onCreate assigned before this method runs.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        // Default Language
        mAppAmersam.defaultLanguage(mActivity);

        // The three layouts are looked up before any listener that toggles them can run.
        layoutSignIn = view.findViewById(R.id.layoutSignIn);
        layoutRegistrar = view.findViewById(R.id.layoutRegistrar);
        layoutRegistrarAmb = view.findViewById(R.id.layoutRegistrarAmb);

        //---------------------------------------//
        //      Registrarse con tu e-mail        //
        //---------------------------------------//
        botonRegistraEmail = view.findViewById(R.id.RegistraEmail);
        // Switches to the email form: the form and its submit button appear, the social options
        // and the LogIn button disappear, and the return arrow appears. buttonNext and
        // buttonRegister are assigned later in onCreateView, which is fine because this runs only
        // on a click.
        botonRegistraEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSignIn.setVisibility(View.VISIBLE);
                buttonNext.setVisibility(View.VISIBLE);
                layoutRegistrar.setVisibility(View.GONE);
                layoutRegistrarAmb.setVisibility(View.GONE);
                buttonRegister.setVisibility(View.GONE);
                buttonReturn.setVisibility(View.VISIBLE);
            }
        });


        checkBoxPrivacidad = view.findViewById(R.id.check_privacidad);
        // Only repaints buttonNext, pink when ticked and greyed when not. The button stays
        // clickable either way; the real gate is the isChecked test repeated in each sign-up
        // handler.
        checkBoxPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxPrivacidad.isChecked()) {
                    buttonNext.setBackground(getResources().getDrawable(R.drawable.button_amersam_pink));
                } else {
                    buttonNext.setBackground(getResources().getDrawable(R.drawable.button_amersam_disabled));
                }
            }
        });

        //-------------------------------------
        //            Formulario
        //-------------------------------------
        nombre = view.findViewById(R.id.MiPerfilNombre);
        // The form fields are kept as fields because the submit handler reads them again on every
        // click.
        email = view.findViewById(R.id.MiPerfilEmail);
        matricula = view.findViewById(R.id.MiPerfilMatricula);
        // Right after this the plate field gets an AllCaps input filter, so typed letters reach
        // validarMatricula and the server upper-cased. All four fields are then cleared so a
        // re-created view starts empty.
        password = view.findViewById(R.id.MiPerfilPassword);
        //Matricula restriction - upper case
        matricula.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        ((TextView) view.findViewById(R.id.MiPerfilNombre)).setText("");
        ((TextView) view.findViewById(R.id.MiPerfilEmail)).setText("");
        ((TextView) view.findViewById(R.id.MiPerfilMatricula)).setText("");
        ((TextView) view.findViewById(R.id.MiPerfilPassword)).setText("");

        //----------------------------------------------------------------------------------------//
        //                                      Registrar                                         //
        //----------------------------------------------------------------------------------------//
        buttonNext = view.findViewById(R.id.MiPerfilRegistrar);
        // Submit path of the email form: checkbox first, then field validation, then the profile
        // creation request, whose listener logs in and continues the chain.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxPrivacidad.isChecked()) {
                    // The three values are stored before validation so the login after
                    // registration (mstrEmail, mstrPassword) and the welcome popup (mstrNombre)
                    // can use them. They are overwritten on every click, even when validation then
                    // fails.
                    mstrNombre = nombre.getText().toString();
                    mstrEmail = email.getText().toString();
                    mstrPassword = password.getText().toString();
                    // Fields are checked in the order name, email, plate, password, and the first
                    // failure wins. With an empty name and a malformed email the result is 1, and
                    // the email is not looked at.
                    int intResultadoValidacion = validarCampos(nombre.getText().toString(), email.getText().toString(), matricula.getText().toString(), password.getText().toString());

                    // 0 is ERROR_VALIDACION_OK. Only then is a request sent, and the progress
                    // dialog is opened first so that the listener's hideProgressDialog has a
                    // dialog to close.
                    if (intResultadoValidacion == 0) {
                        // Show Dialog
                        ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.guardandoDatos));

                        // Sends the untrimmed field values read fresh from the views. The call
                        // also passes an empty first argument, the localized R.string.miCoche
                        // text, two true flags, the profile language, the zona azul warning
                        // minutes and the password. The result arrives in
                        // setOnSetPerfilUsuarioLoginListener.
                        new CnnSetPerfilUsuarioLogin(getActivity(), setOnSetPerfilUsuarioLoginListener).
                                setPerfilUsuario("", nombre.getText().toString(), email.getText().toString(), matricula.getText().toString(), getResources().getString(R.string.miCoche), true, true, mAppAmersam.getPerfilIdioma(), mAppAmersam.getMinutosAvisoZonaAzul(), password.getText().toString());
                    } else {
                        // No request is sent and no progress dialog is opened here; mostrarAlerta
                        // shows the warning for the first failing field.
                        mostrarAlerta(intResultadoValidacion);
                    }
                } else {
                    // Shows the privacy warning; closing it shakes the checkbox.
                    mostrarAvisoCheck();
                }
            }
        });

        //-------------------------------------
        //              Google
        //-------------------------------------
        googleButton = view.findViewById(R.id.sign_in_button);
        googleButton.setSize(SignInButton.SIZE_STANDARD);
        // Restyles the first TextView inside the SDK button and adds the Google icon. It uses
        // mActivity for the icon's context, which onCreate has already set.
        setGooglePlusButtonText(getString(R.string.google));

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google route: with the checkbox ticked, signIn starts the sign-in activity. The
                // result comes back through onActivityResult, handleSignInResult and updateUI.
                if (checkBoxPrivacidad.isChecked()) {
                    signIn();
                } else {
                    mostrarAvisoCheck();
                }
            }
        });

        //-------------------------------------
        //           Facebook
        //-------------------------------------
        facebookButton = view.findViewById(R.id.login_button);
        // onSuccess reads the email field with getString, which throws when the field is absent,
        // and the catch there then only re-enables fbButton.
        facebookButton.setReadPermissions("email");
        // If you are using in a fragment, call loginButton.setFragment(this);
        facebookButton.setFragment(this);

        // fbButton is the styled button the user presses; facebookButton only supplies the SDK
        // login flow behind it.
        fbButton = view.findViewById(R.id.fb_button);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxPrivacidad.isChecked()) {
                    // Clicks are blocked until the Facebook callback's onCancel or onError, or a
                    // failed profile request, re-enables the button. On success the button stays
                    // disabled while the fragment is popped.
                    v.setClickable(false);
                    // Triggers the SDK login flow. Its outcome comes back through onActivityResult
                    // into mCallbackManager and then to the callback registered below.
                    facebookButton.performClick();
                } else {
                    mostrarAvisoCheck();
                }
            }
        });

        // Registers the Facebook callback on each view creation. mCallbackManager already exists
        // at this point because onCreate runs before onCreateView.
        registerCallbackFacebookButton();


        buttonReturn = view.findViewById(R.id.Return);
        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse of the email-form switch: the form and its submit button are hidden, and
                // the social options and the LogIn button return.
                layoutSignIn.setVisibility(View.GONE);
                buttonNext.setVisibility(View.GONE);
                layoutRegistrar.setVisibility(View.VISIBLE);
                layoutRegistrarAmb.setVisibility(View.VISIBLE);
                buttonRegister.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the
                // surrounding views do not shift when it toggles.
                buttonReturn.setVisibility(View.INVISIBLE);
            }
        });

        buttonRegister = view.findViewById(R.id.LogIn);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves registration by popping this fragment; nothing is sent or stored.
                getFragmentManager().popBackStack();
            }
        });

        Button botonTextosLegales = (Button) view.findViewById(R.id.botonTextosLegales);
        botonTextosLegales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the legal texts for the current profile language with an empty first
                // argument. setOnGetTextosLegalesListener opens the popup only when the result
                // code is 0, and other codes show nothing.
                new CnnGetTextosLegales(getActivity(), setOnGetTextosLegalesListener).getTextosLegales("", mAppAmersam.getPerfilIdioma());
            }
        });

        return view;
    }

    /**
     * Attaches the Facebook login callback. On success it asks the Graph API for the user's name
     * and email and registers with them. On cancel, on error, or when reading the profile fails,
     * it re-enables fbButton and so undoes the setClickable(false) in fbButton's handler.
     */
    private void registerCallbackFacebookButton() {
        facebookButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Kept in the static field so the Graph callback below can read the user id and
                // token when it runs later.
                mAccessToken = loginResult.getAccessToken();

                // newMeRequest queries the logged-in user with this token; onCompleted runs once
                // the request returns.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Logs the raw response under the LoginActivity tag before parsing
                                // it.
                                Log.v("LoginActivity", response.toString());

                                // If object is null or lacks the email or name field, the
                                // exception lands in the catch, which prints it and re-enables
                                // fbButton; no dialog is shown on that path.
                                try {
                                    String strEmail = object.getString("email");
                                    String strNombre = object.getString("name");
                                    // Stored for the welcome popup shown at the end of the chain.
                                    mstrNombre = strNombre;
                                    mstrEmail = strEmail;

                                    // Hide the Keyboard
                                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    // getCurrentFocus is null when no view has focus; there is
                                    // then no window token to close the keyboard with, so the call
                                    // is skipped.
                                    if (mActivity.getCurrentFocus() != null) {
                                        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
                                    }

                                    // Registers with an empty first argument, the Facebook name
                                    // and email, an empty plate and the localized R.string.miCoche
                                    // text. The call also passes two true flags, the language, the
                                    // warning minutes, and the Facebook user id and access token.
                                    // setOnRegisterFacebookListener receives the result.
                                    new CnnRegisterFacebook(mActivity, setOnRegisterFacebookListener).register("", strNombre, strEmail, "", getResources().getString(R.string.miCoche), true, true, mAppAmersam.getPerfilIdioma(), mAppAmersam.getMinutosAvisoZonaAzul(), mAccessToken.getUserId(), mAccessToken.getToken());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    fbButton.setClickable(true);
                                }
                            }
                        });
                // The fields parameter limits the response to id, name and email; onCompleted
                // reads only the name and the email.
                Bundle parameters = new Bundle();
                // Get the Name and the Email
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // Runs the request asynchronously, so onSuccess returns before onCompleted fires.
                request.executeAsync();
            }


            @Override
            public void onCancel() {
                // A cancelled login only makes fbButton clickable again; no message is shown.
                fbButton.setClickable(true);

            }

            @Override
            public void onError(FacebookException e) {
                // Login failure: prints the exception, hides any progress dialog, shows the
                // LoginGetPerfilUsuarioError text in a high-warning dialog and re-enables
                // fbButton.
                e.printStackTrace();
                mActivity.hideProgressDialog();

                // Same dialog recipe as everywhere in this class. FEATURE_NO_TITLE is requested
                // before the content is set, as window features must be, and the custom layout
                // supplies its own title view, OK button and close image.
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();
                dialog.setContentView(dialogLayout);
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Stretches the dialog to the full screen width, with its height wrapping the
                // content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);
                ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    // Both the OK button and the close image only dismiss; the user stays on this
                    // screen and can try again.
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Re-enables fbButton so the Facebook route can be tried again.
                fbButton.setClickable(true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the fields set here are ready when the view code and
        // setGooglePlusButtonText use them.
        super.onCreate(savedInstanceState);

        // getGoogleTokenId supplies the server client id passed to requestIdToken below.
        // Requesting the ID token there is what makes account.getIdToken() available in updateUI.
        mAppAmersam = (AppAmersam)getActivity().getApplicationContext();
        // Cast once here and reused by every listener and helper that needs the host.
        mActivity = (ActMainFrag) getActivity();
        mfragment = this; //<-- This is a fragment.

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(mAppAmersam.getGoogleTokenId())
                            .requestEmail()
                            .build();

        // Facebook
        mCallbackManager = CallbackManager.Factory.create();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check for existing Google Sign In account
        GoogleSignIn.getLastSignedInAccount(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google request code from AppAmersam selects the Google path. Every other request
        // code, including the one the Facebook SDK uses, is forwarded to mCallbackManager, which
        // dispatches to the callback from registerCallbackFacebookButton.
        if (requestCode == AppAmersam.RC_GOOGLE_SIGN_IN) {
            /*
             * The Task returned from this call is always completed, no need to attach
             * a listener.
             */
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // handleSignInResult turns the task into an account, or null on failure, and passes it
            // to updateUI.
            handleSignInResult(task);
        } else {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Warns that the privacy terms must be accepted. The warning layout's OK button and close
     * image both dismiss the dialog and then shake the checkbox through animateCheckbox.
     */
    private void mostrarAvisoCheck() {
        Dialog dialog = new Dialog(getActivity());
        // FEATURE_NO_TITLE has to be requested before the content view is set; the layout's
        // alert_title view carries the visible title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_warning, null, false);
        // Touches outside do not close it, so one of its two controls has to be used, and both of
        // them run animateCheckbox.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.aviso);
        dialog.show();
        dialog.setContentView(dialogLayout);
        // The transparent background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full screen width, with the height wrapped to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.error);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(R.string.acceptPrivacy);

        ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then shakes, so the animation plays on the checkbox once the
                // dialog is gone.
                dialog.dismiss();
                animateCheckbox();
            }
        });
        ((ImageView) dialog.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                animateCheckbox();
            }
        });
    }

    /**
     * getResult(ApiException.class) returns the account or rethrows the sign-in failure as
     * ApiException. Both outcomes go to updateUI, where a null account does nothing, so a
     * cancelled or failed Google sign-in leaves the screen unchanged and shows no message.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            updateUI(null);
        }
    }

    public void animateCheckbox() {
        // Loads the shake animation through the application context that FacebookSdk returns, then
        // plays it on the privacy checkbox.
        Animation shake = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.myanimation);
        checkBoxPrivacidad.startAnimation(shake);
    }

    /**
     * Continues the Google route after sign-in. With a non-null account it shows a progress
     * dialog, keeps the name and email for the welcome popup, hides the keyboard and calls
     * CnnRegisterGoogle with the Google id and ID token; a null account is ignored.
     */
    public void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            // Show Progress Dialog
            mActivity.showProgressDialog(getResources().getString(R.string.autenticando));

            // getEmail and getIdToken have values because the options built in onCreate requested
            // the email and an ID token.
            String strEmail = account.getEmail();
            String strNombre = account.getDisplayName();
            mstrNombre = strNombre;
            mstrEmail = strEmail;
            String strUserID = account.getId();
            account.getPhotoUrl();
            String strTokenId = account.getIdToken();

            // Hide the Keyboard
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Same focus check as in the Facebook path: without a focused view there is no window
            // token to pass.
            if (mActivity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
            }
            // Same argument order as the Facebook registration, with an empty plate and ending in
            // the Google account id and ID token; setOnRegisterGoogleListener receives the result.
            new CnnRegisterGoogle(mActivity, setOnRegisterGoogleListener).register("", strNombre, strEmail, "", getResources().getString(R.string.miCoche), true, true, mAppAmersam.getPerfilIdioma(), mAppAmersam.getMinutosAvisoZonaAzul(), strUserID, strTokenId);
        }
    }

    private void signIn() {
        // The result arrives in onActivityResult under AppAmersam.RC_GOOGLE_SIGN_IN, the code that
        // routes it to handleSignInResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, AppAmersam.RC_GOOGLE_SIGN_IN);
    }

    //----------------------------------------------------------------------------------------//
    //                               Custom Google Button                                     //
    //----------------------------------------------------------------------------------------//
    protected void setGooglePlusButtonText(String text) {
        // Walks the button's direct children and restyles only the first TextView, the SDK's
        // label, giving it new text, a transparent background and gray 20dp text. It then adds a
        // Google icon ImageView to the button. If no child is a TextView, nothing changes.
        for (int i = 0; i < googleButton.getChildCount(); i++) {
            View v = googleButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.getBackground();
                tv.setText(text);
                tv.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(getResources().getColor(R.color.gray));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                // The icon is created with the application context and uses the ic_google drawable
                // as its background. Its four paddings and its left margin all use the same value
                // derived from R.dimen.padding_mini.
                ImageView imageView = new ImageView(mActivity.getApplicationContext());
                imageView.setBackgroundResource(R.drawable.ic_google);
                imageView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()));
                // Layout params for the icon: wrapped size, vertical and parent centering rules,
                // and a left margin.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(R.dimen.padding_mini), getResources().getDisplayMetrics()), 0, 0, 0);
                imageView.setLayoutParams(layoutParams);
                // The icon is added directly to the SignInButton, next to its existing children.
                googleButton.addView(imageView);
                // Returning here means the icon is added once, even if the button held more than
                // one TextView.
                return;
            }
        }
    }


    /**
     * Runs the four field checks in a fixed order and returns the first non-OK code, or 0 when all
     * pass.
     */
    private int validarCampos(String nombre, String email, String matricula, String password) {
        int intResultado = 0;

        try {
            intResultado = validarNombre(nombre);
            // Each check runs only when the previous one returned OK, so the code returned is the
            // one from the first failing field.
            if (intResultado == ERROR_VALIDACION_OK) {
                intResultado = validarEmail(email);
                if (intResultado == ERROR_VALIDACION_OK) {
                    intResultado = validarMatricula(matricula);
                    if (intResultado == ERROR_VALIDACION_OK) {
                        intResultado = validarPassword(password);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached only if something outside the validators throws, since each validator
            // catches its own exceptions and returns 999 itself.
            intResultado = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {
            // Returning from finally makes this the single exit. A null name, for example, gives
            // 999 from validarNombre, and the other fields are not checked.
            return intResultado;
        }
    }

    /**
     * Shorter variant that checks only the name and then the plate, with the same first-failure
     * and exception rules.
     */
    private int validarCampos(String nombre, String matricula) {
        int intResultado = 0;

        try {
            intResultado = validarNombre(nombre);
            if (intResultado == ERROR_VALIDACION_OK) {
                intResultado = validarMatricula(matricula);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            intResultado = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {
            return intResultado;
        }
    }

    private int validarNombre(String nombre) {
        int intResultado = ERROR_VALIDACION_OK;

        try {
            // trim makes a whitespace-only name count as empty, so "   " gives 1. A null name
            // throws here, and the catch returns 999.
            if (nombre.trim().equals("")) {
                intResultado = ERROR_VALIDACION_NOMBRE_REQUERIDO;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            intResultado = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {
            return intResultado;
        }
    }

    private int validarMatricula(String matricula) {
        int intResultado = ERROR_VALIDACION_OK;

        try {
            // Same rule for the plate: empty or whitespace-only gives 7, and null gives 999.
            if (matricula.trim().equals("")) {
                intResultado = ERROR_VALIDACION_MATRICULA_REQUERIDA;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            intResultado = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {
            return intResultado;
        }
    }

    private int validarEmail(String email) {
        int intResultado = ERROR_VALIDACION_OK;

        try {
            // An empty or blank email gives 3; only a non-blank email reaches the pattern check.
            if (email.trim().equals("")) {
                intResultado = ERROR_VALIDACION_EMAIL_REQUERIDO;
            } else {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    intResultado = ERROR_VALIDACION_EMAIL_NO_VALIDO;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            intResultado = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {
            return intResultado;
        }
    }

    private int validarPassword(String password) {
        int intResultado = ERROR_VALIDACION_OK;

        try {
            // Only blank passwords are rejected, with 4. There is no length or strength rule, and
            // a non-blank password is sent exactly as typed, spaces included.
            if (password.trim().equals("")) {
                intResultado = ERROR_VALIDACION_PASSWORD_REQUERIDO;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            intResultado = ERROR_VALIDACION_OTROS_ERRORES;
        } finally {
            return intResultado;
        }
    }


    /**
     * Maps a validation code to a warning dialog with a field-specific message. Every case builds
     * its own Dialog with the same recipe, and touches outside do not close it.
     */
    private void mostrarAlerta(int errorValidacion) {
        switch (errorValidacion) {
            // OK shows nothing; the submit handler calls this method only in its non-zero branch.
            case ERROR_VALIDACION_OK:
                break;

            case ERROR_VALIDACION_NOMBRE_REQUERIDO:
                // Form problems use the custom_dialog_warning layout, while the server errors in
                // the listeners use custom_dialog_high_warning.
                Dialog dialogError0 = new Dialog(getActivity());
                dialogError0.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError0 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError0 = inflaterError0.inflate(R.layout.custom_dialog_warning, null, false);
                dialogError0.setCanceledOnTouchOutside(false);
                dialogError0.setTitle(R.string.error);
                dialogError0.show();
                dialogError0.setContentView(dialogLayoutError0);
                dialogError0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError0.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError0.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError0.findViewById(R.id.alert_text)).setText(R.string.elNombreEsObligatorio);

                ((Button) dialogError0.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
                ((ImageView) dialogError0.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
                break;

            case ERROR_VALIDACION_APELLIDO1_REQUERIDO:
                Dialog dialogError1 = new Dialog(getActivity());
                dialogError1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError1 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError1 = inflaterError1.inflate(R.layout.custom_dialog_warning, null, false);
                dialogError1.setCanceledOnTouchOutside(false);
                dialogError1.setTitle(R.string.error);
                dialogError1.show();
                dialogError1.setContentView(dialogLayoutError1);
                dialogError1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError1.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError1.findViewById(R.id.alert_text)).setText(R.string.elPrimerApellidoEsObligatorio);

                ((Button) dialogError1.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
                ((ImageView) dialogError1.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
                break;

            case ERROR_VALIDACION_EMAIL_REQUERIDO:
                Dialog dialogError2 = new Dialog(getActivity());
                dialogError2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError2 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError2 = inflaterError2.inflate(R.layout.custom_dialog_warning, null, false);
                dialogError2.setCanceledOnTouchOutside(false);
                dialogError2.setTitle(R.string.error);
                dialogError2.show();
                dialogError2.setContentView(dialogLayoutError2);
                dialogError2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError2.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError2.findViewById(R.id.alert_text)).setText(R.string.elEmailEsObligatorio);

                ((Button) dialogError2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
                ((ImageView) dialogError2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
                break;

            case ERROR_VALIDACION_PASSWORD_REQUERIDO:
                Dialog dialogError3 = new Dialog(getActivity());
                dialogError3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError3 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError3 = inflaterError3.inflate(R.layout.custom_dialog_warning, null, false);
                dialogError3.setCanceledOnTouchOutside(false);
                dialogError3.setTitle(R.string.error);
                dialogError3.show();
                dialogError3.setContentView(dialogLayoutError3);
                dialogError3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError3.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError3.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError3.findViewById(R.id.alert_text)).setText(R.string.elPasswordEsObligatorio);

                ((Button) dialogError3.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError3.dismiss();
                    }
                });
                ((ImageView) dialogError3.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError3.dismiss();
                    }
                });
                break;

            // Code 5 comes from validarEmail when a non-blank email fails the pattern; the blank
            // case is code 3 above.
            case ERROR_VALIDACION_EMAIL_NO_VALIDO:
                Dialog dialogError4 = new Dialog(getActivity());
                dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError4 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_warning, null, false);
                dialogError4.setCanceledOnTouchOutside(false);
                dialogError4.setTitle(R.string.error);
                dialogError4.show();
                dialogError4.setContentView(dialogLayoutError4);
                dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.elEmailNoEsValido);

                ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
                ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
                break;

            case ERROR_VALIDACION_PASSWORD_NO_COINCIDE:
                Dialog dialogError5 = new Dialog(getActivity());
                dialogError5.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError5 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError5 = inflaterError5.inflate(R.layout.custom_dialog_warning, null, false);
                dialogError5.setCanceledOnTouchOutside(false);
                dialogError5.setTitle(R.string.error);
                dialogError5.show();
                dialogError5.setContentView(dialogLayoutError5);
                dialogError5.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError5.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError5.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError5.findViewById(R.id.alert_text)).setText(R.string.elPasswordNoCoincide);

                ((Button) dialogError5.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError5.dismiss();
                    }
                });
                ((ImageView) dialogError5.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError5.dismiss();
                    }
                });
                break;

            // Code 7 comes from validarMatricula for an empty or blank plate.
            case ERROR_VALIDACION_MATRICULA_REQUERIDA:
                Dialog dialogError6 = new Dialog(getActivity());
                dialogError6.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError6 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError6 = inflaterError6.inflate(R.layout.custom_dialog_warning, null, false);
                dialogError6.setCanceledOnTouchOutside(false);
                dialogError6.setTitle(R.string.error);
                dialogError6.show();
                dialogError6.setContentView(dialogLayoutError6);
                dialogError6.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError6.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError6.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError6.findViewById(R.id.alert_text)).setText(R.string.laMatriculaEsObligatoria);

                ((Button) dialogError6.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError6.dismiss();
                    }
                });
                ((ImageView) dialogError6.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError6.dismiss();
                    }
                });
                break;

            // 999 from a throwing validator and any code without its own case end here; both the
            // title and the message use R.string.error.
            case ERROR_VALIDACION_OTROS_ERRORES:
            default:
                Dialog dialogErrorDef = new Dialog(getActivity());
                dialogErrorDef.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterErrorDef = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutErrorDef = inflaterErrorDef.inflate(R.layout.custom_dialog_warning, null, false);
                dialogErrorDef.setCanceledOnTouchOutside(false);
                dialogErrorDef.setTitle(R.string.error);
                dialogErrorDef.show();
                dialogErrorDef.setContentView(dialogLayoutErrorDef);
                dialogErrorDef.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogErrorDef.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogErrorDef.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogErrorDef.findViewById(R.id.alert_text)).setText(R.string.error);

                ((Button) dialogErrorDef.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogErrorDef.dismiss();
                    }
                });
                ((ImageView) dialogErrorDef.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogErrorDef.dismiss();
                    }
                });
                break;
        }
    }

    //-------------------------------------//
    //            Register                 //
    //-------------------------------------//
    CnnRegisterFacebook.OnRegisterFacebookListener setOnRegisterFacebookListener = new CnnRegisterFacebook.OnRegisterFacebookListener() {
        @Override
        public void OnRegisterFacebook(int intResult, String mstrIdPrimavera, String mstrMail, String mstrNombre, String mstrMatricula, boolean mblnTerminos, boolean mblnComunicaciones, String mstrIdioma, int mintMinutosAvisoZonaAzul, String mstrPlatformUserId, String mstrToken) {
            // hideProgressDialog is wrapped in try/catch so an exception there cannot stop the
            // result handling below.
            try {
                mActivity.hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 0 means the server created the account.
            if (intResult == 0) {
                // popBackStack only queues the transaction, so getActivity() and getResources() on
                // the following lines still see this fragment attached.
                getFragmentManager().popBackStack();

                // Show Progress Dialog
                ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.autenticando));

                // Logs in with the email, platform user id and token returned with the register
                // result, plus its first value mstrIdPrimavera; setOnLoginFacebookListener
                // continues the chain.
                new CnnLoginFacebook(mActivity, setOnLoginFacebookListener).login(mstrMail, mstrPlatformUserId, mstrToken, mstrIdPrimavera);
            } else {
                // Close face book session
                closeFacebookSession();

                // Codes map to messages: 1 errorCampoRequerido, 2 errorUsuarioNoValido, 3
                // errorEmailRepetido, 9 errorUsuarioBloqueado; any other code shows
                // errorCrearPerfil and is logged. The Facebook session was closed just above, so
                // another attempt starts a fresh Facebook login.
                if (intResult == 1) {
                    // Built with the same recipe as the form warnings, but with the high-warning
                    // layout.
                    Dialog dialogError1 = new Dialog(getActivity());
                    dialogError1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError1 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError1 = inflaterError1.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError1.setCanceledOnTouchOutside(false);
                    dialogError1.setTitle(R.string.error);
                    dialogError1.show();
                    dialogError1.setContentView(dialogLayoutError1);
                    dialogError1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogError1.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError1.findViewById(R.id.alert_text)).setText(R.string.errorCampoRequerido);

                    ((Button) dialogError1.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError1.dismiss();
                        }
                    });
                    ((ImageView) dialogError1.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError1.dismiss();
                        }
                    });
                } else if (intResult == 2) {
                    Dialog dialogError2 = new Dialog(getActivity());
                    dialogError2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError2 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError2 = inflaterError2.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError2.setCanceledOnTouchOutside(false);
                    dialogError2.setTitle(R.string.error);
                    dialogError2.show();
                    dialogError2.setContentView(dialogLayoutError2);
                    dialogError2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogError2.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError2.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);

                    ((Button) dialogError2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError2.dismiss();
                        }
                    });
                    ((ImageView) dialogError2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError2.dismiss();
                        }
                    });
                } else if (intResult == 3) {
                    Dialog dialogError3 = new Dialog(getActivity());
                    dialogError3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError3 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError3 = inflaterError3.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError3.setCanceledOnTouchOutside(false);
                    dialogError3.setTitle(R.string.error);
                    dialogError3.show();
                    dialogError3.setContentView(dialogLayoutError3);
                    dialogError3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError3.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogError3.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError3.findViewById(R.id.alert_text)).setText(R.string.errorEmailRepetido);

                    ((Button) dialogError3.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError3.dismiss();
                        }
                    });
                    ((ImageView) dialogError3.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError3.dismiss();
                        }
                    });
                } else if (intResult == 9) {
                    Dialog dialogError4 = new Dialog(getActivity());
                    dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError4 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError4.setCanceledOnTouchOutside(false);
                    dialogError4.setTitle(R.string.error);
                    dialogError4.show();
                    dialogError4.setContentView(dialogLayoutError4);
                    dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                    ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError4.dismiss();
                        }
                    });
                    ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError4.dismiss();
                        }
                    });
                } else {
                    // Fallback for every code other than 0, 1, 2, 3 and 9.
                    Dialog dialogGCM = new Dialog(getActivity());
                    dialogGCM.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterGCM = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutGCM = inflaterGCM.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogGCM.setCanceledOnTouchOutside(false);
                    dialogGCM.setTitle(R.string.error);
                    dialogGCM.show();
                    dialogGCM.setContentView(dialogLayoutGCM);
                    dialogGCM.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogGCM.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogGCM.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogGCM.findViewById(R.id.alert_text)).setText(R.string.errorCrearPerfil);

                    ((Button) dialogGCM.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogGCM.dismiss();
                        }
                    });
                    ((ImageView) dialogGCM.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogGCM.dismiss();
                        }
                    });

                    // Logs under the ERRORWS tag, only on this fallback branch.
                    Log.d("ERRORWS", "algo ha ido mal");
                }
            }
        }
    };

    /**
     * Google counterpart of setOnRegisterFacebookListener, with the same codes and dialogs. On
     * failure there is no session to close, and the login call below takes no server id.
     */
    CnnRegisterGoogle.OnRegisterGoogleListener setOnRegisterGoogleListener = new CnnRegisterGoogle.OnRegisterGoogleListener() {
        @Override
        public void OnRegisterGoogle(int intResult, String mstrIdPrimavera, String mstrMail, String mstrNombre, String mstrMatricula, boolean mblnTerminos, boolean mblnComunicaciones, String mstrIdioma, int mintMinutosAvisoZonaAzul, String mstrPlatformUserId, String mstrToken) {
            try {
                mActivity.hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (intResult == 0) {
                // As in the Facebook listener, the pop is queued, so the fragment is still
                // attached for the progress dialog call.
                getFragmentManager().popBackStack();

                // Show Progress Dialog
                ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.autenticando));

                // Logs in with the email, Google user id and ID token returned with the register
                // result; setOnLoginGoogleListener continues the chain.
                new CnnLoginGoogle(mActivity, setOnLoginGoogleListener).login(mstrMail, mstrPlatformUserId, mstrToken);
            } else {
                // Same code-to-message table as the Facebook registration, including the
                // errorCrearPerfil fallback and its ERRORWS log.
                if (intResult == 1) {
                    Dialog dialogError1 = new Dialog(getActivity());
                    dialogError1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError1 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError1 = inflaterError1.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError1.setCanceledOnTouchOutside(false);
                    dialogError1.setTitle(R.string.error);
                    dialogError1.show();
                    dialogError1.setContentView(dialogLayoutError1);
                    dialogError1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogError1.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError1.findViewById(R.id.alert_text)).setText(R.string.errorCampoRequerido);

                    ((Button) dialogError1.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError1.dismiss();
                        }
                    });
                    ((ImageView) dialogError1.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError1.dismiss();
                        }
                    });
                } else if (intResult == 2) {
                    Dialog dialogError2 = new Dialog(getActivity());
                    dialogError2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError2 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError2 = inflaterError2.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError2.setCanceledOnTouchOutside(false);
                    dialogError2.setTitle(R.string.error);
                    dialogError2.show();
                    dialogError2.setContentView(dialogLayoutError2);
                    dialogError2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogError2.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError2.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);

                    ((Button) dialogError2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError2.dismiss();
                        }
                    });
                    ((ImageView) dialogError2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError2.dismiss();
                        }
                    });
                } else if (intResult == 3) {
                    Dialog dialogError3 = new Dialog(getActivity());
                    dialogError3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError3 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError3 = inflaterError3.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError3.setCanceledOnTouchOutside(false);
                    dialogError3.setTitle(R.string.error);
                    dialogError3.show();
                    dialogError3.setContentView(dialogLayoutError3);
                    dialogError3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError3.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogError3.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError3.findViewById(R.id.alert_text)).setText(R.string.errorEmailRepetido);

                    ((Button) dialogError3.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError3.dismiss();
                        }
                    });
                    ((ImageView) dialogError3.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError3.dismiss();
                        }
                    });
                } else if (intResult == 9) {
                    Dialog dialogError4 = new Dialog(getActivity());
                    dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterError4 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogError4.setCanceledOnTouchOutside(false);
                    dialogError4.setTitle(R.string.error);
                    dialogError4.show();
                    dialogError4.setContentView(dialogLayoutError4);
                    dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                    ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError4.dismiss();
                        }
                    });
                    ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogError4.dismiss();
                        }
                    });
                } else {
                    Dialog dialogGCM = new Dialog(getActivity());
                    dialogGCM.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterGCM = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutGCM = inflaterGCM.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogGCM.setCanceledOnTouchOutside(false);
                    dialogGCM.setTitle(R.string.error);
                    dialogGCM.show();
                    dialogGCM.setContentView(dialogLayoutGCM);
                    dialogGCM.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogGCM.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) dialogGCM.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogGCM.findViewById(R.id.alert_text)).setText(R.string.errorCrearPerfil);

                    ((Button) dialogGCM.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogGCM.dismiss();
                        }
                    });
                    ((ImageView) dialogGCM.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogGCM.dismiss();
                        }
                    });

                    Log.d("ERRORWS", "algo ha ido mal");
                }
            }
        }
    };

    /**
     * Result of the email-form registration. On 0 it pops this fragment and logs in with the email
     * and password kept at submit time. Codes 1, 2, 3 and 9 and the fallback show the same
     * messages as the social registrations.
     */
    CnnSetPerfilUsuarioLogin.OnSetPerfilUsuarioLoginListener setOnSetPerfilUsuarioLoginListener = new CnnSetPerfilUsuarioLogin.OnSetPerfilUsuarioLoginListener() {
        @Override
        public void OnSetPerfilUsuarioLogin(int intResult, String strIdPrimavera, String strMail, String strNombre, String strMatricula, boolean blnTerminos, boolean blnComunicaciones, String strIdioma, int intMinutosAvisoZonaAzul, String strValor) {
            try {
                // Closes the progress dialog opened by the submit handler before the result is
                // handled.
                mActivity.hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (intResult == 0) {
                // Queued pop, so getActivity() on the next line still returns the host.
                getFragmentManager().popBackStack();

                // Show Progress Dialog
                ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.autenticando));

                // Reads mstrEmail and mstrPassword captured at submit time rather than the form
                // views; setOnLoginListener continues the chain.
                new CnnLogin(getActivity(), setOnLoginListener).login(mstrEmail, mstrPassword);
            } else if (intResult == 1) {
                Dialog dialogError1 = new Dialog(getActivity());
                dialogError1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError1 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError1 = inflaterError1.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError1.setCanceledOnTouchOutside(false);
                dialogError1.setTitle(R.string.error);
                dialogError1.show();
                dialogError1.setContentView(dialogLayoutError1);
                dialogError1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError1.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError1.findViewById(R.id.alert_text)).setText(R.string.errorCampoRequerido);

                ((Button) dialogError1.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
                ((ImageView) dialogError1.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
            } else if (intResult == 2) {
                Dialog dialogError2 = new Dialog(getActivity());
                dialogError2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError2 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError2 = inflaterError2.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError2.setCanceledOnTouchOutside(false);
                dialogError2.setTitle(R.string.error);
                dialogError2.show();
                dialogError2.setContentView(dialogLayoutError2);
                dialogError2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError2.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError2.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);

                ((Button) dialogError2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
                ((ImageView) dialogError2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
            } else if (intResult == 3) {
                Dialog dialogError3 = new Dialog(getActivity());
                dialogError3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError3 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError3 = inflaterError3.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError3.setCanceledOnTouchOutside(false);
                dialogError3.setTitle(R.string.error);
                dialogError3.show();
                dialogError3.setContentView(dialogLayoutError3);
                dialogError3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError3.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogError3.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError3.findViewById(R.id.alert_text)).setText(R.string.errorEmailRepetido);

                ((Button) dialogError3.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError3.dismiss();
                    }
                });
                ((ImageView) dialogError3.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError3.dismiss();
                    }
                });
            } else if (intResult == 9) {
                Dialog dialogError4 = new Dialog(getActivity());
                dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError4 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError4.setCanceledOnTouchOutside(false);
                dialogError4.setTitle(R.string.error);
                dialogError4.show();
                dialogError4.setContentView(dialogLayoutError4);
                dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
                ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
            } else {
                // Fallback for any other code, also logged under ERRORWS.
                Dialog dialogCrearPerfil = new Dialog(getActivity());
                dialogCrearPerfil.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterCrearPerfil = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutCrearPerfil = inflaterCrearPerfil.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogCrearPerfil.setCanceledOnTouchOutside(false);
                dialogCrearPerfil.setTitle(R.string.error);
                dialogCrearPerfil.show();
                dialogCrearPerfil.setContentView(dialogLayoutCrearPerfil);
                dialogCrearPerfil.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogCrearPerfil.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogCrearPerfil.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogCrearPerfil.findViewById(R.id.alert_text)).setText(R.string.errorCrearPerfil);

                ((Button) dialogCrearPerfil.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCrearPerfil.dismiss();
                    }
                });
                ((ImageView) dialogCrearPerfil.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCrearPerfil.dismiss();
                    }
                });

                Log.d("ERRORWS", "algo ha ido mal");
            }
        }
    };

    //-------------------------------------//
    //              Login                  //
    //-------------------------------------//
    CnnLoginFacebook.OnLoginFacebookListener setOnLoginFacebookListener = new CnnLoginFacebook.OnLoginFacebookListener() {
        // Facebook login result, and every branch closes the Facebook session. On 0 the server
        // token is kept and the sender-id step starts, leaving the progress dialog open. Errors
        // hide it and show loginError for 1, validateError for 2, errorUsuarioBloqueado for 9 and
        // errorLogin otherwise.
        @Override
        public void OnLogin(int intResult, String tokenUsuario) {
            if (intResult == 0) {
                // Close face book session
                closeFacebookSession();

                // From here on mstrTokenUsuario identifies the user in every remaining request.
                mstrTokenUsuario = tokenUsuario;

                // Set Sender Id
                new CnnSetSenderId(mActivity, setOnSetFirebaseSenderIdListener).setSenderId(mstrTokenUsuario, mAppAmersam.getDeviceToken(), mAppAmersam.getFirebaseSenderId());
            } else if (intResult == 1) {
                // Close face book session
                closeFacebookSession();
                // Error branches hide the progress dialog opened before the login; the success
                // branch leaves it open for the following steps.
                mActivity.hideProgressDialog();

                // Dialogs here are built on mActivity rather than getActivity(), because this
                // fragment was popped when the login started.
                Dialog dialogError0 = new Dialog(mActivity);
                dialogError0.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError0 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError0 = inflaterError0.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError0.setCanceledOnTouchOutside(false);
                dialogError0.setTitle(R.string.error);
                dialogError0.show();
                dialogError0.setContentView(dialogLayoutError0);
                dialogError0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError0.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError0.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError0.findViewById(R.id.alert_text)).setText(R.string.loginError);

                ((Button) dialogError0.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
                ((ImageView) dialogError0.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
            } else if (intResult == 2) {
                // Close face book session
                closeFacebookSession();
                mActivity.hideProgressDialog();

                Dialog dialogError1 = new Dialog(mActivity);
                dialogError1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError1 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError1 = inflaterError1.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError1.setCanceledOnTouchOutside(false);
                dialogError1.setTitle(R.string.error);
                dialogError1.show();
                dialogError1.setContentView(dialogLayoutError1);
                dialogError1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError1.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError1.findViewById(R.id.alert_text)).setText(R.string.validateError);

                ((Button) dialogError1.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
                ((ImageView) dialogError1.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
            } else if (intResult == 9) {
                // Close face book session
                closeFacebookSession();
                // Code 9 closes the session, hides the progress dialog and reports a blocked user.
                mActivity.hideProgressDialog();

                Dialog dialogError2 = new Dialog(mActivity);
                dialogError2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError2 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError2 = inflaterError2.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError2.setCanceledOnTouchOutside(false);
                dialogError2.setTitle(R.string.error);
                dialogError2.show();
                dialogError2.setContentView(dialogLayoutError2);
                dialogError2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError2.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError2.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
                ((ImageView) dialogError2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
            } else {
                // Close face book session
                closeFacebookSession();
                // Any other code ends with the generic errorLogin message.
                mActivity.hideProgressDialog();

                Dialog dialogError = new Dialog(mActivity);
                dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError = inflaterError.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError.setCanceledOnTouchOutside(false);
                dialogError.setTitle(R.string.error);
                dialogError.show();
                dialogError.setContentView(dialogLayoutError);
                dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.errorLogin);

                ((Button) dialogError.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError.dismiss();
                    }
                });
                ((ImageView) dialogError.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError.dismiss();
                    }
                });
            }
        }
    };
    CnnLoginGoogle.OnLoginGoogleListener setOnLoginGoogleListener = new CnnLoginGoogle.OnLoginGoogleListener() {
        // Google login result, with the same branches and messages as the Facebook login but no
        // session to close.
        @Override
        public void OnLogin(int intResult, String tokenUsuario) {
            if (intResult == 0) {
                // Keeps the server token for the rest of the chain.
                mstrTokenUsuario = tokenUsuario;

                // Set Sender Id
                new CnnSetSenderId(mActivity, setOnSetFirebaseSenderIdListener).setSenderId(mstrTokenUsuario, mAppAmersam.getDeviceToken(), mAppAmersam.getFirebaseSenderId());
            } else if (intResult == 1) {
                // Errors hide the progress dialog that the Google registration listener opened
                // before the login.
                mActivity.hideProgressDialog();

                Dialog dialogError0 = new Dialog(mActivity);
                dialogError0.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError0 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError0 = inflaterError0.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError0.setCanceledOnTouchOutside(false);
                dialogError0.setTitle(R.string.error);
                dialogError0.show();
                dialogError0.setContentView(dialogLayoutError0);
                dialogError0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError0.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError0.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError0.findViewById(R.id.alert_text)).setText(R.string.loginError);

                ((Button) dialogError0.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
                ((ImageView) dialogError0.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
            } else if (intResult == 2) {
                mActivity.hideProgressDialog();

                Dialog dialogError1 = new Dialog(mActivity);
                dialogError1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError1 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError1 = inflaterError1.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError1.setCanceledOnTouchOutside(false);
                dialogError1.setTitle(R.string.error);
                dialogError1.show();
                dialogError1.setContentView(dialogLayoutError1);
                dialogError1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError1.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError1.findViewById(R.id.alert_text)).setText(R.string.validateError);

                ((Button) dialogError1.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
                ((ImageView) dialogError1.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
            } else if (intResult == 9) {
                mActivity.hideProgressDialog();

                Dialog dialogError2 = new Dialog(mActivity);
                dialogError2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError2 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError2 = inflaterError2.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError2.setCanceledOnTouchOutside(false);
                dialogError2.setTitle(R.string.error);
                dialogError2.show();
                dialogError2.setContentView(dialogLayoutError2);
                dialogError2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError2.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError2.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
                ((ImageView) dialogError2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
            } else {
                mActivity.hideProgressDialog();

                Dialog dialogError = new Dialog(mActivity);
                dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError = inflaterError.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError.setCanceledOnTouchOutside(false);
                dialogError.setTitle(R.string.error);
                dialogError.show();
                dialogError.setContentView(dialogLayoutError);
                dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.errorLogin);

                ((Button) dialogError.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError.dismiss();
                    }
                });
                ((ImageView) dialogError.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError.dismiss();
                    }
                });
            }
        }
    };
    CnnLogin.OnLoginListener setOnLoginListener = new CnnLogin.OnLoginListener() {
        // Email login result, reached after a form registration; its branches match the other two
        // login listeners.
        @Override
        public void OnLogin(int intResult, String tokenUsuario) {
            if (intResult == 0) {
                mstrTokenUsuario = tokenUsuario;

                // Set Sender Id
                new CnnSetSenderId(mActivity, setOnSetFirebaseSenderIdListener).setSenderId(mstrTokenUsuario, mAppAmersam.getDeviceToken(), mAppAmersam.getFirebaseSenderId());
            } else if (intResult == 1) {
                // Hides the progress dialog opened by setOnSetPerfilUsuarioLoginListener before
                // showing loginError.
                mActivity.hideProgressDialog();

                Dialog dialogError0 = new Dialog(mActivity);
                dialogError0.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError0 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError0 = inflaterError0.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError0.setCanceledOnTouchOutside(false);
                dialogError0.setTitle(R.string.error);
                dialogError0.show();
                dialogError0.setContentView(dialogLayoutError0);
                dialogError0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError0.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError0.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError0.findViewById(R.id.alert_text)).setText(R.string.loginError);

                ((Button) dialogError0.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
                ((ImageView) dialogError0.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError0.dismiss();
                    }
                });
            } else if (intResult == 2) {
                mActivity.hideProgressDialog();

                Dialog dialogError1 = new Dialog(mActivity);
                dialogError1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError1 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError1 = inflaterError1.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError1.setCanceledOnTouchOutside(false);
                dialogError1.setTitle(R.string.error);
                dialogError1.show();
                dialogError1.setContentView(dialogLayoutError1);
                dialogError1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError1.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError1.findViewById(R.id.alert_text)).setText(R.string.validateError);

                ((Button) dialogError1.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
                ((ImageView) dialogError1.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError1.dismiss();
                    }
                });
            } else if (intResult == 9) {
                mActivity.hideProgressDialog();

                Dialog dialogError2 = new Dialog(mActivity);
                dialogError2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError2 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError2 = inflaterError2.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError2.setCanceledOnTouchOutside(false);
                dialogError2.setTitle(R.string.error);
                dialogError2.show();
                dialogError2.setContentView(dialogLayoutError2);
                dialogError2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError2.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError2.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
                ((ImageView) dialogError2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError2.dismiss();
                    }
                });
            } else {
                mActivity.hideProgressDialog();

                Dialog dialogError = new Dialog(mActivity);
                dialogError.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError = inflaterError.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError.setCanceledOnTouchOutside(false);
                dialogError.setTitle(R.string.error);
                dialogError.show();
                dialogError.setContentView(dialogLayoutError);
                dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError.findViewById(R.id.alert_text)).setText(R.string.errorLogin);

                ((Button) dialogError.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError.dismiss();
                    }
                });
                ((ImageView) dialogError.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError.dismiss();
                    }
                });
            }
        }
    };
    CnnSetSenderId.OnSetFirebaseSenderIdListener setOnSetFirebaseSenderIdListener = new CnnSetSenderId.OnSetFirebaseSenderIdListener() {
        // Sender-id step, shared by all three login routes. On 0 it opens a progress dialog with
        // the obteniendoDatos text and requests the user profile. Code 9 clears all preferences
        // and reports a blocked user; anything else clears them and shows GCMError.
        @Override
        public void OnSetFirebaseSenderId(int intError) {
            if (intError == 0) {
                // Show Dialog
                mActivity.showProgressDialog(mActivity.getResources().getString(R.string.obteniendoDatos));
                // The profile request sends the token stored by the login listener;
                // setOnLoginGetPerfilUsuarioListener handles the answer.
                new CnnGetPerfilUsuario(mActivity, setOnLoginGetPerfilUsuarioListener).getPerfilUsuario(mstrTokenUsuario);
            } else if (intError == 9) {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Preferences are cleared before the dialog appears, so a blocked user ends up
                // logged out.
                mActivity.hideProgressDialog();

                Dialog dialogError4 = new Dialog(mActivity);
                dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError4 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError4.setCanceledOnTouchOutside(false);
                dialogError4.setTitle(R.string.error);
                dialogError4.show();
                dialogError4.setContentView(dialogLayoutError4);
                dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
                ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
            } else {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Any other code also clears the preferences before showing the GCMError message.
                mActivity.hideProgressDialog();

                Dialog dialogGCM = new Dialog(mActivity);
                dialogGCM.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterGCM = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutGCM = inflaterGCM.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogGCM.setCanceledOnTouchOutside(false);
                dialogGCM.setTitle(R.string.error);
                dialogGCM.show();
                dialogGCM.setContentView(dialogLayoutGCM);
                dialogGCM.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogGCM.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((TextView) dialogGCM.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogGCM.findViewById(R.id.alert_text)).setText(R.string.GCMError);

                ((Button) dialogGCM.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGCM.dismiss();
                    }
                });
                ((ImageView) dialogGCM.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGCM.dismiss();
                    }
                });
            }
        }
    };
    //-------------------------------------//
    //             GetVehiculos            //
    //-------------------------------------//
    CnnGetVehiculos.OnGetVehiculosListener setOnGetVehiculosListener = new CnnGetVehiculos.OnGetVehiculosListener() {
        // Vehicle step, reached after the profile is stored. On 0 it logs each vehicle, replaces
        // the stored vehicles with the list and asks for the active zona azul parking. Code 9 and
        // other codes clear preferences and show errorUsuarioBloqueado or
        // LoginGetPerfilUsuarioError.
        @Override
        public void OnGetVehiculos(int intError, ArrayList<ItemVehiculo> arrayVehiculo) {
            if (intError == 0) {
                // Debug log of each vehicle's fields; an empty list logs nothing, and the steps
                // below still run.
                for (int i = 0; i < arrayVehiculo.size(); i++) {
                    Log.d("OnLoginGetVehiculos", "id: " + arrayVehiculo.get(i).getId());
                    Log.d("OnLoginGetVehiculos", "descripcion: " + arrayVehiculo.get(i).getDescripcion());
                    Log.d("OnLoginGetVehiculos", "matricula: " + arrayVehiculo.get(i).getMatricula());
                    Log.d("OnLoginGetVehiculos", "id pais: " + arrayVehiculo.get(i).getPais());
                    Log.d("OnLoginGetVehiculos", "defecto: " + arrayVehiculo.get(i).getDefecto());
                    Log.d("OnLoginGetVehiculos", "color: " + arrayVehiculo.get(i).getMstrColor());
                    Log.d("OnLoginGetVehiculos", "brand: " + arrayVehiculo.get(i).getMintBrand() + " - " + arrayVehiculo.get(i).getMstrBrand());
                    Log.d("OnLoginGetVehiculos", "model: " + arrayVehiculo.get(i).getMintModel() + " - " + arrayVehiculo.get(i).getMstrModel());
                    Log.d("OnLoginGetVehiculos", " - - - - - - - - - - - - - - - - - ");
                }

                // Cargar Vehiculo en DAO
                DAO objDAO = new DAO(mActivity);
                // The delete is called before the write, and both sit between openDB and closeDB
                // on the same DAO instance.
                objDAO.openDB();
                objDAO.Vehiculos().deleteVehiculos();
                objDAO.Vehiculos().setVehiculos(arrayVehiculo);
                // Right after the DAO is closed, the next step asks for the active zona azul
                // parking with the session token and the device token.
                objDAO.closeDB();

                // Get ZonaAzulEstacionamiento from WebService
                new CnnGetZonaAzulEstacionamiento(mActivity, setOnGetZonaAzulEstacionamientoListener).getZonaAzulEstacionamiento(mstrTokenUsuario, mAppAmersam.getDeviceToken());
            } else if (intError == 9) {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Same blocked-user handling as the other steps: preferences are cleared, then the
                // progress dialog is closed.
                mActivity.hideProgressDialog();

                Dialog dialogError4 = new Dialog(mActivity);
                dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError4 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError4.setCanceledOnTouchOutside(false);
                dialogError4.setTitle(R.string.error);
                dialogError4.show();
                dialogError4.setContentView(dialogLayoutError4);
                dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
                ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
            } else {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                mActivity.hideProgressDialog();

                Dialog dialogGetPerfilUsuario = new Dialog(mActivity);
                dialogGetPerfilUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterGetPerfilUsuario = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutGetPerfilUsuario = inflaterGetPerfilUsuario.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogGetPerfilUsuario.setCanceledOnTouchOutside(false);
                dialogGetPerfilUsuario.setTitle(R.string.error);
                dialogGetPerfilUsuario.show();
                dialogGetPerfilUsuario.setContentView(dialogLayoutGetPerfilUsuario);
                dialogGetPerfilUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogGetPerfilUsuario.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogGetPerfilUsuario.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogGetPerfilUsuario.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);

                ((Button) dialogGetPerfilUsuario.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGetPerfilUsuario.dismiss();
                    }
                });
                ((ImageView) dialogGetPerfilUsuario.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGetPerfilUsuario.dismiss();
                    }
                });
            }
        }
    };
    //-------------------------------------//
    //        GetZonaAzulEstacionamiento   //
    //-------------------------------------//
    CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener setOnGetZonaAzulEstacionamientoListener = new CnnGetZonaAzulEstacionamiento.OnGetZonaAzulEstacionamientoListener() {
        // Parking step. On 0 a non-null item is stored, the background service is started if it is
        // not already running and a notification is started for it. With or without an item, the
        // chain then requests the card state, while 9 and other codes clear preferences and show
        // errors.
        @Override
        public void OnGetZonaAzulEstacionamiento(int intError, ItemZonaAzulEstacionamiento itemZonaAzulEstacionamiento) {
            if (intError == 0) {
                // A null item skips storing, the service and the notification, but the card-state
                // request below is still sent.
                if (itemZonaAzulEstacionamiento != null) {
                    // Cargando Zona Azul Estacionamiento en DAO
                    DAO objDAO = new DAO(mActivity);
                    objDAO.openDB();
                    objDAO.ZonaAzulEstacionamiento().setEstacionamiento(itemZonaAzulEstacionamiento);
                    objDAO.closeDB();

                    // Start Service to get Estacionamiento Active
                    if (!estacionamientoServiceRunning()) {
                        // estacionamientoServiceRunning guards this branch, so startService is
                        // called only when no ServiceEstacionamientoActivo is listed as running.
                        Log.d("ActMainFrag", "Service get estacionamiento activo 1");
                        Intent myIntent = new Intent(mActivity, ServiceEstacionamientoActivo.class);
                        mActivity.startService(myIntent);
                        Log.d("ActMainFrag", "Start service");
                    } else {
                        Log.d("ActMainFrag", "Service estacionamiento Running 1");
                    }

                    // Starts the notification for this parking through the activity's notification
                    // helper, passing the base context, the application object, the item and the
                    // activity.
                    mActivity.getNotificacion().startNotification(mActivity.getBaseContext(), mAppAmersam, itemZonaAzulEstacionamiento, mActivity);

                }

                // Hecho get Zonas Azules
                // Get Tarjeta Estado from WebService
                new CnnGetTarjetaEstado(mActivity, setOnGetTarjetaActivaListener).getTarjetaEstado(mstrTokenUsuario);
            } else if (intError == 9) {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Code 9 clears the preferences and closes the progress dialog before reporting a
                // blocked user.
                mActivity.hideProgressDialog();

                Dialog dialogError4 = new Dialog(mActivity);
                dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError4 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError4.setCanceledOnTouchOutside(false);
                dialogError4.setTitle(R.string.error);
                dialogError4.show();
                dialogError4.setContentView(dialogLayoutError4);
                dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
                ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
            } else {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Any other code ends the chain with the LoginGetPerfilUsuarioError message after
                // clearing the preferences.
                mActivity.hideProgressDialog();

                Dialog dialogGetPerfilUsuario = new Dialog(mActivity);
                dialogGetPerfilUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterGetPerfilUsuario = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutGetPerfilUsuario = inflaterGetPerfilUsuario.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogGetPerfilUsuario.setCanceledOnTouchOutside(false);
                dialogGetPerfilUsuario.setTitle(R.string.error);
                dialogGetPerfilUsuario.show();
                dialogGetPerfilUsuario.setContentView(dialogLayoutGetPerfilUsuario);
                dialogGetPerfilUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogGetPerfilUsuario.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogGetPerfilUsuario.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogGetPerfilUsuario.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);

                ((Button) dialogGetPerfilUsuario.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGetPerfilUsuario.dismiss();
                    }
                });
                ((ImageView) dialogGetPerfilUsuario.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGetPerfilUsuario.dismiss();
                    }
                });
            }
        }
    };

    //-------------------------------------//
    //          GetTarjetaActiva           //
    //-------------------------------------//
    CnnGetTarjetaEstado.OnGetTarjetaEstadoListener setOnGetTarjetaActivaListener = new CnnGetTarjetaEstado.OnGetTarjetaEstadoListener() {
        @Override
        public void OnGetTarjetaEstado(int intError, int estado, String detalle, String idioma) {
            // estado 2 sets the card flag to true and any other value sets it to false.
            // setLoginTokenUsuario runs before setLoginPreferences and before the popup, whose
            // card button reads the token back with getLoginTokenUsuario.
            if (intError == 0) {
                // Obtenemos la tarjeta activa
                mAppAmersam.setEstadoTarjeta((estado == 2) ? true : false);

                // Hide Progress Dialog
                mActivity.hideProgressDialog();

                // Guardar TokenUsuario en Variable Global
                mAppAmersam.setLoginTokenUsuario(mstrTokenUsuario);

                // Guardar preferencias de login
                mAppAmersam.setLoginPreferences();

                // Cargando Nombre Usuario en el Navigation Drawer
                mActivity.setNombreUsuarioNavigationDrawer();

                // Load Frag Inicio
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);

                // Mostramos popup
                showPopup(mActivity.getActiveView());
                return;
            } else {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Hide Progress Dialog
                mActivity.hideProgressDialog();

                // On failure the preferences are cleared and the progress dialog is closed first.
                // Code 2 then shows errorUsuarioNoValido, 9 shows errorUsuarioBloqueado, and any
                // other code shows errorGetTarjetaEstado.
                if (intError == 2) {
                    Dialog dialogLoginUsuario = new Dialog(mActivity);
                    dialogLoginUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterUsuario = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutLoginUsuario = inflaterUsuario.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogLoginUsuario.setCanceledOnTouchOutside(false);
                    dialogLoginUsuario.setTitle(R.string.error);
                    dialogLoginUsuario.show();
                    dialogLoginUsuario.setContentView(dialogLayoutLoginUsuario);
                    dialogLoginUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogLoginUsuario.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    ((TextView) dialogLoginUsuario.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogLoginUsuario.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioNoValido);

                    ((Button) dialogLoginUsuario.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLoginUsuario.dismiss();
                        }
                    });
                    ((ImageView) dialogLoginUsuario.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLoginUsuario.dismiss();
                        }
                    });
                } else if (intError == 9) {
                    Dialog dialogLoginUsuarioBloqueado = new Dialog(mActivity);
                    dialogLoginUsuarioBloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterUsuarioBloqueado = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutLoginUsuarioBloqueado = inflaterUsuarioBloqueado.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogLoginUsuarioBloqueado.setCanceledOnTouchOutside(false);
                    dialogLoginUsuarioBloqueado.setTitle(R.string.error);
                    dialogLoginUsuarioBloqueado.show();
                    dialogLoginUsuarioBloqueado.setContentView(dialogLayoutLoginUsuarioBloqueado);
                    dialogLoginUsuarioBloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogLoginUsuarioBloqueado.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    ((TextView) dialogLoginUsuarioBloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogLoginUsuarioBloqueado.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                    ((Button) dialogLoginUsuarioBloqueado.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLoginUsuarioBloqueado.dismiss();
                        }
                    });
                    ((ImageView) dialogLoginUsuarioBloqueado.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLoginUsuarioBloqueado.dismiss();
                        }
                    });
                } else {
                    // Every code other than 0, 2 and 9 ends here.
                    Dialog dialogLoginUsuarioBloqueado = new Dialog(mActivity);
                    dialogLoginUsuarioBloqueado.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterUsuarioBloqueado = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialogLayoutLoginUsuarioBloqueado = inflaterUsuarioBloqueado.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogLoginUsuarioBloqueado.setCanceledOnTouchOutside(false);
                    dialogLoginUsuarioBloqueado.setTitle(R.string.error);
                    dialogLoginUsuarioBloqueado.show();
                    dialogLoginUsuarioBloqueado.setContentView(dialogLayoutLoginUsuarioBloqueado);
                    dialogLoginUsuarioBloqueado.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogLoginUsuarioBloqueado.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    ((TextView) dialogLoginUsuarioBloqueado.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView) dialogLoginUsuarioBloqueado.findViewById(R.id.alert_text)).setText(R.string.errorGetTarjetaEstado);

                    ((Button) dialogLoginUsuarioBloqueado.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLoginUsuarioBloqueado.dismiss();
                        }
                    });
                    ((ImageView) dialogLoginUsuarioBloqueado.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogLoginUsuarioBloqueado.dismiss();
                        }
                    });
                }
            }
        }
    };


    //-------------------------------------//
    //         GetPerfilUsuario            //
    //-------------------------------------//
    CnnGetPerfilUsuario.OnGetPerfilUsuarioListener setOnLoginGetPerfilUsuarioListener = new CnnGetPerfilUsuario.OnGetPerfilUsuarioListener() {
        @Override
        public void OnGetPerfilUsuario(int intError, ItemPerfilUsuario itemPerfilUsuario) {
            // On 0 the profile is saved to shared preferences and the language is read back with
            // getPerfilIdioma and applied. The navigation drawer is then rebuilt and the vehicles
            // are requested. Saving comes first, because the following calls read the stored
            // profile.
            if (intError == 0) {
                // Guardar Perfil Usuario en el shared Preferences
                PerfilUsuario.guardarPerfilUsuario(mAppAmersam, itemPerfilUsuario);

                // Language
                mAppAmersam.setLanguage(mActivity, mAppAmersam.getPerfilIdioma());

                // Inicializar Navigation Drawer
                mActivity.inicializarNavigationDrawer();

                // Get Vehiculos
                new CnnGetVehiculos(mActivity, setOnGetVehiculosListener).getVehiculos(mstrTokenUsuario);
            } else if (intError == 9) {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Blocked user: the preferences are cleared and the progress dialog closed before
                // the dialog is shown.
                mActivity.hideProgressDialog();

                Dialog dialogError4 = new Dialog(mActivity);
                dialogError4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterError4 = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutError4 = inflaterError4.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogError4.setCanceledOnTouchOutside(false);
                dialogError4.setTitle(R.string.error);
                dialogError4.show();
                dialogError4.setContentView(dialogLayoutError4);
                dialogError4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogError4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogError4.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogError4.findViewById(R.id.alert_text)).setText(R.string.errorUsuarioBloqueado);

                ((Button) dialogError4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
                ((ImageView) dialogError4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogError4.dismiss();
                    }
                });
            } else {
                // Se borran las preferencias
                mAppAmersam.clearAllPreferences();

                // Any other code gets the same clearing, followed by the
                // LoginGetPerfilUsuarioError message.
                mActivity.hideProgressDialog();

                Dialog dialogGetPerfilUsuario = new Dialog(mActivity);
                dialogGetPerfilUsuario.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterGetPerfilUsuario = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View dialogLayoutGetPerfilUsuario = inflaterGetPerfilUsuario.inflate(R.layout.custom_dialog_high_warning, null, false);
                dialogGetPerfilUsuario.setCanceledOnTouchOutside(false);
                dialogGetPerfilUsuario.setTitle(R.string.error);
                dialogGetPerfilUsuario.show();
                dialogGetPerfilUsuario.setContentView(dialogLayoutGetPerfilUsuario);
                dialogGetPerfilUsuario.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogGetPerfilUsuario.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ((TextView) dialogGetPerfilUsuario.findViewById(R.id.alert_title)).setText(R.string.error);
                ((TextView) dialogGetPerfilUsuario.findViewById(R.id.alert_text)).setText(R.string.LoginGetPerfilUsuarioError);

                ((Button) dialogGetPerfilUsuario.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGetPerfilUsuario.dismiss();
                    }
                });
                ((ImageView) dialogGetPerfilUsuario.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogGetPerfilUsuario.dismiss();
                    }
                });
            }
        }
    };

    // Service to get Estacionamiento Active
    private boolean estacionamientoServiceRunning() {
        // Scans the running services for ServiceEstacionamientoActivo by class name, with
        // Integer.MAX_VALUE removing the limit on how many are returned. On recent Android
        // versions this call lists only the calling app's own services, which is enough for this
        // check.
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceEstacionamientoActivo.class.getName().equals(service.service.getClassName())) {
                // Returns on the first match; an empty list gives false.
                return true;
            }
        }
        return false;
    }

    // Close Facebook Session
    private void closeFacebookSession() {
        // Logs out of the Facebook SDK and clears its current access token. It is called on every
        // outcome of the Facebook login and on a failed Facebook registration.
        LoginManager.getInstance().logOut();
    }

    //----------------------------------------------------------------------------------------//
    //                                        PopUp                                           //
    //----------------------------------------------------------------------------------------//
    private void showPopup(View anchorView) {
        // Shows the full-screen welcome popup after a completed sign-up. The layout's three texts
        // contain placeholders that are replaced with HTML and rendered with Html.fromHtml. The
        // add-card button requests pasarela data and closes the popup, and any exception is
        // printed, in which case the popup is not shown.
        try {
            View popupView = LayoutInflater.from(mActivity).inflate(R.layout.custom_dialog_registered, null);
            // MATCH_PARENT in both directions makes the popup cover the whole window.
            PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            //Textos
            //----- Nombre -----//
            TextView registroBienvenido = (TextView) popupView.findViewById(R.id.registroBienvenido);
            String str = String.valueOf(registroBienvenido.getText());
            // Replaces the [nombre] placeholder with the name wrapped in bold font markup. A
            // template "Hola [nombre]" with the name Ana becomes "Hola <b><font
            // color='#000000'>Ana</font></b>" before fromHtml renders it.
            str = str.replace("[nombre]", "<b><font color='#000000'>" + mstrNombre + "</font></b>");
            registroBienvenido.setText(Html.fromHtml(str));

            //----- E-mail -----//
            TextView registroTexto1 = (TextView) popupView.findViewById(R.id.registroTexto1);
            String strEmail = String.valueOf(registroTexto1.getText());
            // [email] becomes the email inside a colored font tag, rendered the same way.
            strEmail = strEmail.replace("[email]", "<font color='#66CCFF'>" + mstrEmail + "</font>");
            registroTexto1.setText(Html.fromHtml(strEmail));

            //----- Dias -----//
            TextView registroTexto2 = (TextView) popupView.findViewById(R.id.registroTexto2);
            String strDias = String.valueOf(registroTexto2.getText());
            // Number of days from the confirmation-email parameter. With 7, the [dias] placeholder
            // becomes <b><font color='#000000'>7</font></b>.
            int intDias = mAppAmersam.getParametroConfirmacionEmailDias();
            strDias = strDias.replace("[dias]", "<b><font color='#000000'>" + intDias + "</font></b>");
            registroTexto2.setText(Html.fromHtml(strDias));

            //----------------------------------------------------------------------------------------//
            //                                      Imágenes                                          //
            //----------------------------------------------------------------------------------------//

            //-------- Close --------//
            ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
            // The close image only dismisses the popup; nothing else changes.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            //----------------------------------------------------------------------------------------//
            //                                      Botones                                           //
            //----------------------------------------------------------------------------------------//
            Button button1 = (Button) popupView.findViewById(R.id.buttonAnadirTarjeta);
            // Requests pasarela data through CnnEncryptData with the token saved by the card-state
            // listener, then dismisses the popup at once. setOnGetPasarelaListener opens the
            // add-card screen when the data arrives.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtener la pasarela para añadir una tarjeta
                    new CnnEncryptData(mActivity, setOnGetPasarelaListener).getPasarela(mAppAmersam.getLoginTokenUsuario());

                    popupWindow.dismiss();
                }
            });

            //----------------------------------------------------------------------------------------//
            //                                   Configuracion Popup                                  //
            //----------------------------------------------------------------------------------------//
            popupWindow.setOutsideTouchable(true);
            // Focusable together with outside-touchable lets the popup take key events, including
            // back, and close on touches outside it.
            popupWindow.setFocusable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);

            // On older Android versions a PopupWindow closes on outside touches and back presses
            // only when it has a background drawable; an empty ColorDrawable is transparent.
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            // NO_GRAVITY at 0,0 places the full-screen popup at the top left; the anchor view only
            // supplies the window token.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception ex) {
            // Failures while building or showing the popup are printed and the popup is skipped;
            // the sign-up itself is already complete at this point.
            ex.printStackTrace();
        }
    }

    //-------------------------------------//
    //            GetTextosLegales         //
    //-------------------------------------//
    CnnGetTextosLegales.OnGetTextosLegalesListener setOnGetTextosLegalesListener = new CnnGetTextosLegales.OnGetTextosLegalesListener() {
        // Opens the legal-text popup only for code 0; other codes do nothing and show no message.
        @Override
        public void OnGetTextosLegales(int intError, ItemTextoLegal itemTextoLegal) {
            if (intError == 0) {
                // Anchors the popup on the view the activity currently reports as active.
                showTextosLegales(mActivity.getActiveView(), itemTextoLegal);
            }
        }
    };

    //-------------------------------------//
    //              GetPasarela            //
    //-------------------------------------//
    CnnEncryptData.OnGetPasarelaListener setOnGetPasarelaListener = new CnnEncryptData.OnGetPasarelaListener() {
        @Override
        public void OnGetPasarela(int intError, ItemPasarela itemPasarela) {
            if (intError == 0) {
                // Load Fragment Anadir Tarjeta
                mActivity.showNormalReplaceFragment(FragAddCreditCard.newInstance(itemPasarela), null);
            }
            mActivity.hideProgressDialog();
        }
    };

    //----------------------------------------------------------------------------------------//
    //                                    Textos legales                                      //
    //----------------------------------------------------------------------------------------//
    private void showTextosLegales(View anchorView, ItemTextoLegal itemTextoLegal) {
        // Shows a full-screen popup with the privacy policy and the terms of use from the received
        // item, each rendered from HTML with clickable links, plus a close image.
        try {
            View popupView = LayoutInflater.from(mActivity).inflate(R.layout.frag_popup_textos_legales, null);
            PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            //----- Textos Legales -----//
            TextView textosLegales1 = (TextView) popupView.findViewById(R.id.textosLegales1);
            // API 24 and later use the fromHtml overload with FROM_HTML_MODE_COMPACT; older
            // versions have only the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textosLegales1.setText(Html.fromHtml(itemTextoLegal.getPoliticaPrivacidad(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                textosLegales1.setText(Html.fromHtml(itemTextoLegal.getPoliticaPrivacidad()));
            }
            // LinkMovementMethod makes the links in the rendered HTML clickable.
            textosLegales1.setMovementMethod(LinkMovementMethod.getInstance());

            TextView textosLegales2 = (TextView) popupView.findViewById(R.id.textosLegales2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textosLegales2.setText(Html.fromHtml(itemTextoLegal.getCondicionesUso(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                textosLegales2.setText(Html.fromHtml(itemTextoLegal.getCondicionesUso()));
            }
            textosLegales2.setMovementMethod(LinkMovementMethod.getInstance());

            //-------- Close --------//
            ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            //----------------------------------------------------------------------------------------//
            //                                   Configuracion Popup                                  //
            //----------------------------------------------------------------------------------------//
            popupWindow.setOutsideTouchable(true);
            // Same focus setup as the welcome popup, so back presses and outside touches close it.
            popupWindow.setFocusable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);

            // Empty transparent background, which older Android versions need for outside-touch
            // and back dismissal, as in showPopup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception ex) {
            // Any failure while building or showing the popup is printed, and no popup appears.
            ex.printStackTrace();
        }
    }
}
