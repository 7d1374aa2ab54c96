/*
 * Groups four connection settings as strings, set together through the constructor and changed one
 * by one through setters. The class can be written with standard Java serialization.
 */
package com.caltetra.clevercontrolmanual.CapaEntidades_CCM;

import java.io.Serializable;

/**
 * Java serialization works because every field is a String; with no serialVersionUID declared, the
 * JVM derives one from the class structure.
 */
public class Configuraciones implements Serializable {
    private String nroSerie;
    private String servidorIP;
    private String servidorPOST;
    private String baseDatos;

    /**
     * All four parameters are Strings in the order serial, IP, POST, database, so passing them in
     * the wrong order still compiles.
     */
    public Configuraciones(String pNroSerie, String pServidorIP, String pServidorPOST, String pBaseDatos) {
        this.nroSerie = pNroSerie;
        this.servidorIP = pServidorIP;
        this.servidorPOST = pServidorPOST;
        this.baseDatos = pBaseDatos;
    }

    public String getNroSerie() {
        return nroSerie;
    }

    public void setNroSerie(String nroSerie) {
        this.nroSerie = nroSerie;
    }

    public String getServidorIP() {
        return servidorIP;
    }

    public void setServidorIP(String servidorIP) {
        this.servidorIP = servidorIP;
    }

    public String getServidorPOST() {
        return servidorPOST;
    }

    public void setServidorPOST(String servidorPOST) {
        this.servidorPOST = servidorPOST;
    }

    public String getBaseDatos() {
        return baseDatos;
    }

    public void setBaseDatos(String baseDatos) {
        this.baseDatos = baseDatos;
    }
}
