/*
 * Holds only static constants: string keys under which values are stored and read when passing
 * parameters between tasks, and integer codes naming the kind of response returned. Sender and
 * receiver must refer to the same constant, since each key string is the only link between them.
 */
package pfc.android.gestormensajeria.parametros;

/*
 * En esta clase serán definidas las constantes de los
 * parametros que se pasan entre tareas
 */
public class ParametrosNavegacion {

    /*
     * Parametros de busqueda
     */
    public static final String CADENA_BUSQUEDA = "cadena_busqueda";
    public static final String TIPO_MENSAJERIA_BUSQUEDA =
            "tipo_mensajeria_busqueda";
    /**
     * Each search field flag has its own key, so the three can be set independently of one
     * another.
     */
    public static final String BUSCAR_EN_REMITENTE = "buscar_en_remitente";
    public static final String BUSCAR_EN_ASUNTO = "buscar_en_asunto";
    public static final String BUSCAR_EN_MENSAJE = "buscar_en_mensaje";
    public static final String FECHA_DESDE = "fecha_desde";
    public static final String FECHA_HASTA = "fecha_hasta";

    /*
     * Parametros de mensajeria
     */
    public static final String GRUPO_DESTINATARIOS = "grupo_destinatarios";
    public static final String CONTENIDO_PLANTILLA_SELECCIONADA =
            "contenido_plantilla_seleccionada";
    
    /*
     * Parametros de contactos
     */
    public static final String CONTACTO_ID = "contacto_id";
    public static final String CONTACTO_NUMERO = "contacto_numero";
    public static final String CONTACTO_NOMBRE = "contacto_nombre";
    public static final String IDS_CONTACTOS_INCLUIDOS =
            "ids_contactos_incluidos";

    /*
     * Codigos de respuesta
     */
    public static final int PLANTILLA_OK = 1;
    /**
     * Codes 1 to 4 are all distinct, so a new code must take an unused value to stay
     * distinguishable.
     */
    public static final int GRUPO_OK = 2;
    public static final int CONTACTO_OK = 3;
    public static final int DETALLES_OK = 4;

    /*
     * Otros
     */
    public static final String HABILITAR_USAR_PLANTILLA =
            "habilitar_usar_plantilla";
    /**
     * Every key string in the class is unique; reusing one would make two parameters
     * indistinguishable.
     */
    public static final String MENSAJES_REMITENTE = "mensajes_remitente";
    public static final String ACTUALIZAR_POR_BORRADO =
            "actualizar_por_borrado";
}
