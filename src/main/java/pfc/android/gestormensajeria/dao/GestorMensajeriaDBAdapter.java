package pfc.android.gestormensajeria.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Clase que gestiona el acceso a la BBDD propia de la aplicacion, donde se
 * almacenan configuraciones, plantillas y grupos, y la consulta de los
 * contactos del teléfono.
 * 
 */
public class GestorMensajeriaDBAdapter {

	/**
	 * Constante que almacena el nombre de la tabla para almacenar la parte de
	 * configuracion de la APP.
	 */
	public final static String NOMBRE_TABLA_CONFIGURACION = "CONFIGURACION";
	/**
	 * Constante que almacena el nombre de la tabla para almacenar las plantillas.
	 */
	public final static String NOMBRE_TABLA_PLANTILLAS = "PLANTILLAS";
	/**
	 * Constante que almacena el nombre de la tabla para almacenar los datos
	 * relacionados con los grupos.
	 */
	public final static String NOMBRE_TABLA_GRUPOS = "GRUPOS";

	/**
	 * These are the projections for the contacts provider. photo_id comes from the phone lookup,
	 * and data15 holds the photo bytes of a data row.
	 */
	private static final String[] PHOTO_ID_PROJECTION = { "photo_id" };
	private static final String[] PHOTO_BITMAP_PROJECTION = { "data15" };

	/**
	 * Codigos de los parametros de configuracion.
	 */
	public static String CODIGO_EMAIL_ORIGEN = "EMAILORIGEN";
	public static String CODIGO_PASSWD_EMAIL_ORIGEN = "PWDEMAILORIGEN";
	public static String CODIGO_EMAIL_DESTINO = "EMAILDESTINO";
	public static String CODIGO_CONTACTO_ALERTA = "CONTACTOALERTA";
	public static String CODIGO_MENSAJE_ALERTA = "MENSAJEALERTA";

	/**
	 * Columnas de la tabla de configuracion.
	 */
	public static String PARAMETROS_ID = "_id";
	/**
	 * These names are used in every query, insert and update in this class. Renaming one changes
	 * the SQL sent to the database.
	 */
	public static String PARAMETROS_CODIGO = "_codigo";
	public static String PARAMETROS_VALOR = "_valor";
	public static String PARAMETROS_DESCRIPCION = "_descripcion";

	/**
	 * Columnas de la tabla de plantillas.
	 */
	public static String PLANTILLAS_ID = "_id";
	public static String PLANTILLAS_NOMBRE = "_nombre";
	public static String PLANTILLAS_CONTENIDO = "_contenido";

	/**
	 * Columnas de la tabla de grupos.
	 */
	public static String GRUPOS_ID = "_id";
	/**
	 * The plantillas table also uses the names _id and _nombre. Each query names its own table, so
	 * the names do not clash.
	 */
	public static String GRUPOS_NOMBRE = "_nombre";
	public static String GRUPOS_ID_CONTACTO = "_id_contacto";
	public static String GRUPOS_NOMBRE_CONTACTO = "_nombre_contacto";

	/**
	 * Contexto para acceder a la BBDD
	 */
	private Context contexto;

	/**
	 * Helper que gestiona la BBDD.
	 */
	private GestorMensajeriaDBHelper dbHelper;

	/**
	 * Atributo de la BBDD
	 */
	private SQLiteDatabase db;

	/**
	 * Array que almacena las columnas de la tabla parametros.
	 */
	private String[] columnas_parametros = new String[] { GestorMensajeriaDBAdapter.PARAMETROS_ID,
			GestorMensajeriaDBAdapter.PARAMETROS_CODIGO, GestorMensajeriaDBAdapter.PARAMETROS_VALOR,
			GestorMensajeriaDBAdapter.PARAMETROS_DESCRIPCION};

	/**
	 * Array que almacena las columnas de la tabla plantillas que se pueden
	 * recuperar.
	 */
	private String[] columnas_plantillas = {GestorMensajeriaDBAdapter.PLANTILLAS_ID,
											GestorMensajeriaDBAdapter.PLANTILLAS_NOMBRE,
			GestorMensajeriaDBAdapter.PLANTILLAS_CONTENIDO};

	/**
	 * Array que almacena las columnas de grupos.
	 */
	private String[] columnas_grupos = new String[] { GestorMensajeriaDBAdapter.GRUPOS_ID,
			GestorMensajeriaDBAdapter.GRUPOS_NOMBRE, GestorMensajeriaDBAdapter.GRUPOS_ID_CONTACTO,
			GestorMensajeriaDBAdapter.GRUPOS_NOMBRE_CONTACTO };

	/**
	 * Constructor de la clase
	 *
	 */
	public GestorMensajeriaDBAdapter(Context context) {
		this.contexto = context;
	}

	/**
	 * Metodo para abrir la BBDD para poder hacer operaciones sobre ella.
	 * 
	 * @return
	 * @throws SQLException
	 */
	public GestorMensajeriaDBAdapter abrir() throws SQLException {
		// Each call builds a new helper and asks it for a writable database. That call throws if
		// the database cannot be opened.
		dbHelper = new GestorMensajeriaDBHelper(contexto);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Método que cierra la base de datos.
	 */
	public void cerrar() {
		// Closing the helper closes the database it returned. db then reports not open, which
		// abrirBD uses to reopen it.
		dbHelper.close();
	}

	/**
	 * Método de apertura de la base de datos. En el caso de que estuviera
	 * cerrada se vuelve a abrir al igual que en el caso de que el atributo que
	 * almacena el objeto sea null.
	 */
	private void abrirBD() {
		// The database reopens when needed, so the query and update methods work before abrir or
		// after cerrar.
		if (db == null || !db.isOpen()) {
			abrir();
		}
	}

	/**
	 * Metodo que recupera todos los registros de una tabla.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla de la que se quieren obtener los registros.
	 * @param columnas
	 *            Array que almacena las columnas de la tabla.
	 * @return Recuperamos un cursor con todos los registros de la tabla nombreTabla
	 * @throws SQLException
	 */
	private Cursor getRegistros(String nombreTabla, String[] columnas)
			throws SQLException {

		abrirBD();
		// The first argument, true, asks SQLite for DISTINCT rows over the selected columns.
		Cursor c = db.query(true, nombreTabla, columnas, null, // Condición WHERE
																// NO indicada
				null, // Argumentos del WHERE NO indicados
				null, null, null, null);
		if (c != null) {
			// Every query method leaves the cursor on its first row. If the result is empty,
			// moveToFirst returns false and reading from the cursor then throws, so callers must
			// check for rows first.
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Metodo que obtiene todos los parametros de configuración de la APP.
	 * 
	 * @return Devuelve un cursor con los parametros de configuración.
	 * @throws SQLException
	 */
	public Cursor getParametros() throws SQLException {

		return getRegistros(NOMBRE_TABLA_CONFIGURACION, columnas_parametros);
	}

	/**
	 * Metodo que obtiene las plantillas
	 * 
	 * @return Devuelve un cursor con las plantillas
	 * @throws SQLException
	 */
	public Cursor getPlantillas() throws SQLException {

		return getRegistros(NOMBRE_TABLA_PLANTILLAS, columnas_plantillas);
	}

	/**
	 * Metodo que obtiene los grupos
	 * 
	 * @return Devuelve un cursor con los grupos de mensajes.
	 * @throws SQLException
	 */
	public Cursor getGrupos() throws SQLException {

		return getRegistros(NOMBRE_TABLA_GRUPOS, columnas_grupos);
	}

	/**
	 * Metodo para obtener un grupo o plantilla indicando su identificador.
	 * 
	 * @param id
	 *            El identificador del grupo o plantilla.
	 * @param nombreTabla
	 *            Nombre de la tabla de la que se quieren obtener los registros.
	 * @param columnas
	 *            Array de nombre de columnas de la tabla nombreTabla
	 * @param campoId
	 *            Nombre de la columna que identifica al registro.
	 * @return Devuelve un cursor con los datos recuperados.
	 * @throws SQLException
	 */
	private Cursor getPorId(Integer id, String nombreTabla, String[] columnas,
			String campoId) throws SQLException {

		abrirBD();
		Cursor c = db.query(true, nombreTabla, columnas, campoId + "= '" + id
				+ "'",
				null, // Argumentos del WHERE NO indicados
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Metodo para obtener una plantilla por el identificador.
	 * 
	 * @param id
	 *            El identificador de la plantilla que se quiere recuperar.
	 * @return Devuelve un cursor con el resultado.
	 * @throws SQLException
	 */
	public Cursor getPlantillaPorId(Integer id) throws SQLException {

		return getPorId(id, NOMBRE_TABLA_PLANTILLAS, columnas_plantillas,
				PLANTILLAS_ID);
	}

	/**
	 * Metodo que obtiene un grupo indicando el id de este.
	 * 
	 * @param id
	 *            Identificador del grupo
	 * @return Devuelve un cursor con el resultado.
	 * @throws SQLException
	 */
	public Cursor getGrupoPorId(Integer id) throws SQLException {

		return getPorId(id, NOMBRE_TABLA_GRUPOS, columnas_grupos, GRUPOS_ID);
	}

	/**
	 * Metodo para obtener un registro a partir del nombre indicado.
	 * 
	 * @param nombre
	 *            El nombre del registro.
	 * @param nombreTabla
	 *            Nombre de la tabla de la que se quieren obtener los registros.
	 * @param columnas
	 *            Array de nombre de columnas de la tabla nombreTabla
	 * @param campoNombre
	 *            Nombre de la columna que almacena el nombre del registro
	 * @return Devuelve un cursor con el resultado.
	 * @throws SQLException
	 */
	private Cursor getPorNombre(String nombre, String nombreTabla,
			String[] columnas, String campoNombre) throws SQLException {

		abrirBD();
		// The name is bound as an argument. String.valueOf turns a null name into the text "null",
		// so the query then looks for that literal text.
		Cursor c = db.query(true, nombreTabla, columnas, campoNombre + "= ?",
				new String[] { String.valueOf(nombre) },
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Metodo para obtener un registro a partir del nombre de una plantilla.
	 * 
	 * @param nombre
	 *            El nombre de la plantilla.
	 * @return Cursor con el resultado de la consulta.
	 * @throws SQLException
	 */
	public Cursor getPlantillaPorNombre(String nombre) throws SQLException {

		return getPorNombre(nombre, NOMBRE_TABLA_PLANTILLAS, columnas_plantillas,
				PLANTILLAS_NOMBRE);
	}

	/**
	 * Metodo para obtener un registro de la tabla grupo a partir del nombre del
	 * grupo.
	 * 
	 * @param nombre
	 *            Nombre del grupo.
	 * @return Cursor con los datos resultado de la búsqueda.
	 * @throws SQLException
	 */
	public Cursor getGrupoPorNombre(String nombre) throws SQLException {

		return getPorNombre(nombre, NOMBRE_TABLA_GRUPOS, columnas_grupos,
				GRUPOS_NOMBRE);
	}

	/**
	 * Metodo para obtener un registro a partir del grupo y del identificador
	 * del destinatario.
	 * 
	 * @param nombre
	 *            Nombre del grupo.
	 * @param idDestinatario
	 *            Identificador del destinatario.
	 * @return Cursor con el resultado.
	 * @throws SQLException
	 */
	public Cursor getGrupoPorNombreYDestinatario(String nombre,
			Integer idDestinatario) throws SQLException {

		abrirBD();
		// The group name is bound as an argument, and the contact id is appended to the WHERE text
		// as a number.
		Cursor c = db.query(true, NOMBRE_TABLA_GRUPOS, columnas_grupos,
				GRUPOS_NOMBRE + "= ? and "
						+ GRUPOS_ID_CONTACTO + "= " + idDestinatario,
				new String[] { String.valueOf(nombre) },
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Metodo para consultar el parametro con un codigo de la tabla.
	 * 
	 * @param codigo
	 *            Codigo del parámetro
	 * @return Cursor con el resultado.
	 * @throws SQLException
	 */
	public Cursor getParametroPorCodigo(String codigo) throws SQLException {

		abrirBD();
		// A null code is turned into the text "null" by String.valueOf, so the query searches for
		// that literal text.
		Cursor c = db.query(true, NOMBRE_TABLA_CONFIGURACION, columnas_parametros,
				PARAMETROS_CODIGO + "= ?",
				new String[] { String.valueOf(codigo) },
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Obtiene el identificador de la imagen asociada a un contacto dado el
	 * remitente del mensaje.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param remitente
	 *            El remitente del mensaje que es el número de telefono.
	 * @return Cursor con el identificador de la imagen del contacto.
	 */
	public Cursor obtenerIdDeImagen(Context context, String remitente) {
		Uri uri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(remitente));
		Cursor c = context.getContentResolver().query(uri,
				PHOTO_ID_PROJECTION, null, null,
				"display_name ASC");
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Obtiene la imagen del contacto.
	 * 
	 * @param context
	 * @param idImagen
	 *            identificador de la imagen del contacto.
	 * @return Cursor con la imagen del contacto del SMS.
	 */
	public Cursor obtenerImagenAPartirDeId(Context context, Integer idImagen) {
		// This builds Data.CONTENT_URI followed by the id, which selects the single data row with
		// that _id. A null idImagen throws in intValue.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
				idImagen.intValue());
		Cursor c = context.getContentResolver().query(uri,
				PHOTO_BITMAP_PROJECTION, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Obtiene el número de teléfono en formato cursor del un contacto del
	 * teléfono dado el identificador del contacto.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param idContacto
	 *            El identificador del contacto para consultar el número de
	 *            telefono.
	 * @return Cursor con los datos resultado de la búsqueda.
	 */
	public Cursor obtenerNumeroContactoAPartirDeId(Context context,
			Integer idContacto) {
		ContentResolver cr = context.getContentResolver();
		// This restricts the query to phone-number rows that have a number and whose _ID equals
		// idContacto, sorted by display name.
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,
				new String[] { "_id", "display_name", "data1", "data2" },
				"mimetype='vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL AND _ID = " + idContacto, null,
				"display_name ASC");
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Inserta un registro en la tabla.
	 * 
	 * @param reg
	 *            objeto ContentValues con los datos del registro a insertar.
	 * @return identificador del registro insertado en la tabla.
	 */
	private long insert(ContentValues reg, String nombreTabla) {

		abrirBD();
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted. Otherwise it returns
		// the new row id.
		return db.insert(nombreTabla, null, reg);
	}

	/**
	 * Inserta una plantilla en la tabla PLANTILLAS.
	 * 
	 * @param reg
	 *            objeto ContentValues con los datos del registro a insertar.
	 * @return identificador del registro insertado en la tabla.
	 */
	public long insertPlantilla(ContentValues reg) {
		return insert(reg, NOMBRE_TABLA_PLANTILLAS);
	}

	/**
	 * Metodo para dar de alta un grupo en la tabla GRUPOS.
	 * 
	 * @param reg
	 *            objeto ContentValues con los datos del grupo.
	 * @return Identificador del registro insertado.
	 */
	public long insertGrupo(ContentValues reg) {
		return insert(reg, NOMBRE_TABLA_GRUPOS);
	}

	/**
	 * Metodo para borrar un registro de la tabla indicando el identificador del
	 * registro.
	 * 
	 * @param id
	 *            identificador del registro a borrar.
	 * @return Numero de registros borrados.
	 */
	private long delete(Integer id, String tabla) {
		abrirBD();
		// The result is the number of rows removed, and 0 when no row has that id.
		return db.delete(tabla, "_id=" + id, null);
	}

	/**
	 * Metodo para borrar la plantilla cuyo identificador se indica.
	 * 
	 * @param id
	 *            Identificador de la plantilla.
	 * @return Numero de registros borrados.
	 */
	public long deletePlantilla(Integer id) {
		return delete(id, NOMBRE_TABLA_PLANTILLAS);
	}

	/**
	 * Metodo para borrar un componente de la tabla de grupos.
	 * 
	 * @param id
	 *            Identificador del componente.
	 * @return Numero de registros borrados.
	 */
	public long deleteComponenteGrupo(Integer id) {
		return delete(id, NOMBRE_TABLA_GRUPOS);
	}

	/**
	 * Metodo para realizar el update de un parametro de configuracion.
	 * 
	 * @param reg
	 *            Contiene el codigo del parametro y los datos a
	 *            actualizar del parametro.
	 * @return Numero de registros actualizados.
	 */
	public long updateConfiguracion(ContentValues reg) {
		long resultado = 0;

		abrirBD();

		// The code locates the row and is removed before the update, so it is never rewritten.
		// Without a code nothing is updated and 0 is returned. The caller's ContentValues is
		// modified.
		if (reg.containsKey(PARAMETROS_CODIGO)) {
			String codigo = reg.getAsString(PARAMETROS_CODIGO);
			reg.remove(PARAMETROS_CODIGO);
			resultado = db.update(NOMBRE_TABLA_CONFIGURACION, reg,
					PARAMETROS_CODIGO + " = ?", new String[] { String.valueOf(codigo) });
		}
		return resultado;
	}

	/**
	 * Metodo para actualizar los datos de una plantilla.
	 * 
	 * @param reg
	 *            Objeto ContentValues con los datos actualizados.
	 * @return Numero de registros actualizados.
	 */
	public long updatePlantillas(ContentValues reg) {
		long resultado = 0;

		abrirBD();

		// The template is located by its name, and the name is removed from the values. This
		// method can therefore never rename a template.
		if (reg.containsKey(PLANTILLAS_NOMBRE)) {
			String nombrePlantilla = reg.getAsString(PLANTILLAS_NOMBRE);
			reg.remove(PLANTILLAS_NOMBRE);
			resultado = db.update(NOMBRE_TABLA_PLANTILLAS, reg,
					PLANTILLAS_NOMBRE + " = ?", new String[] { String.valueOf(nombrePlantilla) });
		}
		return resultado;
	}

}
