/*
 * Value object for one member of a group: the group row's id, the group name, and the chosen
 * contact's id and name. All are set once in the constructor and only read through getters, since
 * there are no setters.
 */
package pfc.android.gestormensajeria.entidades;

/*
 * Esta clase representa un miembro de un grupo: un contacto del telefono
 * incluido en el grupo identificado por su nombre.
 */
public class ComponenteGrupo {

    // Identificador del registro en la tabla de grupos
    private Integer id;

    // Nombre del grupo al que pertenece
    private String nombre;

    // Identificador y nombre del contacto
    private Integer idDestinatario;
    private String nombreDestinatario;


    /**
     * Nothing is checked here, so any argument may be null.
     */
    public ComponenteGrupo(Integer id, String nombre, Integer idDestinatario, String nombreDestinatario) {
        this.id = id;
        this.nombre = nombre;
        this.idDestinatario = idDestinatario;
        this.nombreDestinatario = nombreDestinatario;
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

    public Integer getIdDestinatario() {
        return idDestinatario;
    }

    public String getNombreDestinatario() {
        return nombreDestinatario;
    }
}
