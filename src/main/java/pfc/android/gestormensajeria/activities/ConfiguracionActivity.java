/*
 * Shows and edits the app's five configuration parameters. Parallel arrays tie each parameter code
 * to its label and edit field by index. onCreate fills the labels with the stored descriptions and
 * the fields with the stored values. The save button writes back the text of every field, keyed by
 * code, through GestorMensajeriaDAO.
 */
package pfc.android.gestormensajeria.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pfc.android.gestormensajeria.R;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDAO;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDBAdapter;
import pfc.android.gestormensajeria.entidades.ParametroConfiguracion;

/**
 * La actividad que muestra los parametros de configuracion, con su descripcion y su valor, y
 * permite modificarlos y guardarlos.
 */
public class ConfiguracionActivity extends Activity {

    /** Codigos de los parametros, en el mismo orden que sus etiquetas y campos.*/
    private static final String[] CODIGOS = { GestorMensajeriaDBAdapter.CODIGO_EMAIL_ORIGEN,
            GestorMensajeriaDBAdapter.CODIGO_PASSWD_EMAIL_ORIGEN, GestorMensajeriaDBAdapter.CODIGO_EMAIL_DESTINO,
            GestorMensajeriaDBAdapter.CODIGO_CONTACTO_ALERTA, GestorMensajeriaDBAdapter.CODIGO_MENSAJE_ALERTA };
    /**
     * ETIQUETAS and CAMPOS must keep the same length and order as CODIGOS, since all three are
     * read with the same index.
     */
    private static final int[] ETIQUETAS = { R.id.lblEmailOrigen, R.id.lblPwdEmailOrigen, R.id.lblEmailDestino,
            R.id.lblContactoAlerta, R.id.lblMensajeAlerta };
    private static final int[] CAMPOS = { R.id.editEmailOrigen, R.id.editPwdEmailOrigen, R.id.editEmailDestino,
            R.id.editContactoAlerta, R.id.editMensajeAlerta };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);

        // Muestra la descripcion y el valor de cada parametro almacenado.
        Map<String, ParametroConfiguracion> parametros = GestorMensajeriaDAO.obtenerParametrosConfiguracion(this);
        for (int i = 0; i < CODIGOS.length; i++) {
            ParametroConfiguracion parametro = parametros.get(CODIGOS[i]);
            // A code with no stored parameter leaves its label and field as the layout defines
            // them.
            if (parametro != null) {
                ((TextView) findViewById(ETIQUETAS[i])).setText(parametro.getDescripcion());
                ((EditText) findViewById(CAMPOS[i])).setText(parametro.getValor());
            }
        }

        View btnGuardar = findViewById(R.id.btnGuardarConfiguracion);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracion();
            }
        });
    }

    /**
     * Guarda el valor de todos los campos y lo notifica.
     */
    private void guardarConfiguracion() {
        Map<String, String> mapaParametros = new HashMap<String, String>();
        for (int i = 0; i < CODIGOS.length; i++) {
            // Every field is saved whether it changed or not, so an empty field stores an empty
            // string for its code.
            mapaParametros.put(CODIGOS[i], ((EditText) findViewById(CAMPOS[i])).getText().toString());
        }
        GestorMensajeriaDAO.guardarParametrosConfiguracion(this, mapaParametros);
        // The toast appears once the DAO call returns, without checking any outcome.
        Toast.makeText(getApplicationContext(), R.string.toast_configuracion_guardada, Toast.LENGTH_LONG).show();
    }
}
