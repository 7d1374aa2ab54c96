/*
 * Holds a reply's values as mutable fields, each starting at zero or an empty string. Callers
 * change the fields only through the setters.
 */
package com.caltetra.clevercontrolmanual.CapaEntidades_CCM;

public class RespuestaCleverSCA {
    /**
     * Stored as an Integer rather than a boolean, starting at 0; no code here restricts its
     * values.
     */
    private Integer flag_Habilitado = 0;
    /**
     * Text fields start empty, so their getters return "" rather than null unless a caller sets
     * null.
     */
    private String mensaje = "";
    private String info = "";
    private String foto = "";
    private Integer id_Cliente = 0;
    private Integer id_Cliente_Ref = 0;
    private Integer tiempo_Mensaje = 0;

    /**
     * Leaves every field at its declared default, so a reply built and never filled reads as 0 and
     * "" throughout.
     */
    public RespuestaCleverSCA() {
    }

    public Integer getFlag_Habilitado() {
        return flag_Habilitado;
    }

    /**
     * Accepts any Integer, null included, with no range check.
     */
    public void setFlag_Habilitado(Integer flag_Habilitado) {
        this.flag_Habilitado = flag_Habilitado;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Integer getId_Cliente() {
        return id_Cliente;
    }

    public void setId_Cliente(Integer id_Cliente) {
        this.id_Cliente = id_Cliente;
    }

    public Integer getId_Cliente_Ref() {
        return id_Cliente_Ref;
    }

    public void setId_Cliente_Ref(Integer id_Cliente_Ref) {
        this.id_Cliente_Ref = id_Cliente_Ref;
    }

    public Integer getTiempo_Mensaje() {
        return tiempo_Mensaje;
    }

    public void setTiempo_Mensaje(Integer tiempo_Mensaje) {
        this.tiempo_Mensaje = tiempo_Mensaje;
    }
}
