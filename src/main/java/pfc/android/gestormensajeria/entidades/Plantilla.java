/*
 * A message template with an id, a name and its text, all set once by the constructor and exposed
 * only through getters.
 */
package pfc.android.gestormensajeria.entidades;

/*
 * Esta clase representa una plantilla de mensaje identificada por su nombre.
 */
public class Plantilla {

    // Atributos que identifican la plantilla
    private Integer id;
    private String nombre;

    // Texto de la plantilla
    private String contenido;


    public Plantilla(Integer id, String nombre, String contenido) {
        this.id = id;
        this.nombre = nombre;
        this.contenido = contenido;
    }

    /*
     * Getters
     */
    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getContenido() {
        return contenido;
    }
}
