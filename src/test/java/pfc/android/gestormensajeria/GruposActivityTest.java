/*
 * Exercises group management reached from the group SMS screen. It covers creating a group and
 * adding members through the contact picker, removing a member, reopening to see it stored, and
 * deleting it. It also checks the error toasts when a name or a selection is missing, and that the
 * picker lists only contacts with a number, by name, and returns the chosen one. incluir is the
 * shared step that goes through the picker and hands its result back.
 */
package pfc.android.gestormensajeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pfc.android.gestormensajeria.Pantallas.*;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pfc.android.gestormensajeria.activities.GruposActivity;
import pfc.android.gestormensajeria.activities.ListaContactosActivity;
import pfc.android.gestormensajeria.activities.MensajeGrupoActivity;

@RunWith(RobolectricTestRunner.class)
public class GruposActivityTest {

    @Test
    public void creaUnGrupoAnadeYQuitaMiembrosYLoBorra() throws Exception {
        MensajeGrupoActivity mensajeGrupo = pulsarYAbrir(iniciar(), R.id.btnNuevoSMSGrupo);
        GruposActivity grupos = pulsarYAbrir(mensajeGrupo, R.id.btnIncluirGrupo);
        pulsar(grupos, R.id.btnNuevoGrupo);
        escribir(grupos, R.id.editNombreGrupoGestion, "Familia");
        // incluir returns to the groups screen with the picker's result, which adds the contact to
        // the group being created.
        incluir(grupos, "Luis Pérez");
        assertEquals(List.of("Familia"), filas(grupos, R.id.lstNombresGrupos));
        assertEquals(List.of("Luis Pérez"), filas(grupos, R.id.lstContactosEnGrupo));

        // The picker leaves out those already in the group.
        pulsar(grupos, R.id.btnIncluirContactoGrupos);
        ListaContactosActivity contactos = abrirSiguiente(grupos);
        // The picker leaves out the contact already in the group.
        assertEquals(List.of("Ana García", "Marta Ruiz"), filas(contactos, android.R.id.list));
        elegir(contactos, android.R.id.list, "Ana García");
        volver(contactos, grupos);
        // The list is sorted because its order is not relied on.
        assertEquals(List.of("Ana García", "Luis Pérez"), ordenadas(grupos, R.id.lstContactosEnGrupo));

        elegir(grupos, R.id.lstContactosEnGrupo, "Luis Pérez");
        pulsar(grupos, R.id.btnQuitarContacto);
        assertEquals(List.of("Ana García"), filas(grupos, R.id.lstContactosEnGrupo));

        // Reopening from the group SMS screen shows what was stored, not what the previous groups
        // screen held.
        grupos = pulsarYAbrir(mensajeGrupo, R.id.btnIncluirGrupo);
        elegir(grupos, R.id.lstNombresGrupos, "Familia");
        assertEquals(List.of("Ana García"), filas(grupos, R.id.lstContactosEnGrupo));
        pulsar(grupos, R.id.btnBorrarGrupo);
        aceptarDialogo();
        assertEquals(cadena(R.string.toast_confirmacion_eliminar_grupo), aviso());
        assertTrue(filas(grupos, R.id.lstNombresGrupos).isEmpty());
        // Nothing stays selected: adding a contact is refused and nothing comes back.
        pulsar(grupos, R.id.btnIncluirContactoGrupos);
        assertEquals(cadena(R.string.toast_error_falta_no_nuevo_ni_edicion), aviso());
        // A fresh groups screen confirms that the deletion reached storage.
        assertTrue(filas(pulsarYAbrir(mensajeGrupo, R.id.btnIncluirGrupo), R.id.lstNombresGrupos).isEmpty());
    }

    @Test
    public void rechazaFaltaDeNombreYDeSeleccion() throws Exception {
        GruposActivity grupos = pulsarYAbrir(pulsarYAbrir(iniciar(), R.id.btnNuevoSMSGrupo), R.id.btnIncluirGrupo);
        // Each button is pressed in a state that lacks what it needs and each toast is checked;
        // the screen must stay open throughout.
        pulsar(grupos, R.id.btnIncluirContactoGrupos);
        assertEquals(cadena(R.string.toast_error_falta_no_nuevo_ni_edicion), aviso());
        pulsar(grupos, R.id.btnNuevoGrupo);
        // After pressing new group with no name typed, adding a contact fails for the missing
        // name.
        pulsar(grupos, R.id.btnIncluirContactoGrupos);
        assertEquals(cadena(R.string.toast_error_falta_nombre_nuevo_grupo), aviso());
        pulsar(grupos, R.id.btnQuitarContacto);
        assertEquals(cadena(R.string.toast_error_contacto_no_seleccionado), aviso());
        pulsar(grupos, R.id.btnBorrarGrupo);
        assertEquals(cadena(R.string.toast_error_usar_grupo), aviso());
        pulsar(grupos, R.id.btnUsarGrupo);
        assertEquals(cadena(R.string.toast_error_usar_grupo), aviso());
        assertFalse(grupos.isFinishing());
    }

    @Test
    public void elSelectorMuestraPorNombreLosContactosConNumeroYDevuelveElElegido() throws Exception {
        GruposActivity grupos = pulsarYAbrir(pulsarYAbrir(iniciar(), R.id.btnNuevoSMSGrupo), R.id.btnIncluirGrupo);
        ContentValues sinNumero = new ContentValues();
        sinNumero.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        sinNumero.put(Phone.DISPLAY_NAME, "Bea Sin Número");
        // A phone row with a name but no number, which the picker must leave out.
        grupos.getContentResolver().insert(Data.CONTENT_URI, sinNumero);

        pulsar(grupos, R.id.btnNuevoGrupo);
        escribir(grupos, R.id.editNombreGrupoGestion, "Trabajo");
        pulsar(grupos, R.id.btnIncluirContactoGrupos);
        ListaContactosActivity contactos = abrirSiguiente(grupos);
        // Names come in alphabetical order, without the contact that has no number.
        assertEquals(List.of("Ana García", "Luis Pérez", "Marta Ruiz"), filas(contactos, android.R.id.list));
        elegir(contactos, android.R.id.list, "Marta Ruiz");
        // The picker returns the chosen contact's number in the "contacto_numero" extra.
        assertEquals("600555666", shadowOf(contactos).getResultIntent().getStringExtra("contacto_numero"));
        volver(contactos, grupos);
        assertEquals(List.of("Marta Ruiz"), filas(grupos, R.id.lstContactosEnGrupo));
    }

    /** Adds a contact to the group on screen through the contact picker. */
    static void incluir(GruposActivity grupos, String contacto) throws Exception {
        // abrirSiguiente opens the picker this press started, and volver passes its result back.
        pulsar(grupos, R.id.btnIncluirContactoGrupos);
        ListaContactosActivity contactos = abrirSiguiente(grupos);
        elegir(contactos, android.R.id.list, contacto);
        volver(contactos, grupos);
    }
}
