package pfc.android.gestormensajeria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import pfc.android.gestormensajeria.R;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDAO;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDBAdapter;
import pfc.android.gestormensajeria.parametros.ParametrosNavegacion;

/**
 * Main menu screen. It opens search, configuration, single and group SMS and templates, and sends
 * the alert message, with GPS coordinates when they are available.
 */
public class PrincipalActivity extends Activity {

    /**
     * Kept as fields so enviarMensajeAlerta can stop the same listener after the first fix
     * arrives.
     */
    private LocationManager milocManager = null;
    private LocationListener milocListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        establecerComportamientoBotones();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1, as set by PlantillasActivity when a template is used, is handled.
        // Any other code, such as leaving with back, is ignored.
        if (resultCode == ParametrosNavegacion.PLANTILLA_OK) {
            Bundle b = data.getExtras();
            String contenidoPlantilla = b.getString("contenido_plantilla_seleccionada");
            // Se crea un sms con la información recibida de la plantilla.
            if (contenidoPlantilla != null && contenidoPlantilla.length() > 0) {
                lanzarDialogoDeSeleccionParaSMS(contenidoPlantilla);
            }
        }
    }

    /**
     * Establece los comportamientos que toman los botones ante la pulsación.
     */
    private void establecerComportamientoBotones() {
        View cvBusquedas = findViewById(R.id.btnBusquedas);
        cvBusquedas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(PrincipalActivity.this, BusquedaActivity.class);
                startActivity(intent);
            }
        });

        View cvConfiguracion = findViewById(R.id.btnConfiguracion);
        cvConfiguracion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(PrincipalActivity.this, ConfiguracionActivity.class);
                startActivity(intent);
            }
        });

        View cvSMS = findViewById(R.id.btnNuevoSMS);
        cvSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lanzarNuevoMensajeIndividual();
            }
        });

        View cvSMSGrupo = findViewById(R.id.btnNuevoSMSGrupo);
        cvSMSGrupo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(PrincipalActivity.this, MensajeGrupoActivity.class);
                startActivity(intent);
            }
        });

        View cvPlantillas = findViewById(R.id.btnPlantillas);
        cvPlantillas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(PrincipalActivity.this, PlantillasActivity.class);
                Bundle b = new Bundle();
                // With false the templates screen only manages templates, and its use button does
                // nothing.
                b.putBoolean("habilitar_usar_plantilla", false);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        View cvAlerta = findViewById(R.id.btnMensajeAlerta);
        cvAlerta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                milocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // With GPS off the alert is sent at once without coordinates. With GPS on it is
                // sent when the first location arrives.
                if ( milocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // A press before the first fix replaces the waiting listener.
                    if (milocListener != null)
                        milocManager.removeUpdates(milocListener);
                    milocListener = new MiLocationListener();
                    // A minimum time of 0 ms and distance of 0 m deliver every update. The first
                    // fix sends the alert and removes the listener.
                    milocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0L, 0.0F, milocListener);
                } else {
                    enviarMensajeAlerta(null);
                }
            }
        });
    }

    /**
     * Lanza una actividad para que el usuario cree un sms nuevo individual. Se
     * le dará la opción de utilizar una plantilla o no.
     */
    private void lanzarNuevoMensajeIndividual() {
        AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
        dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
        dialogEliminar.setTitle(getResources().getString(R.string.toast_titulo_usar_plantilla));
        dialogEliminar.setMessage(getResources().getString(R.string.toast_mensaje_usar_plantilla));
        dialogEliminar.setCancelable(false);
        dialogEliminar.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int boton) {

                        // Lanza la actividad de plantillas para seleccionar la que se usará en el sms.
                        Intent  intent = new Intent(PrincipalActivity.this, PlantillasActivity.class);
                        Bundle b = new Bundle();
                        b.putBoolean("habilitar_usar_plantilla", true);
                        intent.putExtras(b);
                        // Only the result code is checked on return, not this request code.
                        startActivityForResult(intent, 1);
                    }
                });
        dialogEliminar.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int boton) {
                        // Choosing No skips templates and opens the composer with an empty body.
                        lanzarDialogoDeSeleccionParaSMS(null);
                    }
                });
        dialogEliminar.show();
    }

    /**
     * Crea un sms con el aplicativo móvil.
     * @param mensaje La plantilla con la que se establecerá el cuerpo del mensaje, {@code null}
     *                si se quiere establecer la por defecto.
     */
    private void lanzarDialogoDeSeleccionParaSMS(String mensaje) {
        Intent smsIntent = new Intent();
        smsIntent.setAction(Intent.ACTION_VIEW);
        // This MIME type opens the device's messaging app, and the sms_body extra prefills the
        // text.
        smsIntent.setType("vnd.android-dir/mms-sms");

        // El cuerpo del sms es un parametro facultativo.
        if (mensaje != null) {
            smsIntent.putExtra("sms_body", mensaje);
        }

        startActivity(smsIntent);
    }

    /**
     * Clase que nos permite tener información sobre la localización gps cuando se lance
     * el envío del mensaje de alerta.
     */
    protected class MiLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            enviarMensajeAlerta(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // These toasts only inform the user. No alert is sent while waiting for GPS.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_gps_inactivo), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_gps_activo), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Envía el mensaje de alerta, añadiendo las coordenadas si se dispone de la localización.
     * @param loc La localización gps, {@code null} si no está disponible.
     */
    protected void enviarMensajeAlerta(Location loc) {
        String mensaje = obtenerMensajeDeAlertaDesdeConfiguracion();
        if (mensaje == null) {
            // The string resource is used only when no alert text is configured.
            mensaje = getString(R.string.sms_alerta_mensaje);
        }
        // Worked example: configured text "Help" plus a fix gives "Help. " + coordinates text +
        // "Lat=40.4, Lon=-3.7". Without a fix it ends at "Help. ".
        mensaje += ". ";

        if (loc != null) {
            // Añadiendo las coordenadas geograficas al mensaje de alerta.
            mensaje += getString(R.string.sms_alerta_mensaje_coordenadas) + "Lat=" + loc.getLatitude()
                     + ", Lon=" + loc.getLongitude();

            // Stopping updates here limits each press to one alert per received fix.
            milocManager.removeUpdates(milocListener);
        }

        if(generarSMSAlertaYEnviar(mensaje)) {
            Toast.makeText(getApplicationContext(), getString(R.string.sms_alerta_mensaje_confirmacion) + mensaje,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.sms_alerta_mensaje_no_eviado),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recupera el texto del mensaje de alerta desde la base de datos.
     * @return el texto del mensaje de alerta.
     */
    private String obtenerMensajeDeAlertaDesdeConfiguracion() {
        return GestorMensajeriaDAO.obtenerValorParametroConfiguracion(this,
                GestorMensajeriaDBAdapter.CODIGO_MENSAJE_ALERTA);
    }

    /**
     * Envía el mensaje a la persona configurada en el sistema. Debe estar registrado un parámetro de
     * configuración con el teléfono de la persona que debe recibir la notificación de alerta.
     * @param mensaje El mensaje a enviar.
     * @return {@code true} si se ha podido enviar el mensaje, {@code false} si no ha podido
     *          enviar el mensaje porque no está configurado correctamente.
     */
    private boolean generarSMSAlertaYEnviar(String mensaje) {
        // The result only reports whether an alert contact number is configured. The outcome of
        // enviarSMS is not checked.
        boolean enviado = true;
        String numero = GestorMensajeriaDAO.obtenerValorParametroConfiguracion(this,
                GestorMensajeriaDBAdapter.CODIGO_CONTACTO_ALERTA);

        // Si no hay un teléfono de alerta configurado no se envía el mensaje.
        if (numero == null) {
            enviado = false;
        } else {
            GestorMensajeriaDAO.enviarSMS(numero, mensaje);
        }

        return enviado;
    }
}
