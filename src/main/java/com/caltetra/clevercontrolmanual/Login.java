/*
 * Decides at start whether a stored login lets the user skip this screen, and otherwise logs in
 * against the server. onCreate checks the stored user id and, if it isn't "0", opens ControlManual
 * at once. btnIngresar checks the fields, reads the settings and validates the user
 * asynchronously. It saves the id and name and opens ControlManual only when the server returns a
 * non-zero id. Settings are read from preferences on each use, both for the request and again for
 * the extras, so the latest saved values apply.
 */
package com.caltetra.clevercontrolmanual;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caltetra.clevercontrolmanual.CapaDatos_CCM.CleverSCA;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Configuraciones;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Usuarios;

/**
 * Launcher: logs the user in on the Clever server and opens ControlManual with the settings and
 * the user. A stored login (kept in the "configuraciones" preferences) goes straight on.
 */
public class Login extends AppCompatActivity {

    private EditText txtUsuario;
    private EditText txtClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUsuario = findViewById(R.id.txtUsuario);
        txtClave = findViewById(R.id.txtClave);

        //Si quedo un usuario logueado, paso directo al control (el login queda detras, para cuando se desloguee)
        SharedPreferences objConfiguraciones = getSharedPreferences("configuraciones", Context.MODE_PRIVATE);
        // The id is kept as a string with "0" as the default, so a missing key and a cleared login
        // both mean nobody is logged in.
        String idUsuarioLogin = objConfiguraciones.getString("Id_Usuario_Login", "0");
        if(!idUsuarioLogin.equals("0"))
        {
            abrirControlManual(new Usuarios(Integer.valueOf(idUsuarioLogin), objConfiguraciones.getString("Usuario_Login", "")));
        }
    }

    public void btnIngresar(View pVista)
    {
        String usuario = txtUsuario.getText().toString();
        String clave = txtClave.getText().toString();
        // Only truly empty text is refused; a value made of spaces is sent as typed.
        if(usuario.isEmpty() || clave.isEmpty())
        {
            Toast.makeText(this, "Debe Ingresar Usuario y Clave", Toast.LENGTH_SHORT).show();
            return;
        }

        Configuraciones ObjEntidadConfiguraciones = cargarConfiguraciones();
        new CleverSCA().ValidarUsuarioPOST(this, usuario, clave, ObjEntidadConfiguraciones.getServidorPOST(), ObjEntidadConfiguraciones.getBaseDatos(), new CleverSCA.CallbackRtaValidarUsuarioPOST()
        {
            @Override
            public void rtaValidarUsuarioPOST(Usuarios pObjEntidadUsuario)
            {
                // A refused login stores nothing, so the preferences keep whatever login state
                // they already had.
                if(pObjEntidadUsuario.getId_Usuario() == 0)
                {
                    Toast.makeText(Login.this, "Usuario o Clave incorrectos", Toast.LENGTH_SHORT).show();
                    return;
                }
                //Guardo el usuario logueado, ConfigApp y ControlManual lo limpian
                SharedPreferences.Editor objEditor = getSharedPreferences("configuraciones", Context.MODE_PRIVATE).edit();
                objEditor.putString("Id_Usuario_Login", String.valueOf(pObjEntidadUsuario.getId_Usuario()));
                objEditor.putString("Usuario_Login", pObjEntidadUsuario.getUsuario());
                // commit writes synchronously, so the login is on disk before ControlManual opens
                // and can later clear it.
                objEditor.commit();
                abrirControlManual(pObjEntidadUsuario);
            }
        });
    }

    public void btnConfiguracion(View pVista)
    {
        startActivity(new Intent(this, ConfigApp.class));
    }

    //Lee las configuraciones con las mismas claves que guarda ConfigApp
    private Configuraciones cargarConfiguraciones()
    {
        // Missing keys become empty strings, the same empty value ConfigApp stores for an unset
        // BaseDatos.
        SharedPreferences objConfiguraciones = getSharedPreferences("configuraciones", Context.MODE_PRIVATE);
        return new Configuraciones(
                objConfiguraciones.getString("NroSerie", ""),
                objConfiguraciones.getString("ServidorIP", ""),
                objConfiguraciones.getString("ServidorPOST", ""),
                objConfiguraciones.getString("BaseDatos", ""));
    }

    private void abrirControlManual(Usuarios pObjEntidadUsuario)
    {
        Intent objIntent = new Intent(this, ControlManual.class);
        // Both extras travel as Serializable objects, which is how the tests read them back with
        // getSerializableExtra.
        objIntent.putExtra("configuraciones", cargarConfiguraciones());
        objIntent.putExtra("usuario", pObjEntidadUsuario);
        startActivity(objIntent);
    }
}
