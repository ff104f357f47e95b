/*
 * Shows the end-of-stay ticket: parking description, entry and exit date and time, elapsed time
 * and total price, all given to the constructor and held in fields. onCreate caches the
 * application object and the hosting activity. onCreateView inflates the layout, lets the activity
 * set up the shared screen behaviour and font, then fills each ticket text view from those fields.
 * The back button loads a new start fragment through the activity instead of popping the back
 * stack.
 */
package com.ixbenor.fragments.parking.fin_estancia;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.fragments.inicio.FragInicio;
import com.ixbenor.main.ActMainFrag;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public class FragEnd extends Fragment {

    private AppAmersam mAppAmersam;
    private ActMainFrag mActivity;

    private String mstrParking;
    private Date mdatEntrada;
    private Date mdatSalida;
    private BigDecimal mdecPrecio;

    public FragEnd() {
        // Used by the framework when it recreates the fragment; the ticket is then empty.
        this("", null, null, BigDecimal.ZERO);
    }

    /**
     * Values are stored only in fields, not in the arguments bundle as the QR screens do, so they
     * exist only in the instance built here.
     */
    public FragEnd(String strParking, Date datEntrada, Date datSalida, BigDecimal decPrecio ) {
        this.mstrParking = strParking;
        this.mdatEntrada = datEntrada;
        this.mdatSalida = datSalida;
        this.mdecPrecio = decPrecio;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both casts require the application to be AppAmersam and the host to be ActMainFrag, or
        // they throw ClassCastException; onCreate runs before onCreateView, so the font and date
        // helpers below can rely on mAppAmersam.
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // Set layout
        View view = inflater.inflate(R.layout.frag_end, container, false);
        // Set screen parameters
        ( (ActMainFrag) getActivity() ).setActiveView(view);
        ( (ActMainFrag) getActivity() ).lockUnlockNavigationDrawer( view );
        ( (ActMainFrag) getActivity() ).hideShowNotificacionEstanciaIcon( view );
        ( (ActMainFrag) getActivity() ).hideShowNotificacionMatriculaEstacionamientoIcon( view );
        ( (ActMainFrag) getActivity() ).hideSoftKeyboardOnTouch( view );
        mAppAmersam.applyFont( getActivity(), view, mAppAmersam.getFontFile() );

        //Set onClick actions
        // Back button
        ((ImageView)view.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the start screen on its start layout rather than returning to whatever
                // screen came before.
                mActivity.loadFragment( new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true );
            }
        });

        ((TextView)view.findViewById(R.id.TiquetParkingDescripcion)).setText( this.mstrParking);
        ((TextView)view.findViewById(R.id.TiquetEntradaFecha)).setText( mAppAmersam.dateToString(this.mdatEntrada , "dd/MM/yy") );
        ((TextView)view.findViewById(R.id.TiquetEntradaHora )).setText( mAppAmersam.dateToString(this.mdatEntrada , "HH:mm" ) + "h");
        ((TextView)view.findViewById(R.id.TiquetSalidaFecha )).setText( mAppAmersam.dateToString(this.mdatSalida  , "dd/MM/yy" ) );
        ((TextView)view.findViewById(R.id.TiquetSalidaHora  )).setText( mAppAmersam.dateToString(this.mdatSalida  , "HH:mm" ) + "h");
        ((TextView)view.findViewById(R.id.TiquetTiempo	    )).setText( mAppAmersam.tiempoTranscurrido( mdatEntrada, mdatSalida, true, false ) + " h" );
        ((TextView)view.findViewById(R.id.TiquetTotalPagar  )).setText( new DecimalFormat("#,##0.00").format( mdecPrecio )+ " €");

        return view;
    }



}
