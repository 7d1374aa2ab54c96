/*
 * Pairs a serial number given at construction with a numeric id that callers set later.
 */
package com.caltetra.clevercontrolmanual.CapaEntidades_CCM;

public class Controlador {
    /**
     * The constructor leaves this at 0 until setId_Controlador is called.
     */
    private Integer id_Controlador = 0;
    private String nro_Serie;

    public Controlador(String pNro_Serie) {
        this.nro_Serie = pNro_Serie;
    }

    public Integer getId_Controlador() {
        return id_Controlador;
    }

    public void setId_Controlador(Integer id_Controlador) {
        this.id_Controlador = id_Controlador;
    }

    public String getNro_Serie() {
        return nro_Serie;
    }

    public void setNro_Serie(String nro_Serie) {
        this.nro_Serie = nro_Serie;
    }
}
