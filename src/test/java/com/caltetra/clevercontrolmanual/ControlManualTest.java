/*
 * Runs ControlManual in Robolectric with the settings and user from
 * PruebaClever.intentControlManual, against PruebaClever.clever, whose accesos list records each
 * registered access. Server answers arrive asynchronously, so each test waits with esperar until a
 * condition holds before asserting. The tests cover the controller lookup on start and missing or
 * refused settings. They also cover an access typed and validated by button or keyboard, an empty
 * field, an NFC tag, the camera permission request and a QR code read from a camera frame.
 */
package com.caltetra.clevercontrolmanual;

import static com.caltetra.clevercontrolmanual.PruebaClever.configuraciones;
import static com.caltetra.clevercontrolmanual.PruebaClever.esperar;
import static com.caltetra.clevercontrolmanual.PruebaClever.intentControlManual;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Configuraciones;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** The controller number, and an access typed, read by NFC or by barcode. */
@RunWith(RobolectricTestRunner.class)
public class ControlManualTest {

    private ControlManual abrir(Configuraciones pConfiguraciones) {
        // setup runs create, start and resume, so the screen is resumed as it would be on a
        // device.
        return Robolectric.buildActivity(ControlManual.class, intentControlManual(pConfiguraciones)).setup().get();
    }

    private String texto(ControlManual pPantalla, int pId) {
        return ((TextView) pPantalla.findViewById(pId)).getText().toString();
    }

    private int colorFoto(ControlManual pPantalla) {
        // The result color is set as the background of picFoto, so it is read as a ColorDrawable.
        return ((ColorDrawable) pPantalla.findViewById(R.id.picFoto).getBackground()).getColor();
    }

    private Camera camaraDe(ZXingScannerView pEscaner) {
        // The scanner keeps its camera in a private field; null means no camera is open yet or it
        // was released.
        CameraWrapper camara = ReflectionHelpers.getField(pEscaner, "mCameraWrapper");
        return camara == null ? null : camara.mCamera;
    }

    @Test
    public void muestraElControladorDelNroSerie() throws Exception {
        ControlManual pantalla = abrir(configuraciones());

        // The label shows server id 3 and the serial from the settings after the user. Robolectric
        // reports no NFC hardware by default, hence the toast.
        esperar(() -> texto(pantalla, R.id.lblUsuarioControlador).equals("PORTERO - Controlador: (3) SERIE-0001"));
        assertTrue(ShadowToast.showedToast("Celular sin hardware NFC"));
    }

    @Test
    public void sinBaseDatosNoPideElControlador() throws Exception {
        Configuraciones sinBaseDatos = configuraciones();
        // ConfigApp may save an empty BaseDatos, but this screen refuses it on start: it shows a
        // toast and the controller label stays empty.
        sinBaseDatos.setBaseDatos("");
        ControlManual pantalla = abrir(sinBaseDatos);

        assertTrue(ShadowToast.showedToast("Faltan completar datos en la configuracion"));
        assertEquals("", texto(pantalla, R.id.lblUsuarioControlador));
    }

    @Test
    public void accesoHabilitadoPorValidarYPantallaLimpiaA5Segundos() throws Exception {
        ControlManual pantalla = abrir(configuraciones());
        // Waiting for the controller label first lets the registered access carry controller 3.
        esperar(() -> !texto(pantalla, R.id.lblUsuarioControlador).isEmpty());
        ((EditText) pantalla.findViewById(R.id.txtDatoLeido)).setText("30111222");

        pantalla.findViewById(R.id.btnValidar).performClick();

        // Name, extra data and photo come back from separate requests, so the wait lasts until all
        // three are on screen; the photo ends up as a BitmapDrawable.
        esperar(() -> texto(pantalla, R.id.lblApeNom).equals("PEREZJUAN")
                && texto(pantalla, R.id.lblDatosAdicionales).equals("Natacion - Gimnasio")
                && ((ImageView) pantalla.findViewById(R.id.picFoto)).getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.parseColor("#22B614"), colorFoto(pantalla));
        assertEquals("Bienvenido", texto(pantalla, R.id.lblObservacion));
        // ObjSoundPool is read straight from the activity to see which sound played.
        assertTrue(shadowOf(pantalla.ObjSoundPool).wasResourcePlayed(R.raw.ok));
        // The validate button is hidden while a result is on screen.
        assertEquals(View.INVISIBLE, pantalla.findViewById(R.id.btnValidar).getVisibility());
        // The newest recorded access names controller 3 and access type E.
        assertTrue(PruebaClever.clever.accesos.get(PruebaClever.clever.accesos.size() - 1)
                .startsWith("Acceso: controlador 3, tipo E, "));

        // Advancing the main looper 5 seconds runs the delayed reset of the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Each label is back to its string resource text, the field is empty and the button shows
        // again.
        assertEquals(pantalla.getString(R.string.lblApeNom), texto(pantalla, R.id.lblApeNom));
        assertEquals(pantalla.getString(R.string.lblObservacion), texto(pantalla, R.id.lblObservacion));
        assertEquals(pantalla.getString(R.string.lblDatosAdicionales), texto(pantalla, R.id.lblDatosAdicionales));
        assertEquals("", texto(pantalla, R.id.txtDatoLeido));
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.btnValidar).getVisibility());
    }

    @Test
    public void accesoRechazadoPorDoneEnElTeclado() throws Exception {
        ControlManual pantalla = abrir(configuraciones());
        EditText txtDatoLeido = pantalla.findViewById(R.id.txtDatoLeido);
        txtDatoLeido.setText("28999888");

        // The keyboard's Done action triggers the same validation as the button.
        txtDatoLeido.onEditorAction(EditorInfo.IME_ACTION_DONE);

        esperar(() -> texto(pantalla, R.id.lblApeNom).equals("GOMEZANA"));
        // A refused access shows a different color from an enabled one, the server's message, and
        // only the error sound.
        assertEquals(Color.parseColor("#DC2020"), colorFoto(pantalla));
        assertEquals("Cuota vencida", texto(pantalla, R.id.lblObservacion));
        assertTrue(shadowOf(pantalla.ObjSoundPool).wasResourcePlayed(R.raw.error));
        assertFalse(shadowOf(pantalla.ObjSoundPool).wasResourcePlayed(R.raw.ok));
    }

    @Test
    public void campoVacioNoRegistraNada() throws Exception {
        ControlManual pantalla = abrir(configuraciones());
        // Counting before the click shows that an empty field sends no access.
        int accesos = PruebaClever.clever.accesos.size();

        pantalla.findViewById(R.id.btnValidar).performClick();

        assertEquals("Debe Ingresar un Nro. DNI", ShadowToast.getTextOfLatestToast());
        assertEquals(accesos, PruebaClever.clever.accesos.size());
    }

    @Test
    public void unPedidoRechazadoPorElServidorSeInformaConUnToast() throws Exception {
        Configuraciones otraBase = configuraciones();
        // A database name the server rejects makes the request fail, so the error toast appears
        // and no callback fills the label.
        otraBase.setBaseDatos("OTRA");
        ControlManual pantalla = abrir(otraBase);

        // String.valueOf turns a missing toast into "null", so startsWith can't throw while
        // waiting.
        esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error al comunicarse con el servidor Clever"));
        assertEquals("", texto(pantalla, R.id.lblUsuarioControlador));
    }

    @Test
    public void nfcPoneElTagEnHexaYValidarLoRegistra() throws Exception {
        // NFC is enabled in the shadows before the screen opens, so on start it reports NFC on and
        // takes foreground dispatch for itself.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ControlManual pantalla = abrir(configuraciones());
        assertTrue(ShadowToast.showedToast("NFC Activado"));
        assertEquals(pantalla, shadowOf(NfcAdapter.getDefaultAdapter(pantalla)).getEnabledActivity());

        // The tag id bytes become two uppercase hex digits each, in order: 0x04, 0xA1, 0xB2 and
        // 0xC3 give 04A1B2C3.
        pantalla.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}));
        EditText txtDatoLeido = pantalla.findViewById(R.id.txtDatoLeido);
        assertEquals("04A1B2C3", txtDatoLeido.getText().toString());
        // The read value is masked like a password.
        assertTrue(txtDatoLeido.getTransformationMethod() instanceof PasswordTransformationMethod);

        pantalla.findViewById(R.id.btnValidar).performClick();
        esperar(() -> texto(pantalla, R.id.lblApeNom).equals("PEREZJUAN"));
    }

    @Test
    public void sinPermisoDeCamaraLoPideYNoAbreElEscaner() throws Exception {
        ControlManual pantalla = abrir(configuraciones());

        // Without the camera permission, the only request made is for CAMERA, and the data field
        // stays on screen instead of the scanner.
        pantalla.findViewById(R.id.btnLeerCB).performClick();

        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(pantalla).getLastRequestedPermission().requestedPermissions);
        assertTrue(pantalla.findViewById(R.id.txtDatoLeido).isShown());
    }

    /** In landscape the scanner crops the frame as the camera gives it, without rotating it. */
    @Test
    @Config(qualifiers = "land")
    public void codigoDeBarrasLeidoPorLaCamaraYValidado() throws Exception {
        // The permission and a back camera at index 0 are set up so the scanner can open a camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo camaraTrasera = new Camera.CameraInfo();
        camaraTrasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, camaraTrasera);
        ActivityController<ControlManual> controlador = Robolectric.buildActivity(ControlManual.class, intentControlManual(configuraciones())).setup();
        ControlManual pantalla = controlador.get();

        pantalla.findViewById(R.id.btnLeerCB).performClick();
        // The scanner view takes the place of the content's first child.
        ZXingScannerView escaner = (ZXingScannerView) ((ViewGroup) pantalla.findViewById(android.R.id.content)).getChildAt(0);
        esperar(() -> camaraDe(escaner) != null); //La camara se abre en un hilo propio del escaner

        //Al salir de la pantalla suelta la camara, y al volver la abre de nuevo
        Camera abierta = camaraDe(escaner);
        // Pausing must release the camera; after resume the scanner opens a new one on its own
        // thread.
        controlador.pause();
        assertTrue(shadowOf(abierta).isReleased());
        controlador.resume();
        esperar(() -> camaraDe(escaner) != null);

        //Un cuadro de la camara (NV21) con un codigo QR de un DNI en el centro del visor
        Camera camara = Camera.open(0);
        Camera.Size tamano = camara.getParameters().getPreviewSize();
        // The framing rectangle, in preview coordinates, is where the scanner looks; the QR square
        // uses its shorter side so it fits inside.
        Rect visor = escaner.getFramingRectInPreview(tamano.width, tamano.height);
        int lado = Math.min(visor.width(), visor.height());
        BitMatrix codigo = new QRCodeWriter().encode("00123456789@PEREZ@JUAN@M@30111222@A@01/01/1980",
                BarcodeFormat.QR_CODE, lado, lado);
        // An NV21 frame holds width × height luminance bytes and half as many again for color. A
        // 640×480 preview therefore needs 307200 + 153600 = 460800 bytes.
        byte[] cuadro = new byte[tamano.width * tamano.height * 3 / 2];
        // 128 is the neutral value for the color bytes; the luminance part is overwritten below.
        Arrays.fill(cuadro, (byte) 128);
        for (int y = 0; y < tamano.height; y++) {
            for (int x = 0; x < tamano.width; x++) {
                // Each pixel is shifted so the code's center sits on the visor's center. Pixels
                // outside the code are white (255), and code modules are black (0).
                int xCodigo = x - visor.centerX() + lado / 2, yCodigo = y - visor.centerY() + lado / 2;
                boolean negro = xCodigo >= 0 && yCodigo >= 0 && xCodigo < lado && yCodigo < lado && codigo.get(xCodigo, yCodigo);
                cuadro[y * tamano.width + x] = negro ? 0 : (byte) 255;
            }
        }
        escaner.onPreviewFrame(cuadro, camara);

        // The field is looked up until it exists again, which is when the scanned value is back on
        // the data screen.
        esperar(() -> pantalla.findViewById(R.id.txtDatoLeido) != null);
        EditText txtDatoLeido = pantalla.findViewById(R.id.txtDatoLeido);
        // The field holds the decoded text with each @ turned into a backslash followed by a
        // quote.
        assertEquals("00123456789\\\"PEREZ\\\"JUAN\\\"M\\\"30111222\\\"A\\\"01/01/1980", txtDatoLeido.getText().toString());
        assertTrue(txtDatoLeido.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Done on the scanned value validates it like a typed one.
        txtDatoLeido.onEditorAction(EditorInfo.IME_ACTION_DONE);
        esperar(() -> texto(pantalla, R.id.lblApeNom).equals("PEREZJUAN"));
        assertEquals("Bienvenido", texto(pantalla, R.id.lblObservacion));
    }
}
