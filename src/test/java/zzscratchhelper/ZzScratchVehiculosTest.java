package zzscratchhelper;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import android.webkit.WebView;

import backend.BackendServer;
import com.ixbenor.R;
import com.ixbenor.app.AppAmersam;
import com.ixbenor.dao.DAO;
import com.ixbenor.fragments.menu.menu_vehiculos.FragMenuVehiculos;
import com.ixbenor.fragments.registro.FragAddCar;
import com.ixbenor.fragments.registro.FragAddCreditCard;
import com.ixbenor.main.ActMainFrag;
import com.ixbenor.objects.Pasarela.ItemPasarela;
import com.ixbenor.objects.Vehiculo.ItemVehiculo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchVehiculosTest {
    BackendServer server;
    ActMainFrag act;
    AppAmersam app;

    @Before public void setUp() {
        server = BackendServer.start(0);
        System.setProperty("servidor", "http://127.0.0.1:" + server.getPort());
        app = (AppAmersam) RuntimeEnvironment.getApplication();
        app.setLoginTokenUsuario(server.tokenOf("test@example.com"));
        app.setUserMoved(true);
        app.setPerfilEmail("test@example.com");
        act = Robolectric.buildActivity(ActMainFrag.class).setup().get();
        pump(20);
    }
    @After public void tearDown() { server.stop(); System.clearProperty("servidor"); }

    void pump(int n) {
        for (int i = 0; i < n; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) {}
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
    Fragment current() { return act.getFragmentManager().findFragmentById(R.id.frag_container); }
    ArrayList<ItemVehiculo> local() { DAO d = new DAO(app); d.openDB(); ArrayList<ItemVehiculo> l = d.Vehiculos().getVehiculos(); d.closeDB(); return l; }

    @Test public void flow() {
        act.showNormalReplaceFragment(new FragMenuVehiculos(), null); pump(10);
        assertTrue(current() instanceof FragMenuVehiculos);
        View v = current().getView();
        ListView lv = v.findViewById(R.id.listVehiculos);
        System.out.println("ROWS " + lv.getAdapter().getCount() + " local " + local().size());
        v.findViewById(R.id.btnAnadirVehiculo).performClick(); pump(30);
        assertTrue(current() instanceof FragAddCar);
        View f = current().getView();
        Spinner marca = f.findViewById(R.id.spinnerMarca);
        System.out.println("BRANDS " + marca.getAdapter().getCount());
        marca.setSelection(1); pump(30);
        Spinner modelo = f.findViewById(R.id.spinnerModelo);
        System.out.println("MODELS " + modelo.getAdapter().getCount() + " first " + (modelo.getAdapter().getCount() > 1 ? modelo.getAdapter().getItem(1) : null));
        if (modelo.getAdapter().getCount() > 1) modelo.setSelection(1);
        ((EditText) f.findViewById(R.id.etMatricula)).setText("9999zzz");
        ((Spinner) f.findViewById(R.id.spinnerColor)).setSelection(5);
        ((CheckBox) f.findViewById(R.id.chkElectrico)).setChecked(true);
        ((EditText) f.findViewById(R.id.etNuevoModelo)).setText("Cosa");
        f.findViewById(R.id.btnSolicitarModelo).performClick(); pump(30);
        f.findViewById(R.id.btnGuardarVehiculo).performClick(); pump(40);
        assertTrue("back on list: " + current(), current() instanceof FragMenuVehiculos);
        ItemVehiculo nuevo = null;
        for (ItemVehiculo it : local()) { System.out.println("VEH " + it.getId() + " " + it.getMatricula() + " " + it.getMstrBrand() + " " + it.getMstrModel() + " " + it.getMstrColor() + " el=" + it.isMblnElectrico() + " pk=" + it.isParking() + " def=" + it.getDefecto()); if (it.getMatricula().equals("9999ZZZ")) nuevo = it; }
        assertNotNull(nuevo);
        v = current().getView(); lv = v.findViewById(R.id.listVehiculos);
        // edit
        int pos = -1; for (int i = 0; i < lv.getAdapter().getCount(); i++) if (((ItemVehiculo) lv.getAdapter().getItem(i)).getId() == nuevo.getId()) pos = i;
        lv.performItemClick(null, pos, nuevo.getId()); pump(40);
        assertTrue(current() instanceof FragAddCar);
        f = current().getView();
        System.out.println("EDIT brandSel " + ((Spinner) f.findViewById(R.id.spinnerMarca)).getSelectedItem() + " model " + ((Spinner) f.findViewById(R.id.spinnerModelo)).getSelectedItem() + " color " + ((Spinner) f.findViewById(R.id.spinnerColor)).getSelectedItemPosition());
        ((EditText) f.findViewById(R.id.etDescripcion)).setText("Editado");
        f.findViewById(R.id.btnGuardarVehiculo).performClick(); pump(40);
        assertTrue(current() instanceof FragMenuVehiculos);
        for (ItemVehiculo it : local()) if (it.getId() == nuevo.getId()) { System.out.println("EDITED " + it.getDescripcion() + " " + it.getMstrBrand() + " " + it.getMstrModel()+ " " + it.getMstrColor()); assertEquals("Editado", it.getDescripcion()); }
        // delete
        v = current().getView(); lv = v.findViewById(R.id.listVehiculos);
        int n = local().size();
        pos = -1; for (int i = 0; i < lv.getAdapter().getCount(); i++) if (((ItemVehiculo) lv.getAdapter().getItem(i)).getId() == nuevo.getId()) pos = i;
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, nuevo.getId()); pump(5);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DLG " + ((TextView) d.findViewById(R.id.alert_text)).getText());
        d.findViewById(R.id.dialogButtonOK).performClick(); pump(40);
        assertEquals(n - 1, local().size());
        assertEquals(n - 1, lv.getAdapter().getCount());
    }

    @Test public void card() {
        act.showNormalReplaceFragment(FragAddCreditCard.newInstance(new ItemPasarela("P+/=", "S")), null); pump(10);
        assertTrue(current() instanceof FragAddCreditCard);
        WebView w = current().getView().findViewById(R.id.webViewPasarela);
        ShadowWebView sw = Shadows.shadowOf(w);
        System.out.println("LAST URL " + sw.getLastLoadedUrl() + " " + sw.getLastLoadDataWithBaseURL());
    }
}
