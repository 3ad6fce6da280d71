/*
 * The app's start under Robolectric, which stands for the phone: it registers the stand-ins of the
 * phone's contacts and SMS stores, fills them with a few contacts and received messages, starts
 * the launcher activity as the phone's launcher does, and prints what the main screen shows.
 * Run it with: mvn test -Dtest=Arranque
 */
package telefono;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    /** Registers the phone's stores and puts three contacts (Ana with a photo) and four SMS in them. */
    public static void prepararTelefono() {
        Robolectric.setupContentProvider(ContactosProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues foto = new ContentValues();
        foto.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        foto.put(Photo.PHOTO, imagen());
        long idFoto = Long.parseLong(cr.insert(Data.CONTENT_URI, foto).getLastPathSegment());
        contacto(cr, "Ana García", "600111222", idFoto);
        contacto(cr, "Luis Pérez", "600333444", null);
        contacto(cr, "Marta Ruiz", "600555666", null);

        sms(cr, "600111222", new GregorianCalendar(2026, 11, 1, 10, 0).getTimeInMillis(), "Hola, ¿quedamos mañana?", 1);
        sms(cr, "600111222", new GregorianCalendar(2026, 11, 10, 18, 30).getTimeInMillis(), "Recuerda la reunión del lunes", 1);
        sms(cr, "600333444", new GregorianCalendar(2026, 11, 5, 9, 15).getTimeInMillis(), "Reunión aplazada", 1);
        sms(cr, "600555666", new GregorianCalendar(2026, 11, 6, 12, 0).getTimeInMillis(), "Reunión enviada", 2);
    }

    private static void contacto(ContentResolver cr, String nombre, String numero, Long idFoto) {
        ContentValues valores = new ContentValues();
        valores.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        valores.put(Phone.DISPLAY_NAME, nombre);
        valores.put(Phone.NUMBER, numero);
        valores.put(Phone.TYPE, Phone.TYPE_MOBILE);
        valores.put(Phone.PHOTO_ID, idFoto);
        // These rows carry a display name but no raw contact id. The real contacts store refuses a
        // data row without raw_contact_id, so this setup works only against ContactosProvider.
        cr.insert(Data.CONTENT_URI, valores);
    }

    private static void sms(ContentResolver cr, String remitente, long fecha, String texto, int tipo) {
        ContentValues valores = new ContentValues();
        valores.put("address", remitente);
        valores.put("date", fecha);
        valores.put("body", texto);
        valores.put("type", tipo);
        cr.insert(SmsProvider.SMS, valores);
    }

    /** A small one-colour PNG, the contact's photo. */
    private static byte[] imagen() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** The phone prepared, and the activity that the launcher starts for this app. */
    public static Activity iniciar() throws Exception {
        prepararTelefono();
        Context app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, lanzador).setup().get();
    }

    @Test
    public void arrancar() throws Exception {
        Activity pantalla = iniciar();
        System.out.println("== " + pantalla.getTitle() + " ==");
        imprimir(pantalla.findViewById(android.R.id.content));
    }

    private static void imprimir(View vista) {
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println("[" + ((TextView) vista).getText() + "]");
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
