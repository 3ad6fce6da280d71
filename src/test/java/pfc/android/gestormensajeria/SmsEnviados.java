/*
 * A Robolectric shadow of SmsManager that first lets ShadowSmsManager record each message, so
 * getLastSentTextMessageParams keeps working, and then appends it to a static list of every
 * message sent.
 */
package pfc.android.gestormensajeria;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every SMS sent, where Robolectric keeps only the last. Set for all tests in
 * robolectric.properties: the phone's SmsManager is created once.
 */
@Implements(SmsManager.class)
public class SmsEnviados extends ShadowSmsManager {

    /**
     * The list is static, and nothing in this file clears it, so it keeps entries from every test
     * in the run, in the order they were sent.
     */
    static final List<String> ENVIADOS = new ArrayList<>();

    @Implementation
    @Override
    protected void sendTextMessage(String numero, String centro, String texto, PendingIntent enviado,
                                   PendingIntent entregado) {
        super.sendTextMessage(numero, centro, texto, enviado, entregado);
        // For example, sending "Hola" to 600000000 adds "600000000: Hola".
        ENVIADOS.add(numero + ": " + texto);
    }
}
