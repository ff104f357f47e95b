/*
 * Supplies the rows of the navigation drawer list from a list of ItemObj, building one
 * drawer_list_item view per position. getView sets each row's title and icon, then styles the row
 * by its position. The row of the fragment that the host reports as visible gets a highlighted
 * background. Rows 1 and 2 show badges from AppAmersam state, row 6 is greyed when no QR stay is
 * stored, and rows 11 and 12 swap the top layout for button layouts. The Activity is cast to
 * ActMainFrag and its Application to AppAmersam without checks, so both types are required.
 */
package com.ixbenor.main;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.objects.Estancia.ItemQrStayParking;
import com.ixbenor.objects.NavigationDrawer.ItemObj;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    /**
     * Kept by reference as given, so getCount and getItem always read the caller's current list.
     */
    ArrayList<ItemObj> arrayitms;
    /**
     * Used for the inflater, resources and DAO context, and cast to ActMainFrag for the
     * visible-fragment checks.
     */
    private Activity activity;

    public NavigationAdapter(Activity activity, ArrayList<ItemObj> arrayitms) {
        super();
        this.activity = activity;
        this.arrayitms = arrayitms;
    }

    @Override
    public Object getItem(int position) {
        return arrayitms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only while the list order stays the
        // same.
        return position;
    }

    @Override
    public int getCount() {
        return arrayitms.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        // Rows are styled only when they are inflated. A recycled convertView is not reused; the
        // row is inflated and styled again for its position.
        if (convertView == null) {

            Fila fila = new Fila();
            ItemObj itm = (ItemObj) arrayitms.get(position);

            View view = null;
            // Inflating with a null parent means the root's XML layout params are not applied; the
            // ListView assigns its own.
            view = inflater.inflate(R.layout.drawer_list_item, null);

            fila.titulo_itm = (TextView) view.findViewById(R.id.title_item);
            fila.titulo_itm.setText(itm.getTitulo());

            fila.icono = (ImageView) view.findViewById(R.id.icon);
            fila.icono.setImageResource(itm.getIcono());

            // Sin estancia QR guardada, el elemento 6 se muestra deshabilitado
            if(position == 6){
                ItemQrStayParking item = null;
                try{
                    DAO mDao = new DAO(activity.getApplicationContext());
                    mDao.openDB();
                    item = mDao.getDaoQrStayParking().queryDataInTableQrStayParking();
                    mDao.closeDB();
                } catch (Exception e){

                }
                if(item == null){
                    LinearLayout layoutTop = view.findViewById(R.id.layoutTop);
                    layoutTop.setEnabled(false);

                    fila.titulo_itm.setEnabled(true);
                    fila.titulo_itm.setTextColor(activity.getResources().getColor(R.color.gray));
                    fila.icono.setColorFilter(activity.getResources().getColor(R.color.gray));
                }
            }

            // The Fila is attached as the tag, but the later lookups below still call findViewById
            // on the view directly.
            view.setTag(fila);

            // The badge is looked up for every row but changed only for positions 1 and 2; other
            // rows keep the layout's default visibility.
            TextView redBallAlert = (TextView) view.findViewById(R.id.red_ball_alert);

            fila.layoutTop = (LinearLayout) view.findViewById(R.id.layoutTop);

            // Cases are fixed list indexes, so inserting or reordering items in arrayitms shifts
            // which row gets which styling. Case 6 has no break and runs the case 7 code, so both
            // rows get the sancions_image background while OPCION_SANCIONES is visible.
            switch (position) {
                case 0:
                    if (((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_INICIO) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    break;
                case 1: // Mi perfil

                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_MI_PERFIL) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    // An unvalidated profile shows a "!" badge on the profile row; a validated one
                    // hides the badge.
                    boolean b_configurado = ((AppAmersam) activity.getApplication()).getPerfilValidado();

                    if(!b_configurado) {

                        redBallAlert.setText("!");
                        redBallAlert.setVisibility(View.VISIBLE);

                    } else {
                        redBallAlert.setVisibility(View.GONE);
                    }

                    break;
                case 2: // Notificaciones

                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_NOTIFICACIONES) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    int iNotificacionesPendientes = ((AppAmersam) activity.getApplication()).getNotificacionesPendientes();

                    // Worked cases: 5 pending shows "5", 150 shows "+99", 99 shows "99", and 0 or
                    // a negative count hides the badge.
                    if(iNotificacionesPendientes > 0) {

                        if(iNotificacionesPendientes > 99) {
                            redBallAlert.setText("+99");
                        } else {
                            redBallAlert.setText("" + (iNotificacionesPendientes));
                        }
                        redBallAlert.setVisibility(View.VISIBLE);

                    } else {
                        redBallAlert.setVisibility(View.GONE);
                    }

                    break;
                case 3:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_CONSUMO) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    break;
                case 4:

                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_LISTADO_PARKINGS) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    break;
                case 5:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_ESTACIONES_ELECTRICAS) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    break;
                case 6:
                case 7:
                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_SANCIONES) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.sancions_image));
                    }

                    break;
                case 8:

                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_SOPORTE) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    break;
                case 9:

                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_AJUSTES) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    break;
                case 10:

                    if(((ActMainFrag) activity).getFragmentVisible() == ActMainFrag.OPCION_MENU_AYUDA) {
                        fila.layoutTop.setBackground(activity.getResources().getDrawable(R.drawable.selected_menu_item));
                    }

                    break;
                case 11: // ¿Dónde estacioné?

                    // These views exist only in this row's bottom part, so the Fila fields for
                    // them are filled here and nowhere else.
                    fila.titulo_itm1 = (TextView) view.findViewById(R.id.title_item1);
                    fila.icono1 = (ImageView) view.findViewById(R.id.icon1);
                    fila.buttonWhere = (RelativeLayout) view.findViewById(R.id.buttonWhere);

                    // An active blue-zone stay draws the button in white with a solid border.
                    // Without one, the button uses a translucent color and the disabled border,
                    // but the click listener below is still attached.
                    boolean blnEstanciaZonaAzul = ((ActMainFrag) activity).estadoEstanciaZonaAzul();
                    if(blnEstanciaZonaAzul) {
                        fila.titulo_itm1.setTextColor(activity.getResources().getColor(R.color.white));
                        fila.icono1.setColorFilter(activity.getResources().getColor(R.color.white));
                        fila.buttonWhere.setBackground(activity.getResources().getDrawable(R.drawable.edit_text_transparent_with_border));
                    } else {
                        fila.titulo_itm1.setTextColor(activity.getResources().getColor(R.color.blancoTrasparentePlus));
                        fila.icono1.setColorFilter(activity.getResources().getColor(R.color.blancoTrasparentePlus), PorterDuff.Mode.SRC_IN);
                        fila.buttonWhere.setBackground(activity.getResources().getDrawable(R.drawable.edit_text_transparent_with_border_disabled));
                    }

                    fila.layoutBottom = (LinearLayout) view.findViewById(R.id.layoutBottom);
                    fila.layoutBottom.setVisibility(View.VISIBLE);

                    // The top title/icon block is hidden, so this row shows only the bottom
                    // button.
                    fila.layoutTop.setVisibility(View.GONE);

                    // Botón ¿Dónde estacioné?
                    fila.buttonWhere.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Does nothing when the locate-car fragment is already showing, so
                            // repeated taps do not restart it.
                            if (((ActMainFrag) activity).getFragmentVisible() != ActMainFrag.OPCION_MENU_LOCALIZAR_COCHE) {
                                ((ActMainFrag) activity).localizarVehiculo();
                            }
                        }
                    });

                    break;
                case 12: // Entrada/Salida Parking con QR

                    fila.buttonQrCarParking = (RelativeLayout) view.findViewById(R.id.buttonQrCarParkingLayout);
                    fila.iconQr = (ImageView) view.findViewById(R.id.iconQrIv);
                    fila.titleItemQrCarParking = (TextView) view.findViewById(R.id.titleItemQrCarParkingTv);

                    // The QR button is always drawn in its enabled look, with no check of stay
                    // state.
                    fila.buttonQrCarParking.setBackground(activity.getResources().getDrawable(R.drawable.edit_text_transparent_with_border));
                    fila.iconQr.setColorFilter(activity.getResources().getColor(R.color.white));
                    fila.titleItemQrCarParking.setTextColor(activity.getResources().getColor(R.color.white));

                    fila.layoutBottom2 = (LinearLayout) view.findViewById(R.id.layoutBottom2);
                    fila.layoutBottom2.setVisibility(View.VISIBLE);

                    fila.layoutTop.setVisibility(View.GONE);
                    fila.buttonQrCarParking.setVisibility(View.VISIBLE);

                    break;
            }
            // The font is applied last, over the whole row, so it covers every text view
            // configured above.
            AppAmersam appAmersam = (AppAmersam) this.activity.getApplication();
            appAmersam.applyFont(this.activity, view, appAmersam.getFontFile());

            return view;

        } else {

            Fila holder = (Fila) convertView.getTag();
            // Calling with a null convertView always takes the first branch, so the recursion ends
            // after one level and returns a freshly built row.
            convertView = getView(position, null, parent);
        }
        return convertView;
    }

    /**
     * Holds the views of one row. Top fields are set for every row; bottom and QR fields are set
     * only for positions 11 and 12 and are null elsewhere.
     */
    public static class Fila {
        //View de Top
        ImageView icono;
        TextView titulo_itm;
        LinearLayout layoutTop;

        //Parte inferior del View
        RelativeLayout buttonWhere;
        ImageView icono1;
        TextView titulo_itm1;
        LinearLayout layoutBottom;
        LinearLayout layoutBottom2;

        //Qr
        RelativeLayout buttonQrCarParking;
        ImageView iconQr;
        TextView titleItemQrCarParking;

        FrameLayout imageContainer;
        RelativeLayout textContainer;
        View bottomDivider;
    }
}
