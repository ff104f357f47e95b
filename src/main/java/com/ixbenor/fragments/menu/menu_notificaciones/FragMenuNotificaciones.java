/*
 * Shows the user's notifications in one list with two tabs, new and archived, loaded from the
 * server each time the view is created. onCreate caches the application and activity. onCreateView
 * inflates the layout, registers it with the activity, wires the two tab labels, shows a progress
 * dialog and starts the CnnGetNotificaciones request. The listener stores the returned list in
 * mlistNotificaciones and calls mostrarNotificaciones, which filters it by menmModoVista and
 * builds a new ItemNotificacionAdapter. Tab clicks change the mode, recolour the tabs and refilter
 * the stored list, while non-zero response codes show an error dialog instead.
 */
package com.ixbenor.fragments.menu.menu_notificaciones;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnGetNotificaciones;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Notificacion.ItemNotificacion;

import java.util.ArrayList;

public class FragMenuNotificaciones extends Fragment {

    /**
     * Application object, cast from the activity's application context in onCreate; it supplies
     * the login token, the font file and applyFont.
     */
    private AppAmersam mAppAmersam;
    /**
     * Host activity, cast in onCreate and used for view registration and the progress dialog; the
     * fragment only works inside ActMainFrag.
     */
    private ActMainFrag mActivity;
    /**
     * Full list from the last successful response (code 0), null until then; it is passed to each
     * adapter, which sets the archived flag on its entries.
     */
    private ArrayList<ItemNotificacion> mlistNotificaciones;
    private ItemNotificacionAdapter adapter;

    /**
     * Which tab is active; mostrarNotificaciones turns it into the archived flag that rows must
     * match.
     */
    private enum ModoVista {NOTIFICACIONES_NUEVAS, NOTIFICACIONES_ARCHIVADAS}
    private ModoVista menmModoVista = ModoVista.NOTIFICACIONES_NUEVAS;

    /**
     * Mostrar las notificaciones
     */
    private void mostrarNotificaciones(View rootview) {
        // Filtered rows for the active tab; a new list on each call, handed to the adapter, which
        // removes rows from it when they are archived.
        ArrayList<ItemNotificacion> lNotificacionesMostrar = new ArrayList<>();
        ListView listView;
        try {
            listView = (ListView) rootview.findViewById(R.id.ListNotificaciones);
            // Seleccionar las que proceden
            boolean blnArchivadas = (menmModoVista == ModoVista.NOTIFICACIONES_ARCHIVADAS);
            // Example: entries A (not archived), B (archived), C (not archived) in the new tab
            // give A and C; in the archived tab only B.
            for (ItemNotificacion itemNotificacion : mlistNotificaciones) {
                if (itemNotificacion.getArchivada() == blnArchivadas) {
                    lNotificacionesMostrar.add(itemNotificacion);
                }
            }
            // The adapter gets both lists: it removes archived rows from the filtered one and sets
            // the flag on the matching entry in the full one, so the archived tab picks the row up
            // without a reload.
            adapter = new ItemNotificacionAdapter(getActivity(), lNotificacionesMostrar, blnArchivadas, mlistNotificaciones);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.frag_menu_notificaciones, container, false);
        // Each new view starts on the new tab, whatever tab the previous view showed.
        menmModoVista = ModoVista.NOTIFICACIONES_NUEVAS;
        // These calls to the activity take the fresh rootview, so it must already be inflated when
        // they run. setFragmentVisible tells the activity which fragment is now showing.
        mActivity.setActiveView(rootview);
        mActivity.lockUnlockNavigationDrawer(rootview);
        mActivity.hideShowNotificacionEstanciaIcon(rootview);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(rootview);
        mActivity.hideSoftKeyboardOnTouch(rootview);
        mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_NOTIFICACIONES);
        // Applies the app font to the whole inflated tree once, before the list rows exist; the
        // adapter applies it again to each row.
        mAppAmersam.applyFont(mActivity, rootview, mAppAmersam.getFontFile());
        // Both labels are final so the click listeners below can recolour them.
        final TextView txtNotificacionesNuevas = (TextView) rootview.findViewById(R.id.NotificacionesNuevas);
        final TextView txtNotificacionesArchivadas = (TextView) rootview.findViewById(R.id.NotificacionesArchivadas);
        // Otorgar el evento al poner las notificaciones nuevas
        txtNotificacionesNuevas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab that is already active does nothing, so the list is not
                // rebuilt.
                if (menmModoVista != ModoVista.NOTIFICACIONES_NUEVAS) {
                    menmModoVista = ModoVista.NOTIFICACIONES_NUEVAS;
                    // Marcar como seleccionado el underline de las notificaciones nuevas
                    ((FrameLayout) getView().findViewById(R.id.NotificacionesNuevasLine)).setBackgroundColor(getResources().getColor(R.color.selected));
                    txtNotificacionesNuevas.setTextColor(getResources().getColor(R.color.selected));
                    ((FrameLayout) getView().findViewById(R.id.NotificacionesArchivadasLine)).setBackgroundColor(getResources().getColor(R.color.primary));
                    txtNotificacionesArchivadas.setTextColor(getResources().getColor(R.color.primary));
                    // Mostrar las notificaciones del modo de vista
                    mostrarNotificaciones(getView());
                }
            }
        });
        // Otorgar el evento al poner las notificaciones archivadas
        txtNotificacionesArchivadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menmModoVista != ModoVista.NOTIFICACIONES_ARCHIVADAS) {
                    menmModoVista = ModoVista.NOTIFICACIONES_ARCHIVADAS;
                    // Marcar como seleccionado el underline de las notificaciones archivadas
                    ((FrameLayout) getView().findViewById(R.id.NotificacionesNuevasLine)).setBackgroundColor(getResources().getColor(R.color.primary));
                    txtNotificacionesNuevas.setTextColor(getResources().getColor(R.color.primary));
                    ((FrameLayout) getView().findViewById(R.id.NotificacionesArchivadasLine)).setBackgroundColor(getResources().getColor(R.color.selected));
                    txtNotificacionesArchivadas.setTextColor(getResources().getColor(R.color.selected));
                    // Mostrar las notificaciones del modo de vista
                    mostrarNotificaciones(getView());
                }
            }
        });
        // Obtener las notificaciones del usuario
        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        // The listener field is set when the fragment is constructed, so it already exists when
        // the request starts; the token comes from the application object.
        new CnnGetNotificaciones(getActivity(), setOnGetNotificacionesListener).getNotificaciones(mAppAmersam.getLoginTokenUsuario());
        return rootview;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAmersam = (AppAmersam) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called back by CnnGetNotificaciones with a result code and, on code 0, the list. Codes 2, 3
     * and 9 map to their own messages, and every other code falls to the generic message.
     */
    CnnGetNotificaciones.OnGetNotificacionesListener setOnGetNotificacionesListener = new CnnGetNotificaciones.OnGetNotificacionesListener() {
        @Override
        public void OnGetNotificaciones(int intMessageCode, ArrayList<ItemNotificacion> listNotificaciones) {
            // Hidden through the cached activity before the check, so the spinner is cleared even
            // when the fragment has already been detached.
            mActivity.hideProgressDialog();
            // getActivity() is null once the fragment is detached; there is then no view to fill
            // and no context for a dialog, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (intMessageCode) {
                case 0:
                    // Replaces the full list; the filter then starts from the new data and the
                    // current tab.
                    mlistNotificaciones = listNotificaciones;
                    mostrarNotificaciones(getView());
                    break;
                case 2:
                    // Each error branch builds the same custom warning dialog and differs only in
                    // the message string.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOk = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOk = inflaterOk.inflate(R.layout.custom_dialog_high_warning, null, false);
                    // Touching outside does not close it; the OK button and the close image both
                    // dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.error);
                    // Shown before setContentView, after requestWindowFeature, which Android
                    // requires before content is set; the views looked up below exist only after
                    // setContentView.
                    dialog.show();
                    dialog.setContentView(layoutOk);
                    // Transparent window background so the custom layout's own shape shows instead
                    // of the default dialog frame, and full width with height fitted to the
                    // content.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.alert_title);
                    tvTitle.setText(R.string.error);
                    TextView textOk = (TextView) dialog.findViewById(R.id.alert_text);
                    textOk.setText(R.string.errorUsuarioNoValido);
                    ((Button) dialog.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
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
                    break;
                // Same dialog as above with the errorRegistroInexistente message.
                case 3:
                    final Dialog dialog2 = new Dialog(getActivity());
                    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOk2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOk2 = inflaterOk2.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setTitle(R.string.error);
                    dialog2.show();
                    dialog2.setContentView(layoutOk2);
                    dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle2 = (TextView) dialog2.findViewById(R.id.alert_title);
                    tvTitle2.setText(R.string.error);
                    TextView textOk2 = (TextView) dialog2.findViewById(R.id.alert_text);
                    textOk2.setText(R.string.errorRegistroInexistente);
                    ((Button) dialog2.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    ((ImageView) dialog2.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    break;
                // Same dialog with the errorUsuarioBloqueado message.
                case 9:
                    final Dialog dialog9 = new Dialog(getActivity());
                    dialog9.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOk9 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOk9 = inflaterOk9.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialog9.setCanceledOnTouchOutside(false);
                    dialog9.setTitle(R.string.error);
                    dialog9.show();
                    dialog9.setContentView(layoutOk9);
                    dialog9.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog9.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle9 = (TextView) dialog9.findViewById(R.id.alert_title);
                    tvTitle9.setText(R.string.error);
                    TextView textOk9 = (TextView) dialog9.findViewById(R.id.alert_text);
                    textOk9.setText(R.string.errorUsuarioBloqueado);
                    ((Button) dialog9.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog9.dismiss();
                        }
                    });
                    ((ImageView) dialog9.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog9.dismiss();
                        }
                    });
                    break;
                // Any other code, including ones not listed, gets the generic errorGetNotificacion
                // message.
                default:
                    final Dialog dialogDef = new Dialog(getActivity());
                    dialogDef.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOkDef = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOkDef = inflaterOkDef.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialogDef.setCanceledOnTouchOutside(false);
                    dialogDef.setTitle(R.string.error);
                    dialogDef.show();
                    dialogDef.setContentView(layoutOkDef);
                    dialogDef.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogDef.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitleDef = (TextView) dialogDef.findViewById(R.id.alert_title);
                    tvTitleDef.setText(R.string.error);
                    TextView textOkDef = (TextView) dialogDef.findViewById(R.id.alert_text);
                    textOkDef.setText(R.string.errorGetNotificacion);
                    ((Button) dialogDef.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogDef.dismiss();
                        }
                    });
                    ((ImageView) dialogDef.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogDef.dismiss();
                        }
                    });
                    break;
            }
        }
    };
}
