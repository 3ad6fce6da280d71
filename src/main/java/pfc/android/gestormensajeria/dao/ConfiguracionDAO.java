package pfc.android.gestormensajeria.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pfc.android.gestormensajeria.entidades.ParametroConfiguracion;

/**
 * Clase que implementa las operaciones sobre los parametros de configuracion.
 *
 */
public class ConfiguracionDAO {

	/**
	 * The adapter is created on first use and reused by every method of this instance. Each method
	 * opens the database before its work and closes it afterwards.
	 */
	private GestorMensajeriaDBAdapter dbAdapter;

	/**
	 * Metodo que carga el valor de un parametro de configuracion.
	 * 
	 * @param context
	 * 
	 * @param codigo
	 *            El codigo del parametro a buscar.
	 * @return El valor del parametro.
	 */
	public String obtenerValorParametroConfiguracion(Context context,
			String codigo) {
		String valor = null;

		if (dbAdapter == null) {
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		}

		// Abrimos BD
		dbAdapter.abrir();
		// getParametroPorCodigo has already moved the cursor to its first row. Only that row is
		// read, even if several rows share the code.
		Cursor cursor = dbAdapter.getParametroPorCodigo(codigo);
		if (cursor != null) {
			valor = cursor.getString(cursor
					.getColumnIndex(GestorMensajeriaDBAdapter.PARAMETROS_VALOR));
			cursor.close();
		}

		// Cerramos BD
		dbAdapter.cerrar();

		return valor;
	}

	/**
	 * Metodo que carga los parametros de configuracion de la aplicacion.
	 * 
	 * @param context
	 * @return MAPA con parametros de configuracion (codigo, parametro).
	 */
	public Map<String, ParametroConfiguracion> obtenerParametrosConfiguracion(
			Context context) {
		Map<String, ParametroConfiguracion> mapaParametros = new HashMap<String, ParametroConfiguracion>();

		if (dbAdapter == null) {
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		}
		// Abrimos BD
		dbAdapter.abrir();

		Cursor cursorParametros = dbAdapter.getParametros();

		((Activity) context).startManagingCursor(cursorParametros);

		// The loop runs getCount() times and advances the cursor at the end of each pass, so every
		// row is read once.
		if (cursorParametros.moveToFirst()) {
			for (int i = 0; i < cursorParametros.getCount(); i++) {

				String codigo = cursorParametros.getString(
						cursorParametros
								.getColumnIndexOrThrow(GestorMensajeriaDBAdapter.PARAMETROS_CODIGO))
						.toString();
				String valor = cursorParametros.getString(
						cursorParametros
								.getColumnIndexOrThrow(GestorMensajeriaDBAdapter.PARAMETROS_VALOR))
						.toString();
				String descripcion = cursorParametros
						.getString(
								cursorParametros
										.getColumnIndexOrThrow(GestorMensajeriaDBAdapter.PARAMETROS_DESCRIPCION))
						.toString();
				// If a code appears twice, the later row overwrites the earlier one, so the map
				// keeps one entry per code.
				mapaParametros.put(codigo, new ParametroConfiguracion(codigo,
						valor, descripcion));
				cursorParametros.moveToNext();
			}
		}
		((Activity) context).stopManagingCursor(cursorParametros);

		if (cursorParametros != null && !cursorParametros.isClosed())
			cursorParametros.close();

		// Cerramos BD
		dbAdapter.cerrar();

		return mapaParametros;
	}

	/**
	 * Metodo que guarda los parametros de configuración modificados.
	 * 
	 * @param context
	 * @param mapaParametros
	 *            MAPA con los parametros de configuración que se han modificado
	 */
	public void guardarParametrosConfiguracion(Context context,
			Map<String, String> mapaParametros) {
		if (dbAdapter == null) {
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		}

		// Abrimos BD
		dbAdapter.abrir();

		ContentValues reg = new ContentValues();

		Set<String> codigos = mapaParametros.keySet();
		for (String codigo : codigos) {
			// The same ContentValues is reused for every code. Clearing it each pass stops a
			// previous key from reaching the next update. updateConfiguracion also removes the
			// code key from it.
			reg.clear();
			reg.put(GestorMensajeriaDBAdapter.PARAMETROS_CODIGO, codigo);
			reg.put(GestorMensajeriaDBAdapter.PARAMETROS_VALOR,
					mapaParametros.get(codigo));
			// A code with no row in the table updates nothing, and no row is inserted for it.
			dbAdapter.updateConfiguracion(reg);
		}

		// Cerramos BD
		dbAdapter.cerrar();

	}

}
