/*
 * Shows the entry QR code and sends a validar_qr request after the tenth tap on it. The QR text is
 * stored in a field and in the arguments; onCreate restores it from the arguments and caches the
 * application object, then onCreateView sets up the shared screen behaviour, encodes the QR and
 * wires the back button and tap counter. Unlike the exit screen it shows no elapsed time, leaves
 * the layout colour unchanged and sends a different parking id.
 */
package com.ixbenor.fragments.parking.inicio_estancia;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class FragIniQR extends Fragment {

    /**
     * Null until the constructor or onCreate sets it, and onCreateView needs it already set to
     * encode the image.
     */
    private String mstrQR;
    private AppAmersam mAppAmersam;
    private int mintPulsaciones = 0;

    /**
     * Used by the framework on recreation; the QR text then comes only from the arguments it kept.
     */
    public FragIniQR() {
    }

    public FragIniQR(String strQR) {
        Log.d("FragIniQR", "QR:"+strQR);
        this.mstrQR = strQR;
        // Kept in the arguments too, so the QR comes back when the framework recreates the screen.
        Bundle args = new Bundle();
        args.putString("mstrQR", strQR);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reading in onCreate, which runs before onCreateView, means the encoder below sees the
        // restored text.
        if (getArguments() != null) {
            mstrQR = getArguments().getString("mstrQR");
        }

        // Cached for the background task, which builds the request URL from it.
        mAppAmersam = (AppAmersam)getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Set layout
        View view = inflater.inflate(R.layout.frag_qr, container, false);
        // Set screen parameters
        ( (ActMainFrag) getActivity() ).setActiveView(view);
        ( (ActMainFrag) getActivity() ).lockUnlockNavigationDrawer( view );
        ( (ActMainFrag) getActivity() ).hideShowNotificacionEstanciaIcon( view );
        ( (ActMainFrag) getActivity() ).hideShowNotificacionMatriculaEstacionamientoIcon( view );
        ( (ActMainFrag) getActivity() ).hideSoftKeyboardOnTouch( view );

        ((AppAmersam)getActivity().getApplication()).applyFont( getActivity(), view, ((AppAmersam)getActivity().getApplication()).getFontFile() );
        // Back button
        ((ImageView)view.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous screen on the back stack.
                FragIniQR.this.getFragmentManager().popBackStack();
            }
        });

        ImageView myImage = (ImageView) view.findViewById(R.id.qrCode);
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mstrQR, null, "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), 500);
        // A failed encoding only prints the stack trace and leaves the image empty.
        try {Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            myImage.setImageBitmap(bitmap);} catch (WriterException e) {e.printStackTrace();}


        // Tenth tap on the QR code sends the validation request
        ((ImageView)view.findViewById(R.id.qrCode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mintPulsaciones += 1;
                Log.d("onclick", ""+mintPulsaciones);

                // Equality, so only the tenth tap sends the request; later taps do nothing because
                // the counter is never reset.
                if (mintPulsaciones == 10){
                    Log.d("onclick", "enviar peticion WS");
                    new enviarPeticionWS().execute();
                }

            }
        });

        return view;
    }


    /**
     * Posts the form pairs and returns null; with no onPostExecute the reply is not shown.
     */
    private class enviarPeticionWS extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {

            String mstrIPServer = "";
            HttpPostAux post = new HttpPostAux();
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<>(2);


            // The token is read through the activity's application context, the same application
            // object that mAppAmersam holds.
            nameValuePairs.add(new BasicNameValuePair("api_token", ((AppAmersam)getActivity().getApplicationContext()).getLoginTokenUsuario() ));
            nameValuePairs.add(new BasicNameValuePair("qr", mstrQR ));
            // The parking id is the constant 101 here, while the exit screen sends 5.
            nameValuePairs.add(new BasicNameValuePair("parking_id", "101" ));
            // URL is server address, "/", the folder_ws string resource, then "/validar_qr".
            mstrIPServer = mAppAmersam.getServerIp() + "/"+ mAppAmersam.getResources().getString(R.string.folder_ws)+"/validar_qr";
            post.getServerData(nameValuePairs, mstrIPServer, getActivity() );



            return null;
        }
    }






}
