package pfc.android.gestormensajeria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pfc.android.gestormensajeria.R;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDAO;
import pfc.android.gestormensajeria.entidades.Plantilla;
import pfc.android.gestormensajeria.parametros.ParametrosNavegacion;

/**
 * La actividad que permite consultar, crear, modificar y eliminar plantillas de mensajes de texto.
 */
public class PlantillasActivity extends Activity {

    /** La lista visual que contiene todas las platillas de mensajes.*/
    private ListView lstPlantillas;

    /** El listado de todas las plantillas. */
    private Set<Plantilla> plantillas = null;

    /** Array auxiliar con las instancias de plantillas.*/
    private Plantilla[] arrayPlantillas = null;

    /** Array que contiene los nombres de todas las plantillas, asociados en índices que coinciden con las de
     * las instancias de plantillas.*/
    private String[] nombresPlantillas = null;

    /** Instancia de la plantilla seleccionada. */
    private Plantilla plantillaSeleccionada = null;

    /**
     * The adapter is built over the nombresPlantillas array that exists at that moment.
     * obtenerPlantillas replaces that array instead of editing it, so the adapter has to be
     * rebuilt after every refresh. That is why saving and deleting both create a new ArrayAdapter.
     */
    private ArrayAdapter<String> adapterPlantillas = null;

    /** Bandera para indicar si se permitirá el uso de la plantilla en la lista.*/
    private boolean habilitarUsar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plantillas);

        Bundle b = getIntent().getExtras();
        // Starts as false, so a missing bundle or a missing key leaves the use button inert. Only
        // the single-SMS flow in PrincipalActivity passes true.
        habilitarUsar = false;
        if (b != null) {
            if (b.containsKey("habilitar_usar_plantilla")) {
                habilitarUsar = b.getBoolean("habilitar_usar_plantilla");
            }
        }

        // Activa la lista de plantillas.
        obtenerPlantillas(null);
        // obtenerPlantillas must run before this so that nombresPlantillas is never null when the
        // adapter is built.
        lstPlantillas = (ListView) findViewById(R.id.LstNombresPlantillas);
        adapterPlantillas = new ArrayAdapter<String>(this,
                   android.R.layout.simple_list_item_1,
                   nombresPlantillas);
        lstPlantillas.setAdapter(adapterPlantillas);

        lstPlantillas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
                // pos can index arrayPlantillas directly because both arrays were filled in the
                // same loop and share positions with the names shown in the list.
                onPlantillaSeleccionada(arrayPlantillas[pos]);
            }
        });

        // Una vez hecho el refresco de la lista quedan habilitados los botones.
        asociarEventoClickABotones();
    }

    /**
     * Permite acceder a los datos de todas las plantillas y crear arrays auxiliares con las instancias recibidas.
     * @param plantillasActualizadas Si se aporta un listado se utilizará directamente, sino se recuperarán desde
     *  la base de datos.
     * @return {@code true} si hay plantillas, {@code false} si no hay ninguna.
     */
    private boolean obtenerPlantillas(Set<Plantilla> plantillasActualizadas) {
        boolean ok = false;

        // A null argument reloads from the database. A non-null set has its contents copied into
        // the existing plantillas set.
        if (plantillasActualizadas == null) {
            plantillas = GestorMensajeriaDAO.getPlantillas(this);
        } else {
            // Callers pass a copy built from plantillas, so clearing here does not empty the
            // argument before addAll reads it.
            plantillas.clear();
            plantillas.addAll(plantillasActualizadas);
        }

        // Crea un array auxiliar con las plantillas para poder acceder a ellas por posición.
        if (plantillas != null && plantillas.size() > 0) {
            ok = true;
            // Positions follow the set's iteration order, which for a HashSet is not alphabetical
            // and can change between refreshes. A position is only valid against the arrays of the
            // same refresh.
            arrayPlantillas = new Plantilla[plantillas.size()];
            nombresPlantillas = new String[plantillas.size()];
            int indice = 0;
            // Asocia al nombre de cada plantilla una posición en el array auxiliar, para después poder seleccionar
            // por posición y acceder al objeto de forma sencilla.
            Iterator<Plantilla> it = plantillas.iterator();
            while (it.hasNext()) {
                arrayPlantillas[indice] = it.next();
                nombresPlantillas[indice] =  arrayPlantillas[indice].getNombre();
                indice++;
            }
        } else {
            // Empty arrays rather than null, so the adapter shows an empty list and every later
            // index stays in range.
            arrayPlantillas = new Plantilla[0];
            nombresPlantillas = new String[0];
        }

        return ok;
    }

    /**
     * Se asocia un evento a la pulsación de cada botón de la ventana.
     */
    private void asociarEventoClickABotones(){
        View btnNuevaPlantilla = findViewById(R.id.btnNuevaPlantilla);
        btnNuevaPlantilla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                habilitarParaNuevaPlantilla();
            }
        });

        View btnEditarPlantilla = findViewById(R.id.btnEditarPlantilla);
        btnEditarPlantilla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                habilitarParaEditarPlantilla();
            }
        });

        View btnBorrarPlantilla = findViewById(R.id.btnBorrarPlantilla);
        btnBorrarPlantilla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                borrarPlantilla();
            }
        });

        View btnUsarPlantilla = findViewById(R.id.btnUsarPlantilla);
        btnUsarPlantilla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the screen was not opened to pick a template, this button does nothing.
                if (habilitarUsar) {
                    if (plantillaSeleccionada != null) {
                        // Vuelve a la actividad que lanzó la plantilla con la plantilla seleccionada.
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("contenido_plantilla_seleccionada", plantillaSeleccionada.getContenido());
                        intent.putExtras(b);
                        // Result code 1 and the key contenido_plantilla_seleccionada are exactly
                        // what PrincipalActivity.onActivityResult checks for.
                        setResult(ParametrosNavegacion.PLANTILLA_OK, intent);
                        habilitarUsar = false;
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_error_usar_plantilla,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        View btnGuardarPlantilla = findViewById(R.id.btnGuardarPlantilla);
        btnGuardarPlantilla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comprobarYguardarPlantilla();
            }
        });
    }

    /**
     * Este método deberá ser invocado cuando el usuario escoja una de las plantillas de la lista. Deberá poder
     * ser editada o borrada la plantilla.
     * @param plantilla La instancia de la plantilla seleccionada.
     */
    public void onPlantillaSeleccionada(final Plantilla plantilla) {
        EditText editNombrePlantilla = (EditText) findViewById(R.id.EditNombrePlantilla);
        // This only fills the fields and leaves their enabled state unchanged. Editing still
        // requires the edit or new button.
        editNombrePlantilla.setText(plantilla.getNombre());
        EditText editCuerpoPlantilla = (EditText) findViewById(R.id.EditCuerpoPlantilla);
        editCuerpoPlantilla.setText(plantilla.getContenido());
        // Se guarda en la memoria la plantilla para poder borrarla o editarla si lo desea el usuario.
        plantillaSeleccionada = plantilla;
    }

    /**
     * Prepara la ventana para crear una nueva plantilla.
     */
    private void habilitarParaNuevaPlantilla() {
        setEnabledCamposPlantilla(true);
        // Dropping the selection makes edit, delete and use ignore the old template until another
        // one is picked.
        plantillaSeleccionada = null;
    }

    /**
     * Limpia y establece la habilitación de todos los campos de la plantilla.
     * @param enabled {@code true} si los campos deben quedar habilitados, {@code false} si quedan
     *                deshabilitados.
     */
    private void setEnabledCamposPlantilla(boolean enabled) {
        EditText editNombrePlantilla = (EditText) findViewById(R.id.EditNombrePlantilla);
        EditText editCuerpoPlantilla = (EditText) findViewById(R.id.EditCuerpoPlantilla);

        // Limpia los campos de texto.
        editNombrePlantilla.getText().clear();
        editCuerpoPlantilla.getText().clear();
        // Habilita o no la edición de los campos de texto.
        editNombrePlantilla.setEnabled(enabled);
        editCuerpoPlantilla.setEnabled(enabled);
    }

    /**
     * Muestra los datos de la plantilla seleccionada y habilita la modificación de su cuerpo.
     */
    private void habilitarParaEditarPlantilla() {
        if (plantillaSeleccionada != null) {
            EditText editNombrePlantilla = (EditText) findViewById(R.id.EditNombrePlantilla);
            EditText editCuerpoPlantilla = (EditText) findViewById(R.id.EditCuerpoPlantilla);
            editNombrePlantilla.setText(plantillaSeleccionada.getNombre());
            editCuerpoPlantilla.setText(plantillaSeleccionada.getContenido());
            // Only the body becomes editable, so the name keeps the selected template's value.
            // Saving then updates the selected template's text through actualizarPlantilla.
            editCuerpoPlantilla.setEnabled(true);
        }
    }

    /**
     * Comprueba los datos de la plantilla y la guarda en la base de datos; si la operación se ejecuta
     * correctamente actualiza la lista de todas las plantillas con la nueva disponible, sino muestra un error.
     */
    private void comprobarYguardarPlantilla() {
        EditText editNombrePlantilla = (EditText) findViewById(R.id.EditNombrePlantilla);
        EditText editCuerpoPlantilla = (EditText) findViewById(R.id.EditCuerpoPlantilla);
        String nombre = editNombrePlantilla.getText().toString();
        String contenido = editCuerpoPlantilla.getText().toString();

        // Si los campos del nombre y cuerpo del mensaje son correctos guarda la plantilla en la base de datos.
        if (nombre != null && nombre.length() > 0 && contenido != null && contenido.length() > 0) {
           // The body may have at most 255 characters: 255 is saved, 256 is rejected with the
           // too-long toast.
           if (contenido.length() > 255) {
                Toast.makeText(getApplicationContext(), R.string.toast_plantilla_demasiado_larga, Toast.LENGTH_LONG)
                        .show();
            } else {
                Plantilla plantilla;
                if (plantillaSeleccionada != null) {
                    // Edición: se actualiza el texto de la plantilla seleccionada, buscada por su nombre.
                    plantilla = new Plantilla(plantillaSeleccionada.getId(), plantillaSeleccionada.getNombre(), contenido);
                    if (!GestorMensajeriaDAO.actualizarPlantilla(this, plantilla)) {
                        plantilla = null;
                    }
                } else {
                    plantilla = GestorMensajeriaDAO.guardarNuevaPlantilla(this, nombre, contenido);
                }

                // A null result from the DAO means the save failed. The list and the fields are
                // left as they were so the user can retry.
                if (plantilla != null) {
                    // Actualiza la lista de las plantillas con la plantilla nueva o editada.
                    Set<Plantilla> plantillasActualizadas = new HashSet<>(plantillas);
                    plantillasActualizadas.remove(plantillaSeleccionada);
                    plantillasActualizadas.add(plantilla);
                    obtenerPlantillas(plantillasActualizadas);
                    Toast.makeText(getApplicationContext(), R.string.toast_OK_guardar_plantilla, Toast.LENGTH_LONG)
                            .show();
                    // Fields are cleared and locked, then the selection is dropped, and only then
                    // is the list rebuilt from the new arrays.
                    setEnabledCamposPlantilla(false);
                    limpiarSeleccion();
                    adapterPlantillas = new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1,
                            nombresPlantillas);
                    lstPlantillas.setAdapter(adapterPlantillas);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_error_guardar_plantilla, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_datos_plantilla_incorrectos, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Muestra un cuadro de diálogo para confirmar el borrado
     */
    private void borrarPlantilla() {
        if (plantillaSeleccionada != null) {
            AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
            dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
            dialogEliminar.setTitle(getResources().getString(R.string.toast_titulo_eliminar_plantilla));
            dialogEliminar.setMessage(getResources().getString(R.string.toast_mensaje_eliminar_plantilla));
            // Not cancelable, so the dialog closes only through OK or No.
            dialogEliminar.setCancelable(false);
            dialogEliminar.setPositiveButton(getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int boton) {
                            // Borra la plantilla, refresca la lista y muestra notificación
                            GestorMensajeriaDAO.borrarPlantilla(PlantillasActivity.this,
                                    plantillaSeleccionada.getId());
                            Toast.makeText(PlantillasActivity.this,
                                    R.string.toast_confirmacion_eliminar_plantilla, Toast.LENGTH_SHORT).show();
                            // Actualiza la lista de las plantillas suprimiéndose la plantilla eliminada.
                            Set<Plantilla> plantillasActualizadas = new HashSet<>(plantillas);
                            // Removal finds the element because plantillaSeleccionada came from
                            // arrayPlantillas, which holds the same instances stored in the set.
                            plantillasActualizadas.remove(plantillaSeleccionada);
                            obtenerPlantillas(plantillasActualizadas);
                            limpiarSeleccion();
                            refrescarListaPlantillas();
                        }
                    });
            // A null listener just dismisses the dialog and leaves the template and the selection
            // untouched.
            dialogEliminar.setNegativeButton(android.R.string.no, null);
            dialogEliminar.show();
        }
    }

    /**
     * Refresca el contenido de la lista con la nueva información disponible.
     */
    private void refrescarListaPlantillas() {
        adapterPlantillas = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                nombresPlantillas);
        lstPlantillas.setAdapter(adapterPlantillas);
    }

    /**
     * Limpia los campos de la plantilla y descarta la plantilla seleccionada.
     */
    private void limpiarSeleccion() {
        EditText editNombrePlantilla = (EditText) findViewById(R.id.EditNombrePlantilla);
        EditText editCuerpoPlantilla = (EditText) findViewById(R.id.EditCuerpoPlantilla);
        // Limpia los campos de texto.
        editNombrePlantilla.getText().clear();
        editCuerpoPlantilla.getText().clear();
        // With no selection, edit, delete and use have no effect until the user taps another list
        // item.
        plantillaSeleccionada = null;
    }
}
