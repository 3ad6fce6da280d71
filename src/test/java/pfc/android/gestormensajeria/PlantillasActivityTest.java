/*
 * Robolectric tests of the templates screen, which the main screen opens in two ways. Its menu
 * button opens it to manage templates only. New SMS with the dialog accepted opens it to pick one,
 * and using a template there hands its body to the SMS composer as sms_body. Each test starts a
 * fresh app through iniciar(), and the outcome of each action is read from the notice that aviso()
 * returns. The static helpers abrirParaElegir and crear are also used by PrincipalActivityTest.
 */
package pfc.android.gestormensajeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pfc.android.gestormensajeria.Pantallas.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pfc.android.gestormensajeria.activities.PlantillasActivity;
import pfc.android.gestormensajeria.activities.PrincipalActivity;

@RunWith(RobolectricTestRunner.class)
public class PlantillasActivityTest {

    @Test
    public void creaYBorraUnaPlantillaDesdeElMenu() throws Exception {
        PrincipalActivity principal = iniciar();
        PlantillasActivity plantillas = pulsarYAbrir(principal, R.id.btnPlantillas);
        crear(plantillas, "Cita", "Nos vemos a las cinco");
        // A saved template shows the save confirmation and appears in the list under its name.
        assertEquals(cadena(R.string.toast_OK_guardar_plantilla), aviso());
        assertEquals(List.of("Cita"), filas(plantillas, R.id.LstNombresPlantillas));

        // Opened from the menu, the screen only manages templates: use does nothing.
        elegir(plantillas, R.id.LstNombresPlantillas, "Cita");
        pulsar(plantillas, R.id.btnUsarPlantilla);
        // isFinishing staying false shows that the use button left the screen open.
        assertFalse(plantillas.isFinishing());

        pulsar(plantillas, R.id.btnBorrarPlantilla);
        // Deleting asks for confirmation first, so the dialog is accepted before the notice is
        // read.
        aceptarDialogo();
        assertEquals(cadena(R.string.toast_confirmacion_eliminar_plantilla), aviso());
        assertTrue(filas(plantillas, R.id.LstNombresPlantillas).isEmpty());
        // A templates screen opened again from the main menu is also empty, so the deletion
        // reached the stored templates and not only the list on screen.
        assertTrue(filas(pulsarYAbrir(principal, R.id.btnPlantillas), R.id.LstNombresPlantillas).isEmpty());
    }

    @Test
    public void unaPlantillaEditadaSeGuardaYSeUsaConSuTextoNuevo() throws Exception {
        PrincipalActivity principal = iniciar();
        PlantillasActivity plantillas = abrirParaElegir(principal);
        crear(plantillas, "Cita", "Nos vemos a las cinco");
        elegir(plantillas, R.id.LstNombresPlantillas, "Cita");
        // Choosing a row and pressing edit works on that template; saving a new body under the
        // same name still leaves one row, so an edit replaces the template rather than adding a
        // second one.
        pulsar(plantillas, R.id.btnEditarPlantilla);
        escribir(plantillas, R.id.EditCuerpoPlantilla, "Nos vemos a las seis");
        pulsar(plantillas, R.id.btnGuardarPlantilla);
        assertEquals(cadena(R.string.toast_OK_guardar_plantilla), aviso());
        assertEquals(List.of("Cita"), filas(plantillas, R.id.LstNombresPlantillas));

        elegir(plantillas, R.id.LstNombresPlantillas, "Cita");
        pulsar(plantillas, R.id.btnUsarPlantilla);
        // Back on the main screen, the next activity it started carries the edited body, not the
        // first one.
        volver(plantillas, principal);
        assertEquals("Nos vemos a las seis", shadowOf(principal).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void rechazaDatosIncorrectosNombreRepetidoYUsoSinSeleccion() throws Exception {
        PlantillasActivity plantillas = abrirParaElegir(iniciar());
        // An empty name or an empty body is refused with the same notice.
        crear(plantillas, "", "Texto");
        assertEquals(cadena(R.string.toast_datos_plantilla_incorrectos), aviso());
        crear(plantillas, "Nombre", "");
        assertEquals(cadena(R.string.toast_datos_plantilla_incorrectos), aviso());
        // The body limit sits between these two cases: 256 characters is refused as too long, and
        // 255 is saved.
        crear(plantillas, "Larga", "x".repeat(256));
        assertEquals(cadena(R.string.toast_plantilla_demasiado_larga), aviso());
        crear(plantillas, "Larga", "x".repeat(255));
        assertEquals(cadena(R.string.toast_OK_guardar_plantilla), aviso());
        // A second template with an existing name gets the save error, and the list keeps the
        // single "Larga" row.
        crear(plantillas, "Larga", "Otro texto");
        assertEquals(cadena(R.string.toast_error_guardar_plantilla), aviso());
        assertEquals(List.of("Larga"), filas(plantillas, R.id.LstNombresPlantillas));

        // No row has been chosen since the last save, so use fails with its error notice and the
        // screen stays open.
        pulsar(plantillas, R.id.btnUsarPlantilla);
        assertEquals(cadena(R.string.toast_error_usar_plantilla), aviso());
        assertFalse(plantillas.isFinishing());
    }

    /** New SMS, yes to a template: the templates screen opened to pick one. */
    static PlantillasActivity abrirParaElegir(PrincipalActivity principal) throws Exception {
        pulsar(principal, R.id.btnNuevoSMS);
        aceptarDialogo();
        return abrirSiguiente(principal);
    }

    /**
     * Fills the new-template form and saves it without checking the result; callers read aviso()
     * to see whether the save was accepted, which lets the same helper drive both valid and
     * invalid input.
     */
    static void crear(PlantillasActivity plantillas, String nombre, String texto) {
        pulsar(plantillas, R.id.btnNuevaPlantilla);
        escribir(plantillas, R.id.EditNombrePlantilla, nombre);
        escribir(plantillas, R.id.EditCuerpoPlantilla, texto);
        pulsar(plantillas, R.id.btnGuardarPlantilla);
    }
}
