package com.caltetra.clevercontrolmanual;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caltetra.clevercontrolmanual.CapaDatos_CCM.CleverSCA;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.AccesoCleverSCA;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Configuraciones;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Controlador;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.RespuestaCleverSCA;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Usuarios;
import com.google.zxing.Result;

import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads a credential by keyboard, barcode or NFC, registers the access on the server, and shows
 * the result for 5 s before resetting the screen.
 */
public class ControlManual extends AppCompatActivity {

    //REF. VISUALES
    private ZXingScannerView ObjEscaner; //Escaner para Lector de Codigo de barra
    private NfcAdapter NfcAndroidAdapter; //Adaptador NFC del celular
    private PendingIntent ObjIntentPendienteNFC; //Para el intent Implicito para NFC
    private EditText txtDatoLeido; //Dato Leido por el Codigo de Barra o NFC
    private TextView.OnEditorActionListener oyenteDoneDatoLeido; //Se vuelve a poner en el txtDatoLeido nuevo luego de escanear
    private ImageView picFoto; //Foto del Cliente/Socio Identificado
    private TextView lblApeNom; //Apellido y Nombre del Cliente/Socio Identificado
    private TextView lblObservacion; //Observacion al Ingreso del Cliente/Socio al Club
    private TextView lblDatosAdicionales; //Datos Adicionales: Actividades u Otros, .... (si tiene tutor, ...)
    private TextView lblUsuarioControlador; //Usuario Logueado y Controlador definido desde la configuracion de la APP
    private Button btnEscanear;
    private Button btnValidar;
    SoundPool ObjSoundPool;  //Para reproducir sonidos
    int SonidoOK; //Para el archivo de audio OK
    int SonidoError; //Para el sonido de Error

    //REF. ENTIDADES
    private Usuarios ObjEntidadUsuario;
    private Configuraciones ObjEntidadConfiguracion; //Entidad donde se guardan las Configuraciones del Dispositivo
    public AccesoCleverSCA ObjEntidadAccesoClever = new AccesoCleverSCA();
    private CountDownTimer timerLimpiezaPantalla; //Referencia al timer
    private static final long TIEMPO_EN_PANTALLA_TIMER = 5000; //5 Segundos para limpiar la pantalla
    private long tiempoRestanteTimer = TIEMPO_EN_PANTALLA_TIMER; //Tiempo con el que arranca el timer de limpieza
    /**
     * This flag keeps a second result from starting another timer. A result that arrives while one
     * is running does not restart the 5 s, so the screen can clear sooner after it.
     */
    private boolean flagTimerEjecutando; //Me indica si esta el timer ejecutandose

    //REF. AUXILIARES
    private boolean Flag_Tiene_NFC = false; //Flag que indica si el Hardware tiene NFC o no
    private RequestQueue ObjColaPeticiones; //Para pedir/obtener los datos por metodo POST

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_manual);

        //CASTEO DE REFERENCIAS VISUALES
        //El adaptador NFC se pide de esta forma
        NfcAndroidAdapter = NfcAdapter.getDefaultAdapter(this);
        if (NfcAndroidAdapter == null) //Me fijo si tiene hardware NFC el celular
        {
            Toast.makeText(this, "Celular sin hardware NFC", Toast.LENGTH_LONG).show();
        }
        else  //El celular tiene hardware NFC
        {
            if(!NfcAndroidAdapter.isEnabled()) //Me fijo si el celular tiene encendido el NFC
            {
                Toast.makeText(this, "NFC Desactivado. Activelo desde la configuracion de su telefono", Toast.LENGTH_LONG).show();
            }
            else
            {
                // NFC state is checked only in onCreate. If NFC is turned on later, the flag stays
                // false until the activity is created again.
                Flag_Tiene_NFC = true;
                Toast.makeText(this, "NFC Activado", Toast.LENGTH_SHORT).show();
                //En esta linea el Pending intent existe y apunta a la activity actual, usando la etiqueta "singleTop" y le digo que el intent tiene el flag "singleTop" los futuros intents no crean nuevas instancias de la activity actual que esta abierta
                ObjIntentPendienteNFC = PendingIntent.getActivity(this,0,new Intent(this, ControlManual.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
            }
        }

        //RESTO DE CASTEOS DE REFERENCIAS VISUALES
        picFoto = findViewById(R.id.picFoto); //Este ImageView lo uso para mostrar la foto del cliente/socio, para este caso pongo la de por defecto
        picFoto.setImageResource(R.mipmap.cliente_sinfoto);
        lblApeNom = findViewById(R.id.lblApeNom);
        lblObservacion = findViewById(R.id.lblObservacion);
        lblDatosAdicionales = findViewById(R.id.lblDatosAdicionales);
        lblUsuarioControlador = findViewById(R.id.lblUsuarioControlador);
        txtDatoLeido = findViewById(R.id.txtDatoLeido);
        btnEscanear = findViewById(R.id.btnLeerCB);
        btnValidar = findViewById(R.id.btnValidar);

        //Cuando hago clic en el txtDatoLeido borro los datos para utilizar el campo de nuevo
        txtDatoLeido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtDatoLeido.getText().clear();
            }
        });

        //Cuando ingreso datos mediante el teclado y doy "enter" en el edittext
        txtDatoLeido.setOnEditorActionListener(oyenteDoneDatoLeido = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is handled and consumed. Returning false leaves other actions to the
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if(!txtDatoLeido.getText().toString().isEmpty())
                    {
                        registrarAccesoPOST(ObjEntidadConfiguracion.getServidorPOST());
                    }
                    else
                    {
                        Toast.makeText(ControlManual.this,"Debe Ingresar un Nro. DNI",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        ObjColaPeticiones = Volley.newRequestQueue(this);

        // With at most one stream, starting a sound stops the one that is playing.
        ObjSoundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,1); //SoundPool(cantidad,tipo,calidad)
        // load is asynchronous and returns an id at once, so a play before loading ends may be
        // silent.
        SonidoOK = ObjSoundPool.load(this,R.raw.ok,1); //load(contexto,id_sonido,prioridad)
        SonidoError = ObjSoundPool.load(this,R.raw.error,1);

        cargarConfiguraciones(); //Toma la configuracion y el usuario recibidos en el intent
    }

    @Override
    protected void onPause()  //Cuando minimizo la APP
    {
        super.onPause();

        // Foreground dispatch is allowed only while the activity is resumed, so it is enabled in
        // onResume and disabled here.
        if(Flag_Tiene_NFC) {
            NfcAndroidAdapter.disableForegroundDispatch(this);
        }
        if(ObjEscaner != null) { //Si se esta escaneando, suelto la camara
            ObjEscaner.stopCamera();
        }
    }

    @Override
    public void onResume()  //Cuando vuelvo a la APP minimizada
    {
        super.onResume();

        if(Flag_Tiene_NFC) {
            // With null filters and tech lists, every tag is sent to this activity as
            // ACTION_TAG_DISCOVERED while it is in the foreground.
            NfcAndroidAdapter.enableForegroundDispatch(this, ObjIntentPendienteNFC, null, null);
        }
        if(ObjEscaner != null) { //Si se estaba escaneando, vuelvo a abrir la camara
            ObjEscaner.startCamera();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ObjSoundPool.release();
    }

    @Override
    protected void onNewIntent(Intent pObjIntent)
    {
        super.onNewIntent(pObjIntent);

        if(pObjIntent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) //Me fijo si el intent recibido es de tipo NFC
        {
            // The tag id is not submitted automatically. It waits in the field until Validar or
            // Done is pressed.
            String credencialLeida = ByteArrayAHexString(pObjIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
            txtDatoLeido.setTransformationMethod(PasswordTransformationMethod.getInstance()); //Convierte el texto en puntos para que no lo vean en pantalla
            txtDatoLeido.setText(credencialLeida);
        }
    }

    /**
     * Two uppercase hex digits per byte, with leading zeros kept. For example {0x04, (byte)0xA1}
     * gives "04A1", and an empty array gives "".
     */
    private String ByteArrayAHexString(byte[] pByteArray)
    {
        int i, j, valorByte;
        String hexString = "";
        String[] VALORES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

        for (j = 0; j < pByteArray.length; ++j)
        {
            // & 0xff turns signed bytes into 0..255: (byte)0xA1 is -95 and becomes 161, so 161>>4
            // = 10 gives "A" and 161&15 = 1 gives "1".
            valorByte = pByteArray[j] & 0xff;
            i = (valorByte >> 4) & 0x000f;
            hexString += VALORES[i];
            i = valorByte & 0x000f;
            hexString += VALORES[i];
        }

        return hexString;
    }

    /**
     * The activity must be started with both "configuraciones" and "usuario" extras. Without all
     * four settings the controller number is never requested, and the access entity keeps its
     * default controller id.
     */
    private void cargarConfiguraciones()
    {
        //Obtengo los valores que me se enviaron desde el login
        ObjEntidadConfiguracion = (Configuraciones)getIntent().getExtras().getSerializable("configuraciones");
        ObjEntidadUsuario = (Usuarios)getIntent().getExtras().getSerializable("usuario");

        //Si tengo cargados todos los datos de la configuracion obtengo el nro de controlador
        if(!ObjEntidadConfiguracion.getNroSerie().isEmpty() && !ObjEntidadConfiguracion.getServidorPOST().isEmpty() && !ObjEntidadConfiguracion.getServidorIP().isEmpty() && !ObjEntidadConfiguracion.getBaseDatos().isEmpty())
        {
            obtenerNroControladorPOST();
        }
        else
        {
            Toast.makeText(this, "Faltan completar datos en la configuracion", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the same login keys that ConfigApp resets, and commits before closing.
     */
    public void btnDesloguearse(View pVista)
    {
        //Usuario deslogueado/no logueado, limpio las variables en el preferences
        //Obtiene las Configuraciones guardadas
        SharedPreferences objConfiguracionesGuardar = getSharedPreferences("configuraciones",Context.MODE_PRIVATE);
        //Para realizar cambios en las preferencias compartidas, se usa un Editor
        SharedPreferences.Editor objEditor = objConfiguracionesGuardar.edit();
        //Guarda las nuevas Configuraciones en Variables Compartidas
        objEditor.putString("Id_Usuario_Login","0");
        objEditor.putString("Usuario_Login","");
        objEditor.commit();
        finish();
    }

    /**
     * Without the permission, this only requests it and returns. The camera opens on a later press
     * once the permission is granted.
     */
    public void btnEscanear(View pVista)
    {
        //Antes de Abrir la Camara para escanear, me fijo si tengo permiso para usar la camara
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            //Sin permiso: lo pido (solo desde API 23) y no abro la camara
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA);
                requestPermissions(new String[]{android.Manifest.permission.CAMERA},1);
            }
        }
        else
        {
            // The scanner view replaces the whole layout, so every view found in onCreate is
            // detached until handleResult restores the layout.
            ObjEscaner = new ZXingScannerView(this);
            ObjEscaner.setResultHandler(new escanerZxing());
            setContentView(ObjEscaner);
            ObjEscaner.startCamera();
        }
    }

    public void btnValidar(View pVista)
    {
        String dni = txtDatoLeido.getText().toString();
        if(!dni.isEmpty())
        {
            registrarAccesoPOST(ObjEntidadConfiguracion.getServidorPOST());
        }
        else
        {
            Toast.makeText(this,"Debe Ingresar un Nro. DNI",Toast.LENGTH_SHORT).show();
        }
    }

    private void obtenerNroControladorPOST()
    {
        CleverSCA objDatosCleverSCA = new CleverSCA();

        objDatosCleverSCA.ObtenerNroControladorPOST(this, ObjEntidadConfiguracion.getNroSerie(), ObjEntidadConfiguracion.getServidorIP(), ObjEntidadConfiguracion.getServidorPOST(), ObjEntidadConfiguracion.getBaseDatos(), new CleverSCA.CallbackRtaObtenerNroControladorPOST()
        {
            @Override
            public void rtaObtenerNroControladorPOST(Controlador pObjEntidadControlador)
            {
                //Cargo el nro de controlador
                // An id of 0 counts as "no controller", so neither the access entity nor the label
                // is updated.
                if(pObjEntidadControlador.getId_Controlador() != 0)
                {
                    ObjEntidadAccesoClever.setId_Controlador(pObjEntidadControlador.getId_Controlador());
                    lblUsuarioControlador.setText(ObjEntidadUsuario.getUsuario().toUpperCase() + " - Controlador: (" + pObjEntidadControlador.getId_Controlador() + ") " + ObjEntidadConfiguracion.getNroSerie());
                }
            }
        });
    }

    private void registrarAccesoPOST(String pUrlServidor)
    {
        //Limpio antes de mostrar nuevamente los datos del cliente
        lblApeNom.setText("");
        lblDatosAdicionales.setText("");
        lblObservacion.setText("");

        CleverSCA objDatosCleverSCA = new CleverSCA();

        ObjEntidadAccesoClever.setFecha(new Date(System.currentTimeMillis())); //Cargo la fecha actual del sistema
        ObjEntidadAccesoClever.setTag(txtDatoLeido.getText().toString()); //Tag: Es el Dato del NFC con el que se hizo el intento de acceso

        objDatosCleverSCA.RegistrarAccesoPOST(this, ObjEntidadAccesoClever, ObjEntidadConfiguracion.getServidorPOST(), ObjEntidadConfiguracion.getBaseDatos(), new CleverSCA.CallbackRtaRegistrarAccesoPOST()
        {
            @Override
            public void rtaRegistrarAccesoPOST(RespuestaCleverSCA pRespuestaCleverSCA)
            {
                int color;

                // Each lookup fills only its own view, so the order in which the three answers
                // arrive does not matter.
                obtenerApeNomClientePOST(pRespuestaCleverSCA.getId_Cliente());
                obtenerDatosAdicionalesPOST(pRespuestaCleverSCA.getId_Cliente());
                obtenerFotoClientePOST(pRespuestaCleverSCA.getId_Cliente());

                // Only 1 means allowed. Any other value shows red and plays the error sound.
                if(pRespuestaCleverSCA.getFlag_Habilitado() == 1)
                {
                    color = Color.parseColor("#22B614"); //Parseo el color HTML a int
                    ObjSoundPool.play(SonidoOK,1,1,1,0,0); //Parametros(sonido_file,VolumenIzquierdo,VolumenDerecho,Prioridad,Loop(-1)/NoLoop(0),Velocidad)
                }
                else
                {
                    color = Color.parseColor("#DC2020"); //Parseo el color HTML a int
                    ObjSoundPool.play(SonidoError,1,1,1,0,0); //Parametros(sonido_file,VolumenIzquierdo,VolumenDerecho,Prioridad,Loop(-1)/NoLoop(0),Velocidad)
                }

                // handleResult calls setContentView, which replaces every view, so views are
                // looked up again instead of reusing fields that may point to detached ones.
                picFoto = findViewById(R.id.picFoto);
                picFoto.setBackgroundColor(color);
                lblObservacion = findViewById(R.id.lblObservacion);
                lblObservacion.setText(pRespuestaCleverSCA.getMensaje());
                btnEscanear = findViewById(R.id.btnLeerCB);
                // The buttons stay hidden until the timer's onFinish shows them again.
                btnEscanear.setVisibility(View.INVISIBLE);
                btnValidar = findViewById(R.id.btnValidar);
                btnValidar.setVisibility(View.INVISIBLE);

                if(!flagTimerEjecutando) //Si el timer no esta corriendo, inicio uno nuevo
                {
                    iniciarTimerMostrarPantalla(); //Timer para limpiar los datos luego de 5 segundos
                }
            }
        });
    }

    private void iniciarTimerMostrarPantalla()
    {
        // Both values are 5000, and with the interval equal to the total onTick runs at most once
        // before onFinish.
        timerLimpiezaPantalla = new CountDownTimer(tiempoRestanteTimer,TIEMPO_EN_PANTALLA_TIMER)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                flagTimerEjecutando = false; //El timer ya no esta ejecutandose

                picFoto = findViewById(R.id.picFoto);
                // ARGB with alpha 0x10 (16 of 255) is a nearly transparent black.
                picFoto.setBackgroundColor(Color.parseColor("#10000000")); //Le coloca un fondo transparente a la imagen original
                picFoto.setImageResource(R.mipmap.cliente_sinfoto);
                lblApeNom = findViewById(R.id.lblApeNom);
                lblApeNom.setText(R.string.lblApeNom);
                lblObservacion = findViewById(R.id.lblObservacion);
                lblObservacion.setText(R.string.lblObservacion);
                lblDatosAdicionales = findViewById(R.id.lblDatosAdicionales);
                lblDatosAdicionales.setText(R.string.lblDatosAdicionales);

                //Agrego nuevamente las propiedades que perdio el editText
                txtDatoLeido = findViewById(R.id.txtDatoLeido);
                txtDatoLeido.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //Vuelve a mostrar el texto sin ocultarlo
                txtDatoLeido.setText("");
                // A layout reset by the scanner creates a fresh EditText that gets back only the
                // editor action listener, so the click listener is attached again here.
                txtDatoLeido.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtDatoLeido.getText().clear();
                    }
                });

                btnEscanear = findViewById(R.id.btnLeerCB);
                btnEscanear.setVisibility(View.VISIBLE);
                btnValidar = findViewById(R.id.btnValidar);
                btnValidar.setVisibility(View.VISIBLE);
            }
        }.start();

        flagTimerEjecutando = true; //El timer esta ejecutandose
    }

    private void obtenerApeNomClientePOST(Integer pId_Cliente)
    {
        CleverSCA objDatosCleverSCA = new CleverSCA();

        objDatosCleverSCA.ObtenerApeNomClientePOST(this, pId_Cliente, ObjEntidadConfiguracion.getServidorPOST(), ObjEntidadConfiguracion.getBaseDatos(), new CleverSCA.CallbackRtaObtenerApeNomClientePOST()
        {
            @Override
            public void rtaObtenerApeNomClientePOST(String pApeNom)
            {
                // Only exact runs of three spaces are removed: "ABC   DEF" becomes "ABCDEF", and
                // four spaces leave one.
                pApeNom = pApeNom.replace("   ","");  //Quito los grupos de 3 espacios del nombre
                lblApeNom = findViewById(R.id.lblApeNom);
                lblApeNom.setText(pApeNom);
            }
        });
    }

    private void obtenerDatosAdicionalesPOST(Integer pId_Cliente)
    {
        CleverSCA objDatosCleverSCA = new CleverSCA();

        objDatosCleverSCA.ObtenerDatosAdicionalesPOST(this, pId_Cliente, ObjEntidadConfiguracion.getServidorPOST(), ObjEntidadConfiguracion.getBaseDatos(), new CleverSCA.CallbackRtaObtenerDatosAdicionalesPOST()
        {
            @Override
            public void rtaObtenerDatosAdicionalesPOST(String pDatosAdicionales)
            {
                lblDatosAdicionales = findViewById(R.id.lblDatosAdicionales);
                lblDatosAdicionales.setText(pDatosAdicionales);
            }
        });
    }

    private void obtenerFotoClientePOST(Integer pId_Cliente)
    {
        CleverSCA objDatosCleverSCA = new CleverSCA();

        objDatosCleverSCA.ObtenerFotoClientePOST(this, pId_Cliente, ObjEntidadConfiguracion.getServidorPOST(), ObjEntidadConfiguracion.getBaseDatos(), new CleverSCA.CallbackRtaObtenerFotoClientePOST()
        {
            @Override
            public void rtaObtenerFotoClientePOST(String pFotoClienteST)
            {
                // Base64.DEFAULT accepts line breaks in the text. If the bytes are not an image,
                // decodeByteArray returns null and the ImageView shows nothing.
                byte[] fotoArray = Base64.decode(pFotoClienteST,Base64.DEFAULT); //Retorna un array de bytes (binario)
                Bitmap fotoBitmap= BitmapFactory.decodeByteArray(fotoArray, 0, fotoArray.length);

                picFoto = findViewById(R.id.picFoto);
                picFoto.setImageBitmap(fotoBitmap);
            }
        });
    }

    class escanerZxing implements ZXingScannerView.ResultHandler
    {
        @Override
        public void handleResult(Result pResultadoLectura)
        {
            String codigoBarraLeido = pResultadoLectura.getText();

            // The layout is restored before the camera stops. From here on only newly found views
            // are live.
            setContentView(R.layout.activity_control_manual); //-->Reseteo los componentes visuales para que no queden datos de una lectura anterior
            //Detener el escaneo
            ObjEscaner.stopCamera();
            ObjEscaner = null; //Ya no se escanea: onResume no vuelve a abrir la camara

            //Pongo el codigo de barra leido en el textbox
            txtDatoLeido = findViewById(R.id.txtDatoLeido);
            txtDatoLeido.setOnEditorActionListener(oyenteDoneDatoLeido); //Done en el teclado vuelve a registrar el acceso
            // Each @ becomes two characters, a backslash and a double quote, so "A@B" becomes
            // A\"B.
            codigoBarraLeido = codigoBarraLeido.replace("@","\\\""); //Reemplazo cada @ leida por \" para buscar bien el Nro de Doc
            txtDatoLeido.setText(codigoBarraLeido);
            txtDatoLeido.setTransformationMethod(PasswordTransformationMethod.getInstance()); //Convierte el texto en puntos para que no lo vean en pantalla
            lblUsuarioControlador = findViewById(R.id.lblUsuarioControlador);
            // The label is rebuilt because the layout was reset. Unlike the label set after the
            // controller lookup, the user name is not uppercased here.
            lblUsuarioControlador.setText(ObjEntidadUsuario.getUsuario() + " - Controlador: (" + ObjEntidadAccesoClever.getId_Controlador() + ") " + ObjEntidadConfiguracion.getNroSerie());
        }
    }
}
