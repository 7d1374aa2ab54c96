package com.caltetra.clevercontrolmanual;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Configuraciones;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Usuarios;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import clever.ServidorClever;

/** The Clever server stand-in on a free port of 127.0.0.1, and waiting for its answers. */
final class PruebaClever {
    static ServidorClever clever;

    static String servidorPOST() throws IOException {
        if (clever == null) {
            clever = ServidorClever.iniciar(0, Paths.get("stubs/clever/CLEVER.txt"));
        }
        return "127.0.0.1:" + clever.servidor.getAddress().getPort();
    }

    static Configuraciones configuraciones() throws IOException {
        return new Configuraciones("SERIE-0001", "127.0.0.1", servidorPOST(), "CLEVER");
    }

    /** ControlManual's intent as the login builds it. */
    static Intent intentControlManual(Configuraciones pConfiguraciones) {
        return new Intent(RuntimeEnvironment.getApplication(), ControlManual.class)
                .putExtra("configuraciones", pConfiguraciones)
                .putExtra("usuario", new Usuarios(1, "portero"));
    }

    /** Clicks the view that shows this text, as a user would; its android:onClick does the rest. */
    static void pulsar(Activity pPantalla, String pTexto) {
        ArrayList<View> vistas = new ArrayList<>();
        pPantalla.getWindow().getDecorView().findViewsWithText(vistas, pTexto, View.FIND_VIEWS_WITH_TEXT);
        vistas.get(0).performClick();
    }

    /** Runs the main looper until the condition holds, as Volley answers from its own threads. */
    static void esperar(BooleanSupplier pCondicion) throws InterruptedException {
        for (int i = 0; i < 500 && !pCondicion.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pCondicion.getAsBoolean());
    }
}
