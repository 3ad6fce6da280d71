/*
 * Holds one received message as plain strings set once by the constructor. Only the id, the body
 * and the formatted date have getters, and those are exactly what the search screen uses to list
 * and delete messages.
 */
package pfc.android.gestormensajeria.entidades;

/*
 * Esta clase representa un mensaje recibido de un remitente.
 */
public class Mensaje {

    // Atributos que identifican el mensaje
    private String id;
    private String remitente;

    // Contenido del mensaje
    private String asunto;
    private String texto;

    // Fecha formateada y fecha en milisegundos
    private String fecha;
    private String fechaEnMilisegundos;


    public Mensaje(String id, String remitente, String asunto, String texto, String fecha,
                   String fechaEnMilisegundos) {
        this.id = id;
        this.remitente = remitente;
        this.asunto = asunto;
        this.texto = texto;
        this.fecha = fecha;
        this.fechaEnMilisegundos = fechaEnMilisegundos;
    }

    /*
     * Getters
     */
    public String getId() {
        return id;
    }

    public String getTexto() {
        return texto;
    }

    public String getFecha() {
        return fecha;
    }
}
