/*
 * Robolectric tests of the main screen: the labels of its six buttons, New SMS with and without a
 * template, and the alert button. The dialog after New SMS either leads through the templates
 * picker to a composer intent carrying the chosen body, or goes straight to a composer with no
 * body. The alert is checked through ShadowSmsManager's last sent message, and
 * ShadowLocationManager feeds it simulated GPS positions. The main looper is idled after each
 * position so the app's queued location callbacks run before the asserts.
 */
package pfc.android.gestormensajeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pfc.android.gestormensajeria.Pantallas.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import pfc.android.gestormensajeria.activities.PlantillasActivity;
import pfc.android.gestormensajeria.activities.PrincipalActivity;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    /**
     * Every alert starts with this text; its trailing space lets the coordinates text follow
     * directly, and with GPS off it is the whole message.
     */
    private static final String ALERTA = "Necesito tu ayuda, ponte en contacto conmigo lo antes posible. ";

    @Test
    public void abreConLosSeisBotonesDelMenu() throws Exception {
        PrincipalActivity principal = iniciar();
        // The ids are listed in the same order as the expected labels below, so each label is
        // checked against its own button.
        int[] botones = { R.id.btnBusquedas, R.id.btnConfiguracion, R.id.btnNuevoSMS, R.id.btnNuevoSMSGrupo,
                R.id.btnPlantillas, R.id.btnMensajeAlerta };
        List<String> textos = new ArrayList<>();
        for (int boton : botones) {
            textos.add(texto(principal, boton));
        }
        assertEquals(List.of("Buscar mensajes", "Configuración", "Nuevo SMS", "SMS a grupo", "Plantillas", "Alerta"),
                textos);
    }

    @Test
    public void nuevoSmsConPlantillaYSinElla() throws Exception {
        PrincipalActivity principal = iniciar();
        PlantillasActivity plantillas = PlantillasActivityTest.abrirParaElegir(principal);
        PlantillasActivityTest.crear(plantillas, "Cita", "Nos vemos a las cinco");
        elegir(plantillas, R.id.LstNombresPlantillas, "Cita");
        pulsar(plantillas, R.id.btnUsarPlantilla);
        volver(plantillas, principal);
        Intent compositor = shadowOf(principal).getNextStartedActivity();
        // This MIME type marks the intent as the SMS composer, which receives the template body
        // through the sms_body extra.
        assertEquals("vnd.android-dir/mms-sms", compositor.getType());
        assertEquals("Nos vemos a las cinco", compositor.getStringExtra("sms_body"));

        pulsar(principal, R.id.btnNuevoSMS);
        // Answering no skips the picker: the composer is started with ACTION_VIEW and carries no
        // body.
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        compositor = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, compositor.getAction());
        assertFalse(compositor.hasExtra("sms_body"));
    }

    @Test
    public void alertaEsperaLaPrimeraPosicionYLaIncluye() throws Exception {
        PrincipalActivity principal = iniciar();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Pressed twice before the fix: still one alert.
        pulsar(principal, R.id.btnMensajeAlerta);
        pulsar(principal, R.id.btnMensajeAlerta);
        // Two presses and no position yet send nothing, so the alert waits for a location before
        // sending.
        assertNull(sms.getLastSentTextMessageParams());

        ShadowLocationManager gps = shadowOf((LocationManager) principal.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(posicion(40.4, -3.7));
        // simulateLocation only queues the listener callback, so the looper must run before the
        // sent message can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("600000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        // For the position (40.4, -3.7), the text is ALERTA, then the coordinates resource, then
        // "Lat=40.4, Lon=-3.7".
        String esperado = ALERTA + cadena(R.string.sms_alerta_mensaje_coordenadas) + "Lat=40.4, Lon=-3.7";
        assertEquals(esperado, sms.getLastSentTextMessageParams().getText());
        // This passes only if the coordinates resource ends in "son: ", so the numbers follow it
        // with no extra separator.
        assertTrue(esperado.contains("son: Lat="));
        // The notice repeats the whole message after the confirmation text.
        assertEquals(cadena(R.string.sms_alerta_mensaje_confirmacion) + esperado, aviso());

        // One alert a press: a later fix sends nothing.
        sms.clearLastSentTextMessageParams();
        gps.simulateLocation(posicion(41.0, -4.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void alertaSinGpsSeEnviaEnSeguidaSinCoordenadas() throws Exception {
        PrincipalActivity principal = iniciar();
        shadowOf((LocationManager) principal.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        pulsar(principal, R.id.btnMensajeAlerta);
        // The message is already sent without idling the looper, and its text is ALERTA alone.
        assertEquals(ALERTA, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    private static Location posicion(double latitud, double longitud) {
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(latitud);
        posicion.setLongitude(longitud);
        // Each simulated position is stamped with the current time.
        posicion.setTime(System.currentTimeMillis());
        return posicion;
    }
}
