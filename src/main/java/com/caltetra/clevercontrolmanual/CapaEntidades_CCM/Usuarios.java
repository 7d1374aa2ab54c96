package com.caltetra.clevercontrolmanual.CapaEntidades_CCM;

import java.io.Serializable;

/**
 * The logged-in user, handed from the login to ControlManual as the "usuario" extra. An id of 0
 * means the server refused the user and password.
 */
public class Usuarios implements Serializable {
    private Integer id_Usuario;
    private String usuario;

    public Usuarios(Integer pId_Usuario, String pUsuario) {
        this.id_Usuario = pId_Usuario;
        this.usuario = pUsuario;
    }

    public Integer getId_Usuario() {
        return id_Usuario;
    }

    public String getUsuario() {
        return usuario;
    }
}
