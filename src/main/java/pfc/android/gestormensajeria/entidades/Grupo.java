package pfc.android.gestormensajeria.entidades;

import java.util.HashSet;
import java.util.Set;

/*
 * Esta clase representa un grupo de destinatarios identificado por su nombre.
 */
public class Grupo {

    // Atributos que identifican el grupo
    private String nombre;

    // Conjunto de destinatarios que componen el grupo
    private Set<ComponenteGrupo> destinatarios;


    public Grupo(String nombre) {
        this.nombre = nombre;
        destinatarios = new HashSet();
    }

    public Grupo(String nombre, Set<ComponenteGrupo> destinatarios) {
        // Delegating first creates the empty set, so the following addAll has a target to add
        // into.
        this(nombre);
        incluirDestinatarios(destinatarios);
    }

    /*
     * Getters
     */
    public String getNombre() {
        return nombre;
    }

    public Set<ComponenteGrupo> getDestinatarios() {
        // Returns the live set, not a copy; changes made by callers alter this group.
        return destinatarios;
    }

    /*
     * Setters
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setDestinatarios(Set<ComponenteGrupo> destinatarios) {
        // The given set is kept as is; a null here makes later inclusions throw.
        this.destinatarios = destinatarios;
    }

    /*
     * Funciones
     */
    public void incluirDestinatarios(Set<ComponenteGrupo> destinatarios){
        this.destinatarios.addAll(destinatarios);
    }
    
    public void incluirDestinatario(ComponenteGrupo destinatario){
        this.destinatarios.add(destinatario);
    }
}
