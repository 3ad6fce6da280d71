package pfc.android.gestormensajeria.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Clase que implementa los metodos para recuperar información de los contactos
 * de la agenda de Android.
 */
public class ContactosDAO {

	/**
	 * The adapter is created on first use and shared by the lookups of this instance.
	 */
	private GestorMensajeriaDBAdapter dbAdapter;

	/**
	 * Método que recupera la imagen del contacto del telefono a partir del
	 * número de telefono.
	 * 
	 * @param context
	 * @param remitente
	 *            número de teléfono (remitente del mensaje).
	 * @return imagen del contacto.
	 */
	public Bitmap obtenerImagenDeContacto(Context context, String remitente) {
		Bitmap imagen = null;

		// This takes two lookups. The phone number gives a photo id, and the photo id gives the
		// image bytes. If there is no matching contact or no photo, the result is null.
		Integer imagenId = buscarIdDeImagen(context, remitente);
		if (imagenId != null) {
			imagen = buscarImagen(context, imagenId);
		}
		return imagen;
	}

	/**
	 * Método que devuelve el identificador de la imagen correspondiente a un
	 * contacto del teléfono dado el número del teléfono.
	 * 
	 * @param context
	 * @param remitente
	 *            numero del teléfono.
	 * @return identificador de la imagen
	 */
	private Integer buscarIdDeImagen(Context context, String remitente) {
		Integer imagenId = null;
		if (dbAdapter == null) {
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		}

		// Abrimos BD
		dbAdapter.abrir();

		Cursor cursor = dbAdapter.obtenerIdDeImagen(context, remitente);
		try {
			if (cursor != null) {
				// On an empty result the cursor is left past its end and getInt throws. The catch
				// turns that case into a null id.
				imagenId = cursor.getInt(cursor
						.getColumnIndex("photo_id"));
			}
		} catch (Exception e) {
			imagenId = null;
		}
		cursor.close();

		// Cerramos BD
		dbAdapter.cerrar();

		return imagenId;
	}

	/**
	 * Método que devuelve la imagen del contacto a partir del id de la imagen.
	 * 
	 * @param context
	 * @param idImagen
	 *            identificador de la imagen.
	 * @return imagen capturada
	 */
	private Bitmap buscarImagen(Context context, Integer idImagen) {
		Bitmap imagen = null;
		if (dbAdapter == null) {
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		}

		// Abrimos BD
		dbAdapter.abrir();

		Cursor cursor = dbAdapter.obtenerImagenAPartirDeId(context, idImagen);
		try {
			if (cursor != null) {
				// Column 0 is the only projected column, data15. If reading or decoding the image
				// fails, the result is null and no exception is raised.
				byte[] thumbnailBytes = cursor.getBlob(0);
				if (thumbnailBytes != null) {
					imagen = BitmapFactory.decodeByteArray(thumbnailBytes, 0,
							thumbnailBytes.length);
				}
			}
		} catch (Exception e) {
			imagen = null;
		}
		cursor.close();

		// Cerramos BD
		dbAdapter.cerrar();

		return imagen;
	}

	/**
	 * Método que obtiene el número del teléfono de un contacto a partir del id.
	 * 
	 * @param context
	 * @param idContacto
	 *            identificador del contacto.
	 * @return numero de teléfono del contacto.
	 */
	public String obtenerNumeroDeContactoPorId(Context context,
			Integer idContacto) {
		String numero = null;
		if (dbAdapter == null) {
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		}

		// Abrimos BD
		dbAdapter.abrir();

		Cursor cursorContacto = dbAdapter
				.obtenerNumeroContactoAPartirDeId(context, idContacto);
		if (cursorContacto != null) {
			((Activity) context).startManagingCursor(cursorContacto);
			// When several rows match, only the first is read; the query sorts them by display
			// name.
			if (cursorContacto != null && cursorContacto.moveToFirst()) {
				numero = cursorContacto.getString(
						cursorContacto
								.getColumnIndexOrThrow("data1"))
						.toString();
			}
		}
		((Activity) context).stopManagingCursor(cursorContacto);
		// After stopManagingCursor the activity no longer closes this cursor, so it is closed
		// here.
		if (cursorContacto != null && !cursorContacto.isClosed()) {
			cursorContacto.close();
		}

		// Cerramos BD
		dbAdapter.cerrar();

		return numero;
	}
}
