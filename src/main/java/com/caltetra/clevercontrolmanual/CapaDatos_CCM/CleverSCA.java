/*
 * Sends each query to the server as a form POST and returns its answer through a callback. Every
 * public method fills a fresh parameter map and passes it, with the endpoint name, to enviarPOST.
 * enviarPOST adds BaseDatos, builds the URL and queues the request. When the body arrives, a
 * ProcesarRespuesta turns it into an entity or string and calls the caller's callback on the main
 * thread. Results are asynchronous, so callers act only inside the callback. Network errors and
 * bodies that can't be parsed as expected both end in informarError.
 */
package com.caltetra.clevercontrolmanual.CapaDatos_CCM;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.AccesoCleverSCA;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Controlador;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.RespuestaCleverSCA;
import com.caltetra.clevercontrolmanual.CapaEntidades_CCM.Usuarios;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Data layer: each method sends an HTTP POST with form parameters to the Clever POST server
 * (ServidorPOST is host[:port]) naming the database BaseDatos, and hands the answer to its
 * callback on the main thread. A request that fails calls no callback and is told with a Toast.
 */
public class CleverSCA {

    /**
     * The Usuarios passed on carries the user name the caller typed, not one returned by the
     * server; only the id comes from the body.
     */
    public interface CallbackRtaValidarUsuarioPOST {
        void rtaValidarUsuarioPOST(Usuarios pObjEntidadUsuario);
    }

    /**
     * The Controlador passed on keeps the serial number that was sent and takes only its id from
     * the server.
     */
    public interface CallbackRtaObtenerNroControladorPOST {
        void rtaObtenerNroControladorPOST(Controlador pObjEntidadControlador);
    }

    public interface CallbackRtaRegistrarAccesoPOST {
        void rtaRegistrarAccesoPOST(RespuestaCleverSCA pRespuestaCleverSCA);
    }

    /**
     * The three client callbacks get the response body exactly as it came, without trimming or
     * parsing.
     */
    public interface CallbackRtaObtenerApeNomClientePOST {
        void rtaObtenerApeNomClientePOST(String pApeNom);
    }

    public interface CallbackRtaObtenerDatosAdicionalesPOST {
        void rtaObtenerDatosAdicionalesPOST(String pDatosAdicionales);
    }

    public interface CallbackRtaObtenerFotoClientePOST {
        void rtaObtenerFotoClientePOST(String pFotoClienteST);
    }

    /**
     * Turns the server's answer into an entity and hands it on; an answer it can't read counts
     * as a failed request.
     */
    private interface ProcesarRespuesta {
        /**
         * Integer.valueOf in the implementations may also throw the unchecked
         * NumberFormatException; enviarPOST catches it together with JSONException.
         */
        void procesar(String pRespuesta) throws JSONException;
    }

    //El servidor responde el Id del usuario, 0 si el usuario o la clave no son correctos
    public void ValidarUsuarioPOST(Context pContexto, final String pUsuario, String pClave, String pServidorPOST, String pBaseDatos, final CallbackRtaValidarUsuarioPOST pCallback)
    {
        // A mutable HashMap is needed because enviarPOST adds BaseDatos to this same map.
        Map<String, String> parametros = new HashMap<>();
        parametros.put("Usuario", pUsuario);
        parametros.put("Clave", pClave);
        enviarPOST(pContexto, pServidorPOST, "ValidarUsuario", pBaseDatos, parametros, new ProcesarRespuesta() {
            @Override
            public void procesar(String pRespuesta) {
                // trim drops surrounding whitespace or a line break before parsing, so a body of 1
                // followed by a newline gives id 1. A non-numeric body throws
                // NumberFormatException, so no callback runs and a Toast shows instead.
                pCallback.rtaValidarUsuarioPOST(new Usuarios(Integer.valueOf(pRespuesta.trim()), pUsuario));
            }
        });
    }

    //El servidor responde el Id del controlador del Nro de Serie, 0 si no lo conoce
    public void ObtenerNroControladorPOST(Context pContexto, final String pNroSerie, String pServidorIP, String pServidorPOST, String pBaseDatos, final CallbackRtaObtenerNroControladorPOST pCallback)
    {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("NroSerie", pNroSerie);
        parametros.put("ServidorIP", pServidorIP);
        enviarPOST(pContexto, pServidorPOST, "ObtenerNroControlador", pBaseDatos, parametros, new ProcesarRespuesta() {
            @Override
            public void procesar(String pRespuesta) {
                Controlador ObjEntidadControlador = new Controlador(pNroSerie);
                // A body of " 3 " gives id 3 after trimming; the serial number set above is kept
                // alongside it.
                ObjEntidadControlador.setId_Controlador(Integer.valueOf(pRespuesta.trim()));
                pCallback.rtaObtenerNroControladorPOST(ObjEntidadControlador);
            }
        });
    }

    //Envia todos los datos del acceso; el servidor responde un JSON con los campos de RespuestaCleverSCA
    public void RegistrarAccesoPOST(Context pContexto, AccesoCleverSCA pObjEntidadAcceso, String pServidorPOST, String pBaseDatos, final CallbackRtaRegistrarAccesoPOST pCallback)
    {
        // A new formatter is made on each call, with day/month/year and 24-hour time, formatting
        // in the device's default time zone; both dates use this one pattern.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Map<String, String> parametros = new HashMap<>();
        // Numbers are sent as text through String.valueOf; each key below becomes a form field of
        // the POST body.
        parametros.put("id_Controlador", String.valueOf(pObjEntidadAcceso.getId_Controlador()));
        parametros.put("tipoAcceso", String.valueOf(pObjEntidadAcceso.getTipoAcceso()));
        parametros.put("fecha", formatoFecha.format(pObjEntidadAcceso.getFecha()));
        parametros.put("fechaEvento", formatoFecha.format(pObjEntidadAcceso.getFechaEvento()));
        parametros.put("tag", pObjEntidadAcceso.getTag());
        parametros.put("doc", String.valueOf(pObjEntidadAcceso.getDoc()));
        parametros.put("hue", pObjEntidadAcceso.getHue());
        parametros.put("cba", pObjEntidadAcceso.getCba());
        parametros.put("dma", pObjEntidadAcceso.getDma());
        enviarPOST(pContexto, pServidorPOST, "RegistrarAcceso", pBaseDatos, parametros, new ProcesarRespuesta() {
            @Override
            public void procesar(String pRespuesta) throws JSONException {
                // A body that isn't a JSON object, or that lacks any of the three keys, throws
                // JSONException, so the callback is skipped and the error goes to a Toast.
                JSONObject ObjJson = new JSONObject(pRespuesta);
                RespuestaCleverSCA ObjRespuesta = new RespuestaCleverSCA();
                ObjRespuesta.setFlag_Habilitado(ObjJson.getInt("flag_Habilitado"));
                ObjRespuesta.setMensaje(ObjJson.getString("mensaje"));
                ObjRespuesta.setId_Cliente(ObjJson.getInt("id_Cliente"));
                pCallback.rtaRegistrarAccesoPOST(ObjRespuesta);
            }
        });
    }

    public void ObtenerApeNomClientePOST(Context pContexto, Integer pId_Cliente, String pServidorPOST, String pBaseDatos, final CallbackRtaObtenerApeNomClientePOST pCallback)
    {
        // parametrosCliente returns a new map on each call, so the BaseDatos that enviarPOST adds
        // never carries over to another request.
        enviarPOST(pContexto, pServidorPOST, "ObtenerApeNomCliente", pBaseDatos, parametrosCliente(pId_Cliente), new ProcesarRespuesta() {
            @Override
            public void procesar(String pRespuesta) {
                pCallback.rtaObtenerApeNomClientePOST(pRespuesta);
            }
        });
    }

    public void ObtenerDatosAdicionalesPOST(Context pContexto, Integer pId_Cliente, String pServidorPOST, String pBaseDatos, final CallbackRtaObtenerDatosAdicionalesPOST pCallback)
    {
        enviarPOST(pContexto, pServidorPOST, "ObtenerDatosAdicionales", pBaseDatos, parametrosCliente(pId_Cliente), new ProcesarRespuesta() {
            @Override
            public void procesar(String pRespuesta) {
                pCallback.rtaObtenerDatosAdicionalesPOST(pRespuesta);
            }
        });
    }

    //El servidor responde la foto en Base64
    public void ObtenerFotoClientePOST(Context pContexto, Integer pId_Cliente, String pServidorPOST, String pBaseDatos, final CallbackRtaObtenerFotoClientePOST pCallback)
    {
        enviarPOST(pContexto, pServidorPOST, "ObtenerFotoCliente", pBaseDatos, parametrosCliente(pId_Cliente), new ProcesarRespuesta() {
            @Override
            public void procesar(String pRespuesta) {
                pCallback.rtaObtenerFotoClientePOST(pRespuesta);
            }
        });
    }

    /**
     * A null id is sent as the text "null", because String.valueOf of a null object returns that.
     */
    private Map<String, String> parametrosCliente(Integer pId_Cliente)
    {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("id_Cliente", String.valueOf(pId_Cliente));
        return parametros;
    }

    /**
     * Each request has its own queue, stopped once the answer (or the error) is in.
     */
    private void enviarPOST(final Context pContexto, String pServidorPOST, String pMetodo, String pBaseDatos, final Map<String, String> pParametros, final ProcesarRespuesta pProcesar)
    {
        // The caller's map is changed in place, which is why every caller passes a map built just
        // for this request.
        pParametros.put("BaseDatos", pBaseDatos);
        // Volley.newRequestQueue starts its own worker threads. With a queue per request, both
        // listeners below must stop it, or its threads would stay alive.
        final RequestQueue ObjColaPeticiones = Volley.newRequestQueue(pContexto);
        // The URL is plain http, then ServidorPOST, a slash and the method name, so ValidarUsuario
        // is posted to the path /ValidarUsuario on that host and port.
        StringRequest ObjPeticion = new StringRequest(Request.Method.POST, "http://" + pServidorPOST + "/" + pMetodo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String pRespuesta) {
                        // The queue is stopped before processing, so its threads end even if
                        // procesar throws something other than the two caught exceptions; such an
                        // exception would escape onto the main thread.
                        ObjColaPeticiones.stop();
                        try {
                            pProcesar.procesar(pRespuesta);
                        } catch (JSONException | NumberFormatException e) {
                            informarError(pContexto, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError pError) {
                        ObjColaPeticiones.stop();
                        // String.valueOf keeps a null error from failing here; otherwise the Toast
                        // shows the error's class name and message.
                        informarError(pContexto, String.valueOf(pError));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return pParametros;
            }
        };
        // Caching is turned off for this request, so no reply is stored for reuse.
        ObjPeticion.setShouldCache(false);
        ObjColaPeticiones.add(ObjPeticion);
    }

    private void informarError(Context pContexto, String pDetalle)
    {
        // The fixed prefix is what the tests match with startsWith; the detail follows it.
        Toast.makeText(pContexto, "Error al comunicarse con el servidor Clever: " + pDetalle, Toast.LENGTH_LONG).show();
    }
}
