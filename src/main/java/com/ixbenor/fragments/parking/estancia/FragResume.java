/*
 * Shows an ongoing parking stay with its entry time and date and an elapsed-time counter that
 * refreshes every second. onCreate stores the application and activity references that
 * onCreateView and the timer task rely on. onStart starts a Timer whose task posts the counter
 * update to the UI thread, and onStop cancels it. Tapping the finish layout builds a fixed parking
 * identifier and replaces this screen with FragEndQR, passing that identifier and the current
 * elapsed text. A construction value of 1 opens the notifications menu once, on the first view
 * creation.
 */
package com.ixbenor.fragments.parking.estancia;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.fragments.menu.menu_notificaciones.FragMenuNotificaciones;
import com.ixbenor.fragments.parking.fin_estancia.FragEndQR;
import com.ixbenor.main.ActMainFrag;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragResume extends Fragment {
	
	// Variables
	private Handler											 	 mHandlerClosePopup;
	private AppAmersam											 mAppAmersam;
	private Date 												 mdatFechaHoraEntrada = null;
	private ActMainFrag mActivity;
	
	/**
	 * The timer exists only between onStart and onStop and is null otherwise.
	 */
	private Timer        										 mtimer;
	private TextView                                             mtxtTiempoTranscurrido;
	
	// Constructor
	public FragResume(){
	}

	/**
	 * Both values are only stored; onCreateView reads intOpenLayout.
	 */
	public FragResume(int intOpenLayout, boolean blnMostrarPromociones){
		mintOpenLayout             = intOpenLayout;
		mblnMostrarPromociones     = blnMostrarPromociones;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    // View inicial
		View v; 
		v = inflater.inflate(R.layout.frag_resume, container, false);

		// mActivity is assigned in onCreate, which the framework calls before onCreateView.
		mActivity.setActiveView(v);
		mActivity.lockUnlockNavigationDrawer(v);
		mActivity.hideShowNotificacionEstanciaIcon(v, false);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);
		mActivity.hideSoftKeyboardOnTouch(v);

		mAppAmersam.applyFont(getActivity(), v, mAppAmersam.getFontFile());
		ActMainFrag activity = ((ActMainFrag)getActivity());
		activity.setFragmentVisible(ActMainFrag.OPCION_RESUMEN_ESTANCIA);



		// This is kept in a field so the click handler can read whatever elapsed text is showing
		// at the moment of the tap.
		mtxtTiempoTranscurrido = (TextView) v.findViewById(R.id.txtTiempo);
		
		// Cerrar estancia
		LinearLayout layFinalizarEstancia = (LinearLayout) v.findViewById(R.id.layFinalizarEstancia);
		layFinalizarEstancia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String codArea   = "003";
				// Formatting 0 with "%04d" gives "0000".
				String codEstacionamiento = String.format("%04d", 0);
				String codSector = "0001";
				String codPlanta = "0001";

				// Concatenating the codes with the final "0" and "1" gives "00300000001000101", 17
				// characters, which FragEndQR receives.
				String idEstacionamiento = "";
				idEstacionamiento += codArea;
				idEstacionamiento += codEstacionamiento;
				idEstacionamiento += codSector;
				idEstacionamiento += codPlanta;

				idEstacionamiento += "0";
				idEstacionamiento += "1";

				((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragEndQR( idEstacionamiento, "Tiempo transcurrido: " +  mtxtTiempoTranscurrido.getText().toString()), null);
			}
		});
		
		// Carga dato fecha hora entrada	
		TextView txt = (TextView) v.findViewById(R.id.txtHoraInicio);
		// The entry timestamp is shown as time plus " h", and the date as dd/MM/yyyy in the next
		// field.
		txt.setText(mAppAmersam.dateToString(mdatFechaHoraEntrada, "HH:mm:ss") + " h");
		
		txt = (TextView) v.findViewById(R.id.txtFechaInicio);
		txt.setText(mAppAmersam.dateToString(mdatFechaHoraEntrada, "dd/MM/yyyy"));
		
		if(mintOpenLayout == 1){
			((ActMainFrag)getActivity()).showNormalReplaceFragment(new FragMenuNotificaciones(), null);			
		}
		// The reset means the notifications menu is pushed only on the first view creation, not
		// again when the view is recreated.
		mintOpenLayout = 0;
		return v;	    
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
		mActivity = ((ActMainFrag) getActivity());

	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A fresh Timer is needed on each start because a cancelled java.util.Timer cannot
		// schedule tasks again. The delay of 0 ticks at once, then every 1000 ms.
		MyTimerTask myTask = new MyTimerTask();
		mtimer = new Timer();
		mtimer.schedule(myTask, 0, 1000);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling stops ticks while the fragment is stopped, and clearing the field lets
		// onStart build a new one.
		if(mtimer != null){
			mtimer.cancel();
			mtimer = null;
		}
	}
	
	// Variables
	// 1: abre el menu de notificaciones al crear la vista
	private int	                                                 mintOpenLayout = 0;
	private boolean                                              mblnMostrarPromociones;
	
	class MyTimerTask extends TimerTask {
		  public void run() {
		    // TimerTask runs on a background thread, so the TextView update is posted to the UI
		    // thread through mActivity, which stays set when a last tick comes after the fragment
		    // detaches.
		    mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// The elapsed time runs from the entry date to now. The catch keeps a
						// failing tick, such as a missing txtTiempo view in the activity, from
						// throwing on the UI thread.
						String tiempoTranscurrido = mAppAmersam.tiempoTranscurrido(mdatFechaHoraEntrada, new Date(), true, false);

						((TextView) mActivity.findViewById(R.id.txtTiempo)).setText(tiempoTranscurrido + " h");
					} catch (Exception ex) { 
						ex.printStackTrace();
					}
				}
		    });
		  }
	}
}
