/*
 * Turns a list of notifications into list rows and lets the user archive a new one through a
 * server call. It holds two lists: items, the rows shown, which is the fragment's filtered list
 * itself, and mlistNotificaciones, the fragment's full list. Tapping a row's archive control
 * records the row position, shows a progress dialog and sends that notification's id with the
 * login token. On code 0 the callback flags the matching entry in the full list, lowers the app's
 * pending counter, removes the row and redraws; any other code shows an error dialog that touches
 * outside can close.
 */
package com.ixbenor.fragments.menu.menu_notificaciones;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.connections.CnnSetNotificacionArchivada;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Notificacion.ItemNotificacion;

import java.util.ArrayList;
import java.util.List;

public class ItemNotificacionAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Assigned, not copied, from the constructor argument, so removals here also change the list
     * the fragment built.
     */
    private List<ItemNotificacion> items;
    private AppAmersam mAppEstaciona;
    /**
     * True when showing the archived tab; it hides the archive control on every row.
     */
    private boolean mblnArchivadas;
    /**
     * Full list used only to set the archived flag, so a later refilter in the fragment moves the
     * entry to the archived tab.
     */
    private ArrayList<ItemNotificacion> mlistNotificaciones;
    /**
     * Position of the last tapped row; the callback only receives a code, so it reads this field
     * to know which row to update.
     */
    private int mintposition;

    public ItemNotificacionAdapter(Activity activity, ArrayList<ItemNotificacion> lNotificacionesMostrar, boolean blnArchivadas, ArrayList<ItemNotificacion> pListaNotificaciones) {
        this.activity = activity;
        this.items = lNotificacionesMostrar;
        mAppEstaciona = (AppAmersam) activity.getApplicationContext();
        mblnArchivadas = blnArchivadas;
        mlistNotificaciones = pListaNotificaciones;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The notification id, which is also what the archive request sends and what the callback
        // matches on.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemNotificacion item = items.get(position);
        LayoutInflater inflaterListNotificaciones = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled convertView is ignored, so nothing
        // from a previous row carries over.
        convertView = inflaterListNotificaciones.inflate(R.layout.menu_listado_notificaciones_list_item, null);
        // Poner la fecha
        TextView txtFecha = (TextView) convertView.findViewById(R.id.tvFecha);
        txtFecha.setText(item.getFecha());
        // Poner el título
        TextView txtTitulo = (TextView) convertView.findViewById(R.id.NotificacionesTitulo);
        txtTitulo.setText(item.getTitulo());
        // Poner la descripción
        TextView txtDescripcion = (TextView) convertView.findViewById(R.id.NotificacionesDescripcion);
        txtDescripcion.setText(item.getDescripcion());
        // Establecer el evento al pulsar sobre el icono de archivar
        RelativeLayout layArchivada = (RelativeLayout) convertView.findViewById(R.id.NotificacionesArchivar);
        // position is final so the listener keeps the row it was created for.
        layArchivada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mintposition = position;
                ((ActMainFrag) activity).showProgressDialog(activity.getResources().getString(R.string.archivando));
                CnnSetNotificacionArchivada CnnSetNotificacionArchivada = new CnnSetNotificacionArchivada(activity, setOnSetNotificacionArchivadaListener);
                // The id is read from items at click time and sent with the user's login token.
                CnnSetNotificacionArchivada.setNotificacionArchivada(mAppEstaciona.getLoginTokenUsuario(), items.get(position).getId());
            }
        });
        // Poner visible el objeto de archivar o no
        if (mblnArchivadas) {
            layArchivada.setVisibility(View.GONE);
        } else {
            layArchivada.setVisibility(View.VISIBLE);
        }
        // Font applied per row after the texts are set, since rows are inflated after the
        // fragment's own applyFont.
        mAppEstaciona.applyFont(activity, convertView, mAppEstaciona.getFontFile());
        return convertView;
    }

    /**
     * Respuesta de la conexion para el archivar de una notificacion
     */
    CnnSetNotificacionArchivada.OnSetNotificacionArchivadaListener setOnSetNotificacionArchivadaListener = new CnnSetNotificacionArchivada.OnSetNotificacionArchivadaListener() {
        @Override
        public void OnSetNotificacionArchivada(int intMessageCode) {
            ((ActMainFrag) activity).hideProgressDialog();
            switch (intMessageCode) {
                // Code 0: the server archived the notification.
                case 0:
                    // Marcar la notificación como archivada
                    for (ItemNotificacion itemNotificacion : mlistNotificaciones) {
                        // Matches by id, not by reference; for example, if the tapped row at
                        // position 1 has id 42, the first full-list entry with id 42 is flagged
                        // and the loop stops.
                        if (itemNotificacion.getId() == items.get(mintposition).getId()) {
                            itemNotificacion.setArchivada(true);
                            break;
                        }
                    }
                    // Lowers the app-wide pending notifications count kept in the application
                    // object.
                    mAppEstaciona.decNotificacionesPendientes();
                    // Removal comes after the id lookup because that lookup reads
                    // items.get(mintposition); removing first would match the row that slid into
                    // that position.
                    items.remove(mintposition);
                    // Redraws the list; rows after the removed one move up by one, so the row that
                    // was at position 2 is now at 1.
                    notifyDataSetChanged();
                    break;
                case 2:
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOk = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOk = inflaterOk.inflate(R.layout.custom_dialog_high_warning, null, false);
                    // Unlike the fragment's error dialogs, these close on an outside touch as well
                    // as through the two buttons.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle(R.string.error);
                    // Shown before setContentView, and the alert views are looked up only after
                    // the content is set.
                    dialog.show();
                    dialog.setContentView(layoutOk);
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
                // Same dialog with the errorRegistroInexistente message.
                case 3:
                    final Dialog dialog3 = new Dialog(activity);
                    dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOk3 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOk3 = inflaterOk3.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialog3.setCanceledOnTouchOutside(true);
                    dialog3.setTitle(R.string.error);
                    dialog3.show();
                    dialog3.setContentView(layoutOk3);
                    dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog3.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle3 = (TextView) dialog3.findViewById(R.id.alert_title);
                    tvTitle3.setText(R.string.error);
                    TextView textOk3 = (TextView) dialog3.findViewById(R.id.alert_text);
                    textOk3.setText(R.string.errorRegistroInexistente);
                    ((Button) dialog3.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog3.dismiss();
                        }
                    });
                    ((ImageView) dialog3.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog3.dismiss();
                        }
                    });
                    break;
                // Same dialog with the errorUsuarioBloqueado message.
                case 9:
                    final Dialog dialog4 = new Dialog(activity);
                    dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOk4 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOk4 = inflaterOk4.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialog4.setCanceledOnTouchOutside(true);
                    dialog4.setTitle(R.string.error);
                    dialog4.show();
                    dialog4.setContentView(layoutOk4);
                    dialog4.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle4 = (TextView) dialog4.findViewById(R.id.alert_title);
                    tvTitle4.setText(R.string.error);
                    TextView textOk4 = (TextView) dialog4.findViewById(R.id.alert_text);
                    textOk4.setText(R.string.errorUsuarioBloqueado);
                    ((Button) dialog4.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog4.dismiss();
                        }
                    });
                    ((ImageView) dialog4.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog4.dismiss();
                        }
                    });
                    break;
                // Any other code gets the generic errorArchivarNotificacion message; the row stays
                // in the list.
                default:
                    final Dialog dialog5 = new Dialog(activity);
                    dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflaterOk5 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layoutOk5 = inflaterOk5.inflate(R.layout.custom_dialog_high_warning, null, false);
                    dialog5.setCanceledOnTouchOutside(true);
                    dialog5.setTitle(R.string.error);
                    dialog5.show();
                    dialog5.setContentView(layoutOk5);
                    dialog5.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog5.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvTitle5 = (TextView) dialog5.findViewById(R.id.alert_title);
                    tvTitle5.setText(R.string.error);
                    TextView textOk5 = (TextView) dialog5.findViewById(R.id.alert_text);
                    textOk5.setText(R.string.errorArchivarNotificacion);
                    ((Button) dialog5.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog5.dismiss();
                        }
                    });
                    ((ImageView) dialog5.findViewById(R.id.dialogButtonNO)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog5.dismiss();
                        }
                    });
                    break;
            }
        }
    };
}
