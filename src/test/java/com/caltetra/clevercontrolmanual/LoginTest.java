/*
 * Drives Login with settings stored before each test, through the helper ingresar, which types a
 * user and password and presses Ingresar. A good login must open ControlManual with both extras
 * and store the login. An empty field or a refused login must open nothing and store nothing, and
 * the Configuracion button must open ConfigApp. A stored login must skip the screen, and pressing
 * Salir in ControlManual must clear it while Login stays open.
 */
package com.caltetra.clevercontrolmanual;

import static com.caltetra.clevercontrolmanual.PruebaClever.configuraciones;
import static com.caltetra.clevercontrolmanual.PruebaClever.esperar;
import static com.caltetra.clevercontrolmanual.PruebaClever.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Configuraciones;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Usuarios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start and login, and logging out of ControlManual. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final SharedPreferences preferencias = RuntimeEnvironment.getApplication()
            .getSharedPreferences("configuraciones", Context.MODE_PRIVATE);

    @Before
    public void guardarConfiguraciones() throws Exception {
        // These are the keys cargarConfiguraciones reads, so the login request goes to the
        // configured server and database.
        Configuraciones configuraciones = configuraciones();
        preferencias.edit().putString("NroSerie", configuraciones.getNroSerie())
                .putString("ServidorPOST", configuraciones.getServidorPOST())
                .putString("ServidorIP", configuraciones.getServidorIP())
                .putString("BaseDatos", configuraciones.getBaseDatos()).commit();
    }

    private Login ingresar(String pUsuario, String pClave) {
        // A new Login is created on each call; its onCreate opens nothing because no login is
        // stored yet.
        Login pantalla = Robolectric.setupActivity(Login.class);
        ((EditText) pantalla.findViewById(R.id.txtUsuario)).setText(pUsuario);
        ((EditText) pantalla.findViewById(R.id.txtClave)).setText(pClave);
        pulsar(pantalla, "Ingresar");
        return pantalla;
    }

    @Test
    public void ingresaYAbreControlManualConConfiguracionesYUsuario() throws Exception {
        Login pantalla = ingresar("portero", "clave123");

        // The answer comes back asynchronously. peekNextStartedActivity checks for the intent
        // without taking it, and getNextStartedActivity then takes it.
        esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(ControlManual.class.getName(), abierto.getComponent().getClassName());
        assertEquals("CLEVER", ((Configuraciones) abierto.getSerializableExtra("configuraciones")).getBaseDatos());
        assertEquals("portero", ((Usuarios) abierto.getSerializableExtra("usuario")).getUsuario());
        // Id 1 is what the server answered for this user and password, stored as text.
        assertEquals("1", preferencias.getString("Id_Usuario_Login", null));
        assertEquals("portero", preferencias.getString("Usuario_Login", null));
    }

    @Test
    public void datosVaciosOLoginRechazadoNoAbrenNadaYConfiguracionAbreConfigApp() throws Exception {
        // An empty password stops before any request, so the toast is already there without
        // waiting.
        Login vacio = ingresar("portero", "");
        assertEquals("Debe Ingresar Usuario y Clave", ShadowToast.getTextOfLatestToast());

        // A wrong password gets id 0 back, so after the toast nothing has been started or stored.
        Login rechazado = ingresar("portero", "otra");
        esperar(() -> "Usuario o Clave incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(rechazado).getNextStartedActivity());
        assertFalse(preferencias.contains("Id_Usuario_Login"));

        // The first screen is reused to press Configuracion.
        pulsar(vacio, "Configuracion");
        assertEquals(ConfigApp.class.getName(), shadowOf(vacio).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginGuardadoSigueDirectoYDesloguearseLoLimpia() {
        // With a login stored, onCreate alone starts ControlManual.
        preferencias.edit().putString("Id_Usuario_Login", "1").putString("Usuario_Login", "portero").commit();
        Login pantalla = Robolectric.setupActivity(Login.class);

        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals("portero", ((Usuarios) abierto.getSerializableExtra("usuario")).getUsuario());
        // ControlManual is built from the same intent Login started, carrying its extras.
        ControlManual control = Robolectric.buildActivity(ControlManual.class, abierto).setup().get();

        pulsar(control, "Salir");

        assertTrue(control.isFinishing());
        // Logging out writes the logged-out values that Login checks for.
        assertEquals("0", preferencias.getString("Id_Usuario_Login", null));
        assertEquals("", preferencias.getString("Usuario_Login", null));
        // ControlManual finishes but Login does not, so Login is left to show underneath.
        assertFalse(pantalla.isFinishing());
    }
}
