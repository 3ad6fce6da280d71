/*
 * Checks that configuration values survive a save and are used by the rest of the app. The screen
 * shows the stored descriptions and values, saves edited ones and shows them again when reopened.
 * The main screen's alert button then sends its SMS to the saved number with the saved text.
 */
package pfc.android.gestormensajeria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pfc.android.gestormensajeria.Pantallas.*;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import pfc.android.gestormensajeria.activities.ConfiguracionActivity;
import pfc.android.gestormensajeria.activities.PrincipalActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

    @Test
    public void losValoresGuardadosSeMuestranYLosUsaLaAlerta() throws Exception {
        PrincipalActivity principal = iniciar();
        ConfiguracionActivity configuracion = pulsarYAbrir(principal, R.id.btnConfiguracion);
        assertEquals("Número de telefono al que se enviará la alerta", texto(configuracion, R.id.lblContactoAlerta));
        assertEquals("600000000", texto(configuracion, R.id.editContactoAlerta));
        escribir(configuracion, R.id.editContactoAlerta, "611222333");
        escribir(configuracion, R.id.editMensajeAlerta, "Ayuda urgente");
        pulsar(configuracion, R.id.btnGuardarConfiguracion);
        assertEquals(cadena(R.string.toast_configuracion_guardada), aviso());

        // Reopening from the main screen builds a new configuration screen, so the values shown
        // come from storage.
        configuracion = pulsarYAbrir(principal, R.id.btnConfiguracion);
        assertEquals("611222333", texto(configuracion, R.id.editContactoAlerta));
        assertEquals("Ayuda urgente", texto(configuracion, R.id.editMensajeAlerta));
        // A field left untouched keeps its stored value after saving.
        assertEquals("destino@correo.example", texto(configuracion, R.id.editEmailDestino));

        // With the GPS provider off, the alert body is exactly the saved message followed by ". ".
        shadowOf((LocationManager) principal.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        pulsar(principal, R.id.btnMensajeAlerta);
        ShadowSmsManager.TextSmsParams enviado = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("611222333", enviado.getDestinationAddress());
        assertEquals("Ayuda urgente. ", enviado.getText());
    }
}
