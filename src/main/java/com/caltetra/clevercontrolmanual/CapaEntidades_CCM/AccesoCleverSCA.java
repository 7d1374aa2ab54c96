/*
 * Carries one access event as mutable fields read and written through getters and setters. Every
 * field except fechaEvento gets its starting value where it is declared, and the constructor fills
 * fechaEvento and resets the five text and number fields. As a result, a new instance has a value
 * in every field before any setter runs.
 */
package com.caltetra.clevercontrolmanual.CapaEntidades_CCM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccesoCleverSCA {
    private Integer id_Controlador = 0;
    /**
     * Starts as the character 'E'; nothing in this class limits which characters a caller may set.
     */
    private Character tipoAcceso = 'E';
    /**
     * Captures the moment the object is built, not when it is later read or sent.
     */
    private Date fecha = new Date(System.currentTimeMillis());
    /**
     * Has no initializer, so it depends on the constructor to receive a value.
     */
    private Date fechaEvento;

    private String tag;
    private Integer doc;
    private String hue;
    private String cba;
    private String dma;


    public AccesoCleverSCA() {
        try {
            // Parses fixed text as midnight of 1 January 1900 in the JVM's default time zone; the
            // text matches the pattern, so the parse succeeds.
            fechaEvento = new SimpleDateFormat("dd/MM/yyyy").parse("01/01/1900");
        } catch (ParseException e) {
        }
        // Empty strings and zero make the fields readable without null checks until a setter
        // replaces them.
        tag = "";
        doc = 0;
        hue = "";
        cba = "";
        dma = "";
    }

    public Integer getId_Controlador() {
        return id_Controlador;
    }

    /**
     * Stores the argument as given, null included; none of the setters here check or copy their
     * input.
     */
    public void setId_Controlador(Integer id_Controlador) {
        this.id_Controlador = id_Controlador;
    }

    public Character getTipoAcceso() {
        return tipoAcceso;
    }

    public void setTipoAcceso(Character tipoAcceso) {
        this.tipoAcceso = tipoAcceso;
    }


    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFechaEvento() {
        return fechaEvento;
    }

    public void setFechaEvento(Date fechaEvento) {
        this.fechaEvento = fechaEvento;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getDoc() {
        return doc;
    }

    public void setDoc(Integer doc) {
        this.doc = doc;
    }

    public String getHue() {
        return hue;
    }

    public void setHue(String hue) {
        this.hue = hue;
    }

    public String getCba() {
        return cba;
    }

    public void setCba(String cba) {
        this.cba = cba;
    }

    public String getDma() {
        return dma;
    }

    public void setDma(String dma) {
        this.dma = dma;
    }
}
