// Stand-in for the Clever server (its POST web service and its database), which can't be had here.
// It serves the app's CleverSCA requests on 127.0.0.1 from the plain data file beside it; the
// database's name (BaseDatos) is that file's name without ".txt". Started by hand with
//   java stubs/clever/ServidorClever.java [port, default 8080] [data file, default stubs/clever/CLEVER.txt]
// and by the tests with ServidorClever.iniciar(0, file).
package clever;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ServidorClever {
    public final HttpServer servidor;
    /** Each access registered, as printed. */
    public final List<String> accesos = new ArrayList<>();
    private final Path carpeta;
    private final String baseDatos;
    private final List<String[]> filas = new ArrayList<>();

    private ServidorClever(int pPuerto, Path pArchivoDatos) throws IOException {
        carpeta = pArchivoDatos.toAbsolutePath().getParent();
        baseDatos = pArchivoDatos.getFileName().toString().replaceFirst("\\.txt$", "");
        for (String linea : Files.readAllLines(pArchivoDatos, StandardCharsets.UTF_8)) {
            if (!linea.isEmpty() && !linea.startsWith("#")) {
                filas.add(linea.split("\\|", -1));
            }
        }
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPuerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public static ServidorClever iniciar(int pPuerto, Path pArchivoDatos) throws IOException {
        return new ServidorClever(pPuerto, pArchivoDatos);
    }

    public static void main(String[] args) throws IOException {
        ServidorClever clever = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/clever/CLEVER.txt"));
        System.out.println("Servidor Clever (stand-in) en 127.0.0.1:" + clever.servidor.getAddress().getPort()
                + ", BaseDatos " + clever.baseDatos);
    }

    /** The data file's row of this type whose column pColumna is pValor, or null. */
    private String[] buscar(String pTipo, int pColumna, String pValor) {
        for (String[] fila : filas) {
            if (fila[0].equals(pTipo) && fila[pColumna].equals(pValor)) {
                return fila;
            }
        }
        return null;
    }

    private void atender(HttpExchange pIntercambio) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        try (InputStream cuerpo = pIntercambio.getRequestBody()) {
            for (String par : new String(cuerpo.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] claveValor = par.split("=", 2);
                if (claveValor.length == 2) {
                    parametros.put(URLDecoder.decode(claveValor[0], "UTF-8"), URLDecoder.decode(claveValor[1], "UTF-8"));
                }
            }
        }
        int estado = 200;
        String respuesta;
        String[] cliente = buscar("cliente", 1, parametros.getOrDefault("id_Cliente", ""));
        if (!baseDatos.equals(parametros.get("BaseDatos"))) {
            estado = 404;
            respuesta = "Base de datos desconocida: " + parametros.get("BaseDatos");
        } else switch (pIntercambio.getRequestURI().getPath()) {
            case "/ValidarUsuario":
                String[] usuario = buscar("usuario", 2, parametros.getOrDefault("Usuario", ""));
                respuesta = usuario != null && usuario[3].equals(parametros.get("Clave")) ? usuario[1] : "0";
                break;
            case "/ObtenerNroControlador":
                String[] controlador = buscar("controlador", 2, parametros.getOrDefault("NroSerie", ""));
                respuesta = controlador != null ? controlador[1] : "0";
                break;
            case "/RegistrarAcceso":
                respuesta = registrarAcceso(parametros);
                break;
            case "/ObtenerApeNomCliente":
                respuesta = cliente != null ? cliente[4] : "";
                break;
            case "/ObtenerDatosAdicionales":
                respuesta = cliente != null ? cliente[7] : "";
                break;
            case "/ObtenerFotoCliente":
                respuesta = cliente != null ? Base64.getEncoder().encodeToString(Files.readAllBytes(carpeta.resolve(cliente[8]))) : "";
                break;
            default:
                estado = 404;
                respuesta = "Metodo desconocido";
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        pIntercambio.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        pIntercambio.sendResponseHeaders(estado, bytes.length);
        pIntercambio.getResponseBody().write(bytes);
        pIntercambio.close();
    }

    /**
     * Finds the client whose DNI is the tag or one of its fields (a DNI barcode, with its fields
     * separated by \"), or whose NFC tag id is the tag; keeps and prints the access.
     */
    private String registrarAcceso(Map<String, String> pParametros) {
        String tag = pParametros.getOrDefault("tag", "");
        List<String> campos = Arrays.asList(tag.split(Pattern.quote("\\\"")));
        String[] cliente = null;
        for (String[] fila : filas) {
            if (fila[0].equals("cliente") && (campos.contains(fila[2]) || tag.equalsIgnoreCase(fila[3]))) {
                cliente = fila;
            }
        }
        String flag = cliente != null ? cliente[5] : "0";
        String mensaje = cliente != null ? cliente[6] : "Credencial no registrada";
        String idCliente = cliente != null ? cliente[1] : "0";
        String acceso = "Acceso: controlador " + pParametros.get("id_Controlador") + ", tipo " + pParametros.get("tipoAcceso")
                + ", fecha " + pParametros.get("fecha") + ", tag " + tag + ", cliente " + idCliente + ", habilitado " + flag;
        synchronized (accesos) {
            accesos.add(acceso);
        }
        System.out.println(acceso);
        return "{\"flag_Habilitado\":" + flag + ",\"mensaje\":\"" + mensaje.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"id_Cliente\":" + idCliente + "}";
    }
}
