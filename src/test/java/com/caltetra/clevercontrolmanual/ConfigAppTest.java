/*
 * Checks the settings screen against the real "configuraciones" preferences. Saved values must
 * appear in the fields when it opens, and saving with BaseDatos left empty must store an empty
 * string and clear the stored login. An empty required field must block saving. Each test writes
 * preferences before starting the activity, because the screen reads them when it is created. It
 * then types into the fields and presses buttons through PruebaClever.pulsar.
 */
package com.caltetra.clevercontrolmanual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAppTest {

    /**
     * The file name and mode are the same as the app's, so the test and the screen share one
     * store.
     */
    private final SharedPreferences preferencias = RuntimeEnvironment.getApplication()
            .getSharedPreferences("configuraciones", Context.MODE_PRIVATE);

    private void escribir(ConfigApp pantalla, int pId, String pTexto) {
        ((EditText) pantalla.findViewById(pId)).setText(pTexto);
    }

    @Test
    public void muestraLasConfiguracionesGuardadas() {
        // commit makes the values present before setupActivity starts the screen.
        preferencias.edit().putString("NroSerie", "SERIE-0001").putString("ServidorPOST", "127.0.0.1:8080")
                .putString("ServidorIP", "127.0.0.1").putString("BaseDatos", "CLEVER").commit();
        ConfigApp pantalla = Robolectric.setupActivity(ConfigApp.class);

        assertEquals("SERIE-0001", ((EditText) pantalla.findViewById(R.id.txtNroSerie)).getText().toString());
        assertEquals("127.0.0.1:8080", ((EditText) pantalla.findViewById(R.id.txtDireccionServidorPOST)).getText().toString());
        // ServidorIP is shown in the field named txtServidorAdmin.
        assertEquals("127.0.0.1", ((EditText) pantalla.findViewById(R.id.txtServidorAdmin)).getText().toString());
        assertEquals("CLEVER", ((EditText) pantalla.findViewById(R.id.txtBaseDatos)).getText().toString());
    }

    @Test
    public void guardaSinBaseDatosYLimpiaElLogin() {
        // A stored login is set first, so the test can show that saving replaces it with the
        // logged-out values.
        preferencias.edit().putString("Id_Usuario_Login", "1").putString("Usuario_Login", "portero").commit();
        ConfigApp pantalla = Robolectric.setupActivity(ConfigApp.class);
        escribir(pantalla, R.id.txtNroSerie, "SERIE-0001");
        escribir(pantalla, R.id.txtDireccionServidorPOST, "127.0.0.1:8080");
        escribir(pantalla, R.id.txtServidorAdmin, "127.0.0.1");

        PruebaClever.pulsar(pantalla, "Guardar");

        assertTrue(pantalla.isFinishing());
        assertEquals("SERIE-0001", preferencias.getString("NroSerie", null));
        assertEquals("127.0.0.1:8080", preferencias.getString("ServidorPOST", null));
        assertEquals("127.0.0.1", preferencias.getString("ServidorIP", null));
        // BaseDatos is optional here: left empty, it is stored as an empty string rather than
        // blocking the save.
        assertEquals("", preferencias.getString("BaseDatos", null));
        // "0" and "" are the values Login treats as no stored login.
        assertEquals("0", preferencias.getString("Id_Usuario_Login", null));
        assertEquals("", preferencias.getString("Usuario_Login", null));
    }

    @Test
    public void noGuardaConUnDatoObligatorioVacio() {
        ConfigApp pantalla = Robolectric.setupActivity(ConfigApp.class);
        escribir(pantalla, R.id.txtNroSerie, "SERIE-0001");
        // The ServidorPOST field stays empty, which is enough to block the save.
        escribir(pantalla, R.id.txtServidorAdmin, "127.0.0.1");

        PruebaClever.pulsar(pantalla, "Guardar");

        assertFalse(pantalla.isFinishing());
        // Nothing is written, not even the fields that were filled.
        assertFalse(preferencias.contains("NroSerie"));
        assertEquals("DEBE COMPLETAR TODOS LOS DATOS", ShadowToast.getTextOfLatestToast());
    }
}
