package com.caltetra.clevercontrolmanual;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Configuraciones;

/**
 * Edits the device settings kept in the "configuraciones" preferences file.
 */
public class ConfigApp extends AppCompatActivity {

    private EditText txtNroSerie; //Numero de Serie de Celular - APP
    private EditText txtDireccionServidorPOST; //Direccion IP Servidor Clever POST
    private EditText txtServidorAdmin; //Direccion IP Servidor Clever Administrativo
    private EditText txtBaseDatos; //Base de Datos a conectar en el servidor

    private Configuraciones ObjEntidadConfiguraciones; //Entidad donde se guardan las Configuraciones del Dispositivo

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_app);

        //CasteoEditText
        txtNroSerie = findViewById(R.id.txtNroSerie);
        txtDireccionServidorPOST = findViewById(R.id.txtDireccionServidorPOST);
        txtServidorAdmin = findViewById(R.id.txtServidorAdmin);
        txtBaseDatos = findViewById(R.id.txtBaseDatos);

        cargarConfiguraciones(); //Al cargar la pantalla, sino se cargan los datos se ponen por defecto
    }

    /**
     * A key that was never saved loads as "", so a first run shows empty fields.
     */
    private void cargarConfiguraciones() {
        //Obtiene las Configuraciones guardadas
        SharedPreferences objConfiguraciones = getSharedPreferences("configuraciones",Context.MODE_PRIVATE);
        //Carga las Configuraciones a la Entidad
        ObjEntidadConfiguraciones = new Configuraciones(
                objConfiguraciones.getString("NroSerie", ""),
                objConfiguraciones.getString("ServidorIP", ""),
                objConfiguraciones.getString("ServidorPOST", ""),
                objConfiguraciones.getString("BaseDatos",""));

        //Muestro en pantalla las configuraciones
        txtNroSerie.setText(ObjEntidadConfiguraciones.getNroSerie());
        txtDireccionServidorPOST.setText(ObjEntidadConfiguraciones.getServidorPOST());
        txtServidorAdmin.setText(ObjEntidadConfiguraciones.getServidorIP());
        txtBaseDatos.setText(ObjEntidadConfiguraciones.getBaseDatos());
    }

    /**
     * NroSerie, ServidorPOST and ServidorIP are required here, but BaseDatos may be empty.
     * ControlManual only asks for the controller number when BaseDatos is also set.
     */
    public void btnGuardarConf(View pVista)
    {
        // The entity is updated before validation, so a rejected save still leaves the typed
        // values in memory, while the stored preferences stay unchanged.
        ObjEntidadConfiguraciones.setNroSerie(txtNroSerie.getText().toString());
        ObjEntidadConfiguraciones.setServidorPOST(txtDireccionServidorPOST.getText().toString());
        ObjEntidadConfiguraciones.setServidorIP(txtServidorAdmin.getText().toString());
        ObjEntidadConfiguraciones.setBaseDatos(txtBaseDatos.getText().toString());

        //Antes de guardar, me fijo que todos los datos obligatorios esten cargados
        if(!ObjEntidadConfiguraciones.getNroSerie().isEmpty() && !ObjEntidadConfiguraciones.getServidorPOST().isEmpty() && !ObjEntidadConfiguraciones.getServidorIP().isEmpty())
        {
            //Obtiene las Configuraciones guardadas
            SharedPreferences objConfiguracionesGuardar = getSharedPreferences("configuraciones",Context.MODE_PRIVATE);
            //Para realizar cambios en las preferencias compartidas, se usa un Editor
            SharedPreferences.Editor objEditor = objConfiguracionesGuardar.edit();
            //Guarda las nuevas Configuraciones en Variables Compartidas
            objEditor.putString("NroSerie",ObjEntidadConfiguraciones.getNroSerie());
            objEditor.putString("ServidorPOST",ObjEntidadConfiguraciones.getServidorPOST());
            objEditor.putString("ServidorIP",ObjEntidadConfiguraciones.getServidorIP());
            objEditor.putString("BaseDatos",ObjEntidadConfiguraciones.getBaseDatos());
            // Every successful save also clears the stored login (id "0", empty user name), so
            // saving settings always logs the user out.
            objEditor.putString("Id_Usuario_Login","0");
            objEditor.putString("Usuario_Login","");
            // commit writes synchronously, so the values are on disk before finish closes the
            // screen.
            objEditor.commit();
            finish();
        }
        else
        {
            Toast.makeText(this,"DEBE COMPLETAR TODOS LOS DATOS",Toast.LENGTH_SHORT).show();
        }
    }
}
