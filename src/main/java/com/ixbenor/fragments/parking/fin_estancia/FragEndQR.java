/*
 * Shows an exit QR code with the elapsed stay time on a red background, and sends a QR validation
 * request after the tenth tap on the code. The constructor stores the QR text and time both in
 * fields and in the arguments bundle; onCreateView reads them back from the arguments, so a copy
 * rebuilt with the no-argument constructor still shows them. The view setup binds the activity and
 * application objects, encodes the QR into the image and counts taps. The background task posts
 * the user token, the QR text and a fixed parking id to the server's validar_qr path.
 */
package com.ixbenor.fragments.parking.fin_estancia;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.HttpPostAux;
import com.ixbenor.libs.qrencoder.QRCodeEncoder;
import com.ixbenor.main.ActMainFrag;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragEndQR extends Fragment {

    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;

    /**
     * Empty until onCreateView copies them from the arguments; they stay empty only if the
     * fragment has no arguments at all.
     */
    String mstrQR = "";
    String mstrTiempoTrascurrido = "";
    /**
     * Counts taps on the QR image for the life of this instance; it is never reset, so it survives
     * a rebuilt view but restarts at zero in a new instance.
     */
    int mintPulsaciones = 0;



    public FragEndQR() {
        // Used by the framework when it recreates the fragment; the QR and time come back from the
        // arguments.
    }

    public FragEndQR(String strQR, String strTiempoTranscurrido ) {
        Log.d("FragEndQR", "QR:"+strQR);
        this.mstrQR = strQR;
        this.mstrTiempoTrascurrido = strTiempoTranscurrido;
        Bundle args = new Bundle();
        args.putString("mstrQR", strQR);
        args.putString("mstrTiempoTrascurrido", strTiempoTranscurrido);
        setArguments(args);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Set layout
        View view = inflater.inflate(R.layout.frag_qr, container, false);
        // Arguments override the constructor fields, so the values shown come from the bundle the
        // framework keeps across recreation.
        if (getArguments() != null) {
            mstrQR = getArguments().getString("mstrQR");
            mstrTiempoTrascurrido = getArguments().getString("mstrTiempoTrascurrido");
        }
        // Set screen parameters
        mActivity = ( (ActMainFrag) getActivity() );
        // The application object is cached here, before any tap can start the background task that
        // uses it.
        mAppAmersam = (AppAmersam) mActivity.getApplicationContext();
        mActivity.setActiveView( view );
        mActivity.lockUnlockNavigationDrawer( view );
        mActivity.hideShowNotificacionEstanciaIcon( view );
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon( view );
        mActivity.hideSoftKeyboardOnTouch( view );
        mAppAmersam.applyFont( getActivity(), view, mAppAmersam.getFontFile() );

        //Set onClick actions
        // Back button
        ((ImageView)view.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous screen on the back stack.
                FragEndQR.this.getFragmentManager().popBackStack();

            }
        });


        ((LinearLayout)view.findViewById(R.id.QrLayout)).setBackgroundColor(0xffED5152);

        ImageView myImage = (ImageView) view.findViewById(R.id.qrCode);
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mstrQR, null, "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), 500);
        // If encoding fails the stack trace is only printed and the image stays empty; the tap
        // counter still works.
        try {Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            myImage.setImageBitmap(bitmap);} catch (WriterException e) {e.printStackTrace();}

        ((TextView)view.findViewById(R.id.txtTiempoTranscurrido)).setText(this.mstrTiempoTrascurrido);


        // Tenth tap on the QR code sends the validation request
        ((ImageView)view.findViewById(R.id.qrCode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mintPulsaciones += 1;
                Log.d("onclick", ""+mintPulsaciones);

                // Equality, not >=, so the request is sent once: tap ten fires it, taps eleven
                // onward do nothing.
                if (mintPulsaciones == 10){
                    Log.d("onclick", "enviar peticion WS");
                    // AsyncTask runs doInBackground off the UI thread, keeping the network call
                    // away from the main thread.
                    new enviarPeticionWS().execute();
                }

            }
        });






        return view;
    }


    /**
     * Sends the request and returns null; there is no onPostExecute, so nothing about the reply
     * reaches the screen.
     */
    private class enviarPeticionWS extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {

            String mstrIPServer = "";
            HttpPostAux post = new HttpPostAux();
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<>(2);

            Log.d("validarQr", mstrQR);

            nameValuePairs.add(new BasicNameValuePair("api_token", mAppAmersam.getLoginTokenUsuario() ));
            nameValuePairs.add(new BasicNameValuePair("qr", mstrQR ));
            // The parking id is the constant 5 here, while the entry screen sends 101.
            nameValuePairs.add(new BasicNameValuePair("parking_id", "5" ));
            // URL is server address, "/", the folder_ws string resource, then "/validar_qr".
            mstrIPServer = mAppAmersam.getServerIp() + "/"+ mAppAmersam.getResources().getString(R.string.folder_ws)+"/validar_qr";
            post.getServerData(nameValuePairs, mstrIPServer, getActivity() );

            return null;
        }
    }



}
