/*
 * Test helpers that act on Robolectric activities as a user would: press, type, pick list rows,
 * answer dialogs, and read rows, field text and toasts. Each action idles the main looper so that
 * work it posted, such as toasts, dialogs and started activities, is done before the test checks
 * anything. Screens are chained by hand: abrirSiguiente builds the activity another one just
 * started, and volver feeds a finished screen's result back to its parent.
 */
package pfc.android.gestormensajeria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pfc.android.gestormensajeria.activities.PrincipalActivity;
import telefono.Arranque;

/** Drives the app's screens as a user does, from the launcher on. */
public final class Pantallas {

    private Pantallas() {
    }

    /** The phone with its stores filled and no SMS sent yet, and the app started from its launcher entry. */
    public static PrincipalActivity iniciar() throws Exception {
        // The cast assumes that Arranque.iniciar returns the started main screen as a
        // PrincipalActivity.
        PrincipalActivity principal = (PrincipalActivity) Arranque.iniciar();
        // The phone's SmsManager outlives a test.
        SmsEnviados.ENVIADOS.clear();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        return principal;
    }

    public static void pulsar(Activity pantalla, int idBoton) {
        pantalla.findViewById(idBoton).performClick();
        // Without idling, toasts and dialogs posted by the click would not show yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the given one has just started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrirSiguiente(Activity pantalla) throws Exception {
        // Each call takes the next started intent from the shadow, so it uses up one start. If
        // nothing was started the intent is null and the next line throws.
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with that same intent, so its
        // extras are visible to it.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    public static <T extends Activity> T pulsarYAbrir(Activity pantalla, int idBoton) throws Exception {
        pulsar(pantalla, idBoton);
        return abrirSiguiente(pantalla);
    }

    /** Hands the result of a finished screen back to the one that started it. */
    public static void volver(Activity hija, Activity padre) {
        // Fails when the child did not call finish, which is how a screen hands back its result.
        assertTrue(hija.isFinishing());
        // receiveResult delivers the child's result code and data to the parent's
        // onActivityResult, matched to the original request.
        shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void escribir(Activity pantalla, int idCampo, String texto) {
        ((EditText) pantalla.findViewById(idCampo)).setText(texto);
    }

    public static String texto(Activity pantalla, int idCampo) {
        return ((TextView) pantalla.findViewById(idCampo)).getText().toString();
    }

    /** The first line of each row that a list shows. */
    public static List<String> filas(Activity pantalla, int idLista) {
        AdapterView<?> lista = (AdapterView<?>) pantalla.findViewById(idLista);
        List<String> filas = new ArrayList<>();
        Adapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built from the adapter and read at android.R.id.text1, so only
            // lists whose rows contain that view work here.
            View fila = adapter.getView(i, null, lista);
            filas.add(((TextView) fila.findViewById(android.R.id.text1)).getText().toString());
        }
        return filas;
    }

    /** The first lines of a list's rows, sorted, for lists whose order is not kept. */
    public static List<String> ordenadas(Activity pantalla, int idLista) {
        List<String> filas = filas(pantalla, idLista);
        // Sorting with null uses natural String order.
        filas.sort(null);
        return filas;
    }

    /** Taps the row of a list whose first line starts with the given text. */
    public static void elegir(Activity pantalla, int idLista, String inicio) {
        AdapterView<?> lista = (AdapterView<?>) pantalla.findViewById(idLista);
        int posicion = 0;
        // Linear search from the top. If no row starts with the text, get runs past the end and
        // throws IndexOutOfBoundsException.
        while (!filas(pantalla, idLista).get(posicion).startsWith(inicio)) {
            posicion++;
        }
        // The click passes no row view, only the position and the adapter's id for it.
        lista.performItemClick(null, posicion, lista.getAdapter().getItemId(posicion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on show: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static void responderDialogo(int boton) {
        // Acts on the most recent AlertDialog, so a dialog opened later takes precedence over an
        // earlier one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void aceptarDialogo() {
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
    }

    public static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The text of the last toast shown. */
    public static String aviso() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String cadena(int idCadena) {
        return RuntimeEnvironment.getApplication().getString(idCadena);
    }
}
