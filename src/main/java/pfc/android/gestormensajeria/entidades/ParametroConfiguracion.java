/*
 * A configuration parameter with its code, value and description, fixed at construction. The
 * configuration screen finds parameters by code in a map, so only the value and the description
 * are read from here.
 */
package pfc.android.gestormensajeria.entidades;

/*
 * Esta clase representa un parametro de configuracion de la aplicacion.
 */
public class ParametroConfiguracion {

    // Codigo que identifica el parametro
    private String codigo;

    // Valor y descripcion del parametro
    private String valor;
    private String descripcion;


    public ParametroConfiguracion(String codigo, String valor, String descripcion) {
        this.codigo = codigo;
        this.valor = valor;
        this.descripcion = descripcion;
    }

    /*
     * Getters
     */
    public String getValor() {
        return valor;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
