/*
 * Sends group SMS from the group message screen. A group built on the spot is put into it, a
 * template fills the body and clearing empties it. Cancelling the send confirmation sends nothing,
 * while accepting sends one SMS per member. The other test checks the refusals with no group and
 * with empty text. SmsEnviados.ENVIADOS records each sent SMS as "number: text".
 */
package pfc.android.gestormensajeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pfc.android.gestormensajeria.Pantallas.*;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pfc.android.gestormensajeria.activities.GruposActivity;
import pfc.android.gestormensajeria.activities.MensajeGrupoActivity;
import pfc.android.gestormensajeria.activities.PlantillasActivity;

@RunWith(RobolectricTestRunner.class)
public class MensajeGrupoActivityTest {

    @Test
    public void enviaUnSmsACadaMiembroDelGrupo() throws Exception {
        MensajeGrupoActivity mensajeGrupo = pulsarYAbrir(iniciar(), R.id.btnNuevoSMSGrupo);
        usarGrupoNuevo(mensajeGrupo, "Amigos", "Ana García", "Luis Pérez");
        assertEquals("Amigos", texto(mensajeGrupo, R.id.editNombreGrupoEdicion));

        PlantillasActivity plantillas = pulsarYAbrir(mensajeGrupo, R.id.btnIncluirPlantilla);
        PlantillasActivityTest.crear(plantillas, "Cita", "Nos vemos a las cinco");
        elegir(plantillas, R.id.LstNombresPlantillas, "Cita");
        pulsar(plantillas, R.id.btnUsarPlantilla);
        volver(plantillas, mensajeGrupo);
        assertEquals("Nos vemos a las cinco", texto(mensajeGrupo, R.id.editCuerpoMensaje));
        pulsar(mensajeGrupo, R.id.btnLimpiar);
        assertEquals("", texto(mensajeGrupo, R.id.editCuerpoMensaje));

        escribir(mensajeGrupo, R.id.editCuerpoMensaje, "Cena el viernes");
        pulsar(mensajeGrupo, R.id.btnEnviarMensaje);
        // Answering No must leave ENVIADOS empty.
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SmsEnviados.ENVIADOS.isEmpty());
        pulsar(mensajeGrupo, R.id.btnEnviarMensaje);
        aceptarDialogo();
        // The list is sorted because members are not sent to in a fixed order.
        SmsEnviados.ENVIADOS.sort(null);
        assertEquals(List.of("600111222: Cena el viernes", "600333444: Cena el viernes"), SmsEnviados.ENVIADOS);
        assertEquals(cadena(R.string.toast_confirmacion_mensaje_grupo_enviado), aviso());
        // After a successful send the group name field is emptied.
        assertEquals("", texto(mensajeGrupo, R.id.editNombreGrupoEdicion));
    }

    @Test
    public void rechazaEnviarSinGrupoOSinTexto() throws Exception {
        MensajeGrupoActivity mensajeGrupo = pulsarYAbrir(iniciar(), R.id.btnNuevoSMSGrupo);
        escribir(mensajeGrupo, R.id.editCuerpoMensaje, "Cena el viernes");
        pulsar(mensajeGrupo, R.id.btnEnviarMensaje);
        assertEquals(cadena(R.string.toast_sms_grupo_error_grupo_no_valido), aviso());

        usarGrupoNuevo(mensajeGrupo, "Amigos", "Ana García");
        // The body is emptied after a valid group is set, so only the missing text is wrong this
        // time.
        escribir(mensajeGrupo, R.id.editCuerpoMensaje, "");
        pulsar(mensajeGrupo, R.id.btnEnviarMensaje);
        assertEquals(cadena(R.string.toast_sms_grupo_error_mensaje_no_valido), aviso());
        assertTrue(SmsEnviados.ENVIADOS.isEmpty());
    }

    /**
     * Creates a group on the groups screen, adds each named contact through the picker, presses
     * use group and hands the result back to the message screen.
     */
    private static void usarGrupoNuevo(MensajeGrupoActivity mensajeGrupo, String nombre, String... contactos)
            throws Exception {
        GruposActivity grupos = pulsarYAbrir(mensajeGrupo, R.id.btnIncluirGrupo);
        pulsar(grupos, R.id.btnNuevoGrupo);
        escribir(grupos, R.id.editNombreGrupoGestion, nombre);
        for (String contacto : contactos) {
            GruposActivityTest.incluir(grupos, contacto);
        }
        pulsar(grupos, R.id.btnUsarGrupo);
        volver(grupos, mensajeGrupo);
    }
}
