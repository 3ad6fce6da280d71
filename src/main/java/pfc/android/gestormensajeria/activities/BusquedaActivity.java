/*
 * Lets the user filter received messages by messaging type, by text in the chosen fields and by a
 * date range, then lists the matching senders with a count for each. buscar reads the window and
 * asks GestorMensajeriaDAO for the messages grouped by sender. It keeps that map in resultados and
 * its keys, in row order, in remitentes. Tapping a row looks up remitentes at the same position
 * and opens a dialog with that sender's messages. Tapping a message opens a confirmation dialog
 * whose OK deletes it and runs buscar again, so the list and counts are rebuilt from the current
 * fields.
 */
package pfc.android.gestormensajeria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import pfc.android.gestormensajeria.R;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDAO;
import pfc.android.gestormensajeria.entidades.Mensaje;

/**
 * La actividad que permite buscar mensajes recibidos por tipo de mensajeria, texto y fechas,
 * consultar los mensajes de cada remitente encontrado y eliminarlos.
 */
public class BusquedaActivity extends Activity {

    /** Resultado de la ultima busqueda: los mensajes agrupados por remitente. */
    private HashMap<String, List<String[]>> resultados = null;

    /** Los remitentes encontrados, en las mismas posiciones que en la lista visual. */
    private String[] remitentes = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda);

        // The spinner's items are the DAO's list of messaging types, and buscar passes the
        // selected item back to the DAO as a String.
        Spinner spnTipoMensajeria = (Spinner) findViewById(R.id.spnTipoMensajeria);
        ArrayAdapter<String> adapterTipos = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, GestorMensajeriaDAO.obtenerTiposMensajeria());
        adapterTipos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTipoMensajeria.setAdapter(adapterTipos);

        ListView lstResultados = (ListView) findViewById(R.id.lstResultadosBusqueda);
        // The row position indexes remitentes directly. This holds only because buscar builds the
        // rows from that same array, in the same order.
        lstResultados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
                mostrarMensajesDeRemitente(remitentes[pos]);
            }
        });

        View btnBuscar = findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buscar();
            }
        });
    }

    /**
     * Busca los mensajes con los criterios de la ventana y muestra sus remitentes, cada uno con
     * su numero de mensajes.
     */
    private void buscar() {
        Long fechaDesde;
        Long fechaHasta;
        try {
            // An empty field gives null, so that bound reaches the DAO as null. With 0 days the
            // "from" date is midnight at the start of that day.
            fechaDesde = leerFecha(R.id.editFechaDesde, 0);
            // Los mensajes del dia hasta se incluyen enteros.
            fechaHasta = leerFecha(R.id.editFechaHasta, 1);
        } catch (ParseException e) {
            // If either date fails to parse, the whole search stops and the previous results and
            // list stay on screen.
            Toast.makeText(getApplicationContext(), R.string.toast_error_fecha, Toast.LENGTH_LONG).show();
            return;
        }

        Spinner spnTipoMensajeria = (Spinner) findViewById(R.id.spnTipoMensajeria);
        EditText editTextoBusqueda = (EditText) findViewById(R.id.editTextoBusqueda);
        // The three check boxes say whether the text is matched against the sender, the subject
        // and the body. The content resolver is handed to the DAO for its queries.
        resultados = GestorMensajeriaDAO.obtenerMensajes((String) spnTipoMensajeria.getSelectedItem(),
                editTextoBusqueda.getText().toString(),
                ((CheckBox) findViewById(R.id.chkBuscarEnRemitente)).isChecked(),
                ((CheckBox) findViewById(R.id.chkBuscarEnAsunto)).isChecked(),
                ((CheckBox) findViewById(R.id.chkBuscarEnMensaje)).isChecked(),
                fechaDesde, fechaHasta, getContentResolver());

        // Solo los SMS estan implementados: otro tipo devuelve null.
        if (resultados == null || resultados.isEmpty()) {
            // Emptying remitentes here stops the row loop below from reading resultados, which may
            // be null.
            remitentes = new String[0];
            Toast.makeText(getApplicationContext(), R.string.toast_busqueda_sin_resultados, Toast.LENGTH_LONG).show();
        } else {
            // HashMap key order is not defined, so the rows can come out in any order. What
            // matters is that remitentes and the rows share one order.
            remitentes = resultados.keySet().toArray(new String[0]);
        }

        String[] filas = new String[remitentes.length];
        for (int i = 0; i < remitentes.length; i++) {
            // Each row is the sender followed by its number of messages, e.g. a sender with two
            // matches shows as "600111222 (2)".
            filas[i] = remitentes[i] + " (" + resultados.get(remitentes[i]).size() + ")";
        }
        ListView lstResultados = (ListView) findViewById(R.id.lstResultadosBusqueda);
        // A fresh adapter replaces the rows on every search, including with an empty list when
        // nothing matched.
        lstResultados.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filas));
    }

    /**
     * Lee una fecha dd/MM/yyyy de un campo.
     * @param idCampo El campo de la fecha.
     * @param dias Los dias que se suman; con 1 se obtiene el ultimo milisegundo del dia leido.
     * @return La fecha en milisegundos, {@code null} si el campo esta vacio.
     * @throws ParseException si la fecha no se puede leer.
     */
    private Long leerFecha(int idCampo, int dias) throws ParseException {
        String texto = ((EditText) findViewById(idCampo)).getText().toString().trim();
        // The text was trimmed, so a field holding only spaces also counts as empty.
        if (texto.length() == 0) {
            return null;
        }
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        // Strict parsing rejects dates that do not exist, such as 31/02/2026, instead of rolling
        // them over into March.
        formato.setLenient(false);
        Calendar fecha = Calendar.getInstance();
        fecha.setTime(formato.parse(texto));
        // Calendar.add carries across month and year ends, so 31/12/2026 plus one day is
        // 01/01/2027.
        fecha.add(Calendar.DAY_OF_MONTH, dias);
        // With dias 1 the result is the next midnight minus one millisecond. For example,
        // 05/12/2026 becomes 06/12/2026 00:00:00.000 minus 1 ms, which is 05/12/2026 23:59:59.999,
        // so every message of the "until" day falls inside. With dias 0 nothing is subtracted.
        return fecha.getTimeInMillis() - dias;
    }

    /**
     * Muestra los mensajes de un remitente, con la imagen de su contacto si la tiene. Pulsar un
     * mensaje permite eliminarlo.
     * @param remitente El remitente seleccionado.
     */
    private void mostrarMensajesDeRemitente(String remitente) {
        // The DAO turns the sender's rows from the last search into Mensaje objects. The array is
        // final so the item listener can pick the one tapped.
        final Mensaje[] mensajes = new GestorMensajeriaDAO().obtenerMensajesDeRemitente(resultados.get(remitente));
        String[] filas = new String[mensajes.length];
        for (int i = 0; i < mensajes.length; i++) {
            // Each item shows the formatted date, a line break and the body.
            filas[i] = mensajes[i].getFecha() + "\n" + mensajes[i].getTexto();
        }

        AlertDialog.Builder dialogMensajes = new AlertDialog.Builder(this);
        dialogMensajes.setTitle(remitente);
        // The icon is set only when the DAO finds a picture for that sender's contact; otherwise
        // the dialog has no icon.
        Bitmap imagen = GestorMensajeriaDAO.obtenerImagenDeContacto(this, remitente);
        if (imagen != null) {
            dialogMensajes.setIcon(new BitmapDrawable(getResources(), imagen));
        }
        dialogMensajes.setItems(filas, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                // The dialog position matches the index in mensajes because filas was built in the
                // same order.
                borrarMensaje(mensajes[pos]);
            }
        });
        dialogMensajes.setNegativeButton(android.R.string.cancel, null);
        dialogMensajes.show();
    }

    /**
     * Muestra un cuadro de dialogo para confirmar el borrado de un mensaje y repite la busqueda.
     * @param mensaje El mensaje a borrar.
     */
    private void borrarMensaje(final Mensaje mensaje) {
        AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
        dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
        dialogEliminar.setTitle(getResources().getString(R.string.toast_titulo_eliminar_mensaje));
        dialogEliminar.setMessage(getResources().getString(R.string.toast_mensaje_eliminar_mensaje));
        // The dialog is not cancelable, so it closes only through OK or No.
        dialogEliminar.setCancelable(false);
        dialogEliminar.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int boton) {
                        // The message is deleted by its id, and the DAO's boolean decides which
                        // toast is shown.
                        if (GestorMensajeriaDAO.borrarMensaje(mensaje.getId(), getContentResolver())) {
                            Toast.makeText(getApplicationContext(), R.string.toast_confirmacion_eliminar_mensaje,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.toast_error_eliminar_mensaje,
                                    Toast.LENGTH_LONG).show();
                        }
                        // The search reruns whatever the outcome, using the values now in the
                        // fields, so the list and counts reflect the deletion.
                        buscar();
                    }
                });
        dialogEliminar.setNegativeButton(android.R.string.no, null);
        dialogEliminar.show();
    }
}
