/*
 * Drives the search screen end to end from the launcher. The first test runs a text search that
 * lists senders, opens one sender's messages and deletes one after confirming. The second checks
 * strict date parsing, that the "until" day is included, and that a messaging type other than the
 * first finds nothing. Senders are compared sorted because the screen lists them in HashMap order.
 */
package pfc.android.gestormensajeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pfc.android.gestormensajeria.Pantallas.*;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.List;

import pfc.android.gestormensajeria.activities.BusquedaActivity;
import telefono.SmsProvider;

@RunWith(RobolectricTestRunner.class)
public class BusquedaActivityTest {

    @Test
    public void buscaPorTextoLeeYBorraUnMensaje() throws Exception {
        BusquedaActivity busqueda = pulsarYAbrir(iniciar(), R.id.btnBusquedas);
        escribir(busqueda, R.id.editTextoBusqueda, "reuni");
        pulsar(busqueda, R.id.btnBuscar);
        // The sent message that matches too stays out: only the inbox is searched.
        assertEquals(List.of("600111222 (1)", "600333444 (1)"), ordenadas(busqueda, R.id.lstResultadosBusqueda));

        elegir(busqueda, R.id.lstResultadosBusqueda, "600111222");
        AlertDialog mensajes = dialogo();
        assertEquals(1, shadowOf(mensajes).getItems().length);
        assertEquals("10/12/2026 - 18:30:00\nRecuerda la reunión del lunes", shadowOf(mensajes).getItems()[0].toString());
        // Ana's contact photo.
        assertTrue(((ImageView) mensajes.findViewById(android.R.id.icon)).getDrawable() instanceof BitmapDrawable);

        shadowOf(mensajes).clickOnItem(0);
        // Idling lets the confirmation dialog opened by the item click appear before it is
        // accepted.
        shadowOf(Looper.getMainLooper()).idle();
        aceptarDialogo();
        assertEquals(cadena(R.string.toast_confirmacion_eliminar_mensaje), aviso());
        // After the deletion the screen reruns the search, so the sender whose only match was
        // deleted drops out.
        assertEquals(List.of("600333444 (1)"), ordenadas(busqueda, R.id.lstResultadosBusqueda));
        // Querying the provider itself proves the row is gone from storage, not just from the
        // list.
        Cursor bandeja = busqueda.getContentResolver().query(SmsProvider.SMS, null, "body LIKE 'Recuerda%'", null, null);
        assertEquals(0, bandeja.getCount());
    }

    @Test
    public void fechasIncluyenElDiaHastaYOtrosTiposNoEncuentranNada() throws Exception {
        BusquedaActivity busqueda = pulsarYAbrir(iniciar(), R.id.btnBusquedas);
        escribir(busqueda, R.id.editFechaDesde, "01/12/2026");
        // 31/02/2026 does not exist and the screen parses strictly, so this search is refused with
        // the date error toast.
        escribir(busqueda, R.id.editFechaHasta, "31/02/2026");
        pulsar(busqueda, R.id.btnBuscar);
        assertEquals(cadena(R.string.toast_error_fecha), aviso());

        // A received message with no body is listed too.
        ContentValues sinTexto = new ContentValues();
        sinTexto.put("address", "600555666");
        // GregorianCalendar months start at 0, so 11 is December. The message is dated 3 December
        // 2026 at noon, inside 01/12/2026 to 05/12/2026.
        sinTexto.put("date", new GregorianCalendar(2026, 11, 3, 12, 0).getTimeInMillis());
        busqueda.getContentResolver().insert(SmsProvider.SMS, sinTexto);
        escribir(busqueda, R.id.editFechaHasta, "05/12/2026");
        pulsar(busqueda, R.id.btnBuscar);
        assertEquals(List.of("600111222 (1)", "600333444 (1)", "600555666 (1)"), ordenadas(busqueda, R.id.lstResultadosBusqueda));

        ((Spinner) busqueda.findViewById(R.id.spnTipoMensajeria)).setSelection(1);
        pulsar(busqueda, R.id.btnBuscar);
        assertEquals(cadena(R.string.toast_busqueda_sin_resultados), aviso());
        assertTrue(filas(busqueda, R.id.lstResultadosBusqueda).isEmpty());
    }
}
