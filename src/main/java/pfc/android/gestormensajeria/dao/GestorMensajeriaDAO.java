package pfc.android.gestormensajeria.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pfc.android.gestormensajeria.entidades.ComponenteGrupo;
import pfc.android.gestormensajeria.entidades.Grupo;
import pfc.android.gestormensajeria.entidades.Mensaje;
import pfc.android.gestormensajeria.entidades.ParametroConfiguracion;
import pfc.android.gestormensajeria.entidades.Plantilla;

/**
 * Clase que contiene los metodos para acceder y actualizar los datos
 * relacionados con los mensajes, plantillas, grupos, configuración y
 * contactos. El acceso a esta información se aisla por medio de este gestor.
 * 
 */
public class GestorMensajeriaDAO {

	/**
	 * These type names are compared with equals, so the spelling and case must match exactly.
	 */
	public static final String TIPO_SMS = "SMS";
	public static final String TIPO_WHATSAPP = "Whatsapp";
	public static final String TIPO_LINE = "Line";

	/**
	 * Devuelve un array con los tipos de mensajeria en el telefono.
	 * 
	 * @return array con los tipos de mensajes.
	 */
	public static String[] obtenerTiposMensajeria() {
		// Habria que mostrar los tipos de mensaje que estuvieran activos
		// pero de momento solo están implementadas las SMS.
		return new String[] { TIPO_SMS, TIPO_WHATSAPP, TIPO_LINE };
	}

	/**
	 * Metodo que recupera los mensajes en una HashMap. Indice -> array de
	 * lineas de mensaje. Cada elemento del mapa es un array ya que tenemos
	 * todas las lineas de un mismo mensaje (SMS) que se encuentran agrupadas
	 * por el remitente.
	 * 
	 * @param tipoMensaje
	 *            El tipo de mensaje que se tiene que recuperar.
	 * @param textoBusqueda
	 *            El texto o string que se utiliza para restringir la búsqueda
	 *            de los mensajes.
	 * @param buscarEnRemitente
	 *            Indica true/false si se realiza la búsqueda en la columna que
	 *            contiene el remitente.
	 * @param buscarEnAsunto
	 *            Indica true/false si se realiza la búsqueda en la columna que
	 *            contiene el asunto.
	 * @param buscarEnMensaje
	 *            Indica true/false si se realizala busqueda en la columna que
	 *            contiene el texto mensaje.
	 * @param fechaDesde
	 *            Indica la fecha desde en formato long.
	 * @param fechaHasta
	 *            Indica la fecha hasta en formato long.
	 * @param cr
	 *            ContentResolver que se utiliza para acceder a los mensajes de
	 *            la BBDD.
	 * @return HashMap con los mensajes.
	 */
	public static HashMap<String, List<String[]>> obtenerMensajes(
			String tipoMensaje, String textoBusqueda,
			boolean buscarEnRemitente, boolean buscarEnAsunto,
			boolean buscarEnMensaje, Long fechaDesde, Long fechaHasta,
			ContentResolver cr) {

		HashMap<String, List<String[]>> resultado = null;

		// A type other than TIPO_SMS, including null, leaves the result null. Callers must check
		// for null; they never get an empty map from this path.
		if (TIPO_SMS.equals(tipoMensaje)) {
			SmsDAO gestorSMS = new SmsDAO();
			resultado = gestorSMS.obtenerMensajes(textoBusqueda,
					buscarEnRemitente, buscarEnAsunto, buscarEnMensaje,
					fechaDesde, fechaHasta, cr);
		}

		return resultado;
	}

	/**
	 * Metodo para obtener array de mensajes.
	 * 
	 * @param listaMensajes
	 *            lista de mensajes de un remitente.
	 * @return listaMensajes en un array.
	 */
	public Mensaje[] obtenerMensajesDeRemitente(List<String[]> listaMensajes) {
		Mensaje[] mensajes = null;
		// A null or empty list returns null, not an empty array.
		if (listaMensajes != null && listaMensajes.size() > 0) {
			mensajes = new Mensaje[listaMensajes.size()];
			int indice = 0;
			for (String[] msg : listaMensajes) {
				// Every row array is read by the INDICE_* positions, so it must hold at least
				// TAM_DATOS_MENSAJES elements. A shorter array throws
				// ArrayIndexOutOfBoundsException. Only six of the sixteen fields are copied into
				// Mensaje.
				mensajes[indice] = new Mensaje(msg[GestorMensajeriaDAO.INDICE_ID],
						msg[GestorMensajeriaDAO.INDICE_REMITENTE],
						msg[GestorMensajeriaDAO.INDICE_ASUNTO],
						msg[GestorMensajeriaDAO.INDICE_CUERPO_MENSAJE],
						msg[GestorMensajeriaDAO.INDICE_FECHA],
						msg[GestorMensajeriaDAO.INDICE_FECHA_EN_MILISEGUNDOS]);

				// The index advances with the list iteration, so the array keeps the list order.
				++indice;
			}

			return mensajes;
		}
		return mensajes;
	}

	/**
	 * Metodo que borra un mensaje a partir del identificador.
	 * 
	 * @param idBorrado
	 *            El identificador del mensaje.
	 * @param cr
	 *            ContentResolver a traves del cual se borra el registro de la
	 *            BBDD.
	 * @return <code>true</code> si se borra el mensaje y <code>false</code> en
	 *         caso contrario.
	 */
	public static boolean borrarMensaje(String idBorrado, ContentResolver cr) {

		boolean borrado = false;
		// A null or empty id returns false without calling SmsDAO. Any other id goes to SmsDAO as
		// is.
		if (idBorrado != null && idBorrado.length() > 0) {
			SmsDAO gestorSMS = new SmsDAO();
			borrado = gestorSMS.borrarMensaje(idBorrado, cr);
		}

		return borrado;
	}

	/**
	 * Metodo para consultar las plantillas.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * 
	 * @return En el caso de no encontrar plantillas o haberse producido un
	 *         error al recuperar las plantillas se devuelve <code>null</code>
	 *         . En otro caso se devuelve un Set con las plantillas
	 *         recuperadas.
	 */
	public static Set<Plantilla> getPlantillas(Context context) {
		PlantillaDAO plantillaDAO = new PlantillaDAO();
		return plantillaDAO.obtenerPlantillas(context, null);
	}

	/**
	 * Metodo para almacenar una nueva plantilla.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param nombreNuevaPlantilla
	 *            Nombre de la nueva plantilla.
	 * @param contenidoNuevaPlantilla
	 *            Contenido de la nueva plantilla.
	 * @return Devuelve el objeto Plantilla con los datos introducidos o
	 *         <code>null</code> en el caso de haberse producido un error al
	 *         guardar la plantilla.
	 */
	public static Plantilla guardarNuevaPlantilla(Context context,
			String nombreNuevaPlantilla, String contenidoNuevaPlantilla) {
		PlantillaDAO plantillaDAO = new PlantillaDAO();
		return plantillaDAO.insertarPlantilla(context, nombreNuevaPlantilla,
				contenidoNuevaPlantilla);
	}

	/**
	 * Metodo para actualizar una plantilla existente.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param plantillaActualizada
	 *            Objeto Plantilla con los datos de la plantilla que se quiere
	 *            actualizar.
	 * @return <code>true</code> si se ha actualizado <code>false</code> si no.
	 */
	public static boolean actualizarPlantilla(Context context,
			Plantilla plantillaActualizada) {
		PlantillaDAO plantillaDAO = new PlantillaDAO();
		return plantillaDAO.actualizarPlantilla(context, plantillaActualizada);
	}

	/**
	 * Metodo para borrar una plantilla que ha sido seleccionada.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param idPlantilla
	 *            Identificador de la plantilla a borrar.
	 */
	public static void borrarPlantilla(Context context, Integer idPlantilla) {
		PlantillaDAO plantillaDAO = new PlantillaDAO();
		plantillaDAO.borrarPlantilla(context, idPlantilla);
	}

	/**
	 * Metodo que obtiene los grupos que ha creado el usuario.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @return Devuelve un Map de grupos donde la clave está formada por el
	 *         nombre del grupo (nombreGrupo) y el contenido es un objeto Grupo.
	 */
	public static Map<String, Grupo> getGrupos(Context context) {
		// A new GrupoDAO is created on each call, so no state is shared between group operations.
		GrupoDAO grupoDAO = new GrupoDAO();
		return grupoDAO.obtenerGrupos(context);
	}

	/**
	 * Metodo para obtener un grupo a partir del nombre.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param nombre
	 *            Nombre del grupo.
	 * @return Devuelve un objeto Grupo.
	 */
	public static Grupo getGrupoPorNombre(Context context, String nombre) {
		GrupoDAO grupoDAO = new GrupoDAO();
		return grupoDAO.obtenerGrupoPorNombre(context, nombre);
	}

	/**
	 * Metodo para borrar un Grupo.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param grupo
	 *            Grupo del que se quieren eliminar sus components (contactos).
	 */
	public static void borrarGrupo(Context context, Grupo grupo) {
		GrupoDAO grupoDAO = new GrupoDAO();
		grupoDAO.borrarGrupo(context, grupo);
	}

	/**
	 * Metodo para borrar un componente de un grupo a partir del identificador
	 * del contacto.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param idComponente
	 *            Identificador del contacto.
	 */
	public static void borrarComponenteGrupo(Context context,
			Integer idComponente) {
		GrupoDAO grupoDAO = new GrupoDAO();
		grupoDAO.borrarComponenteGrupo(context, idComponente);
	}

	/**
	 * Metodo que guarda un componente para un grupo ya existente.
	 * 
	 * @param context
	 *            Contexto de la aplicacion
	 * @param nombreGrupoSeleccionado
	 *            Nombre del grupo
	 * @param idComponente
	 *            Identificador del contacto
	 * @param nombreComponente
	 *            Nombre del contacto.
	 * @return Devuelve el objeto ComponenteGrupo con los datos del componente
	 *         insertado o <code>null</code> en el caso de haberse producido un
	 *         error al insertar.
	 */
	public static ComponenteGrupo guardarComponenteGrupo(Context context,
			String nombreGrupoSeleccionado, Integer idComponente,
			String nombreComponente) {
		GrupoDAO grupoDAO = new GrupoDAO();
		return grupoDAO.insertarComponenteGrupo(context,
				nombreGrupoSeleccionado, idComponente, nombreComponente);
	}

	/**
	 * Metodo que obtiene el valor de un parametro de configuración.
	 * 
	 * @param context
	 *            Contexto de la aplicacion
	 * @param codigo
	 *            Codigo del parametro.
	 * @return Devuelve el valor del parametro de configuración.
	 */
	public static String obtenerValorParametroConfiguracion(Context context,
			String codigo) {
		// A new ConfiguracionDAO is created on each call. Its adapter therefore lives only for
		// this call, and no database state is kept between calls.
		ConfiguracionDAO configuracionDAO = new ConfiguracionDAO();
		return configuracionDAO.obtenerValorParametroConfiguracion(context,
				codigo);
	}

	/**
	 * Metodo que obtiene los parametros de configuración.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @return Devuelve un Map con los objetos ParametroConfiguracion que
	 *         contienen la información de los parametros de configuración o
	 *         vacio en el caso de no haber ninguno almacenado.
	 */
	public static Map<String, ParametroConfiguracion> obtenerParametrosConfiguracion(
			Context context) {
		ConfiguracionDAO configuracionDAO = new ConfiguracionDAO();
		return configuracionDAO.obtenerParametrosConfiguracion(context);
	}

	/**
	 * Metodo que guarda los nuevos datos de los parametros de configuración.
	 * 
	 * @param context
	 *            Contexto de la aplicacion
	 * @param mapaParametros
	 *            Parametros de configuración.
	 */
	public static void guardarParametrosConfiguracion(Context context,
			Map<String, String> mapaParametros) {
		ConfiguracionDAO configuracionDAO = new ConfiguracionDAO();
		configuracionDAO.guardarParametrosConfiguracion(context, mapaParametros);
	}

	/**
	 * Metodo que devuelve una imagen a partir del contacto de la agenda.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param remitente
	 *            El remitente del mensaje al que se le quiere obtener la imagen
	 *            en el caso de que exista.
	 * @return Devuelve la imagen del remitente (Bitmap)
	 */
	public static Bitmap obtenerImagenDeContacto(Context context,
			String remitente) {
		// A new ContactosDAO is created on each call. Each lookup it makes opens and closes the
		// database.
		ContactosDAO contactosDAO = new ContactosDAO();
		return contactosDAO.obtenerImagenDeContacto(context, remitente);
	}

	/**
	 * Metodo que devuelve el número de telefono a partir del contacto de la
	 * agenda.
	 * 
	 * @param context
	 *            Contexto de la aplicacion.
	 * @param idContacto
	 *            El identificador del contacto al que se le quiere obtener el
	 *            número de teléfono en la agenda.
	 * @return String.
	 */
	public static String obtenerNumeroDeContactoPorId(Context context,
			Integer idContacto) {
		ContactosDAO contactosDAO = new ContactosDAO();
		return contactosDAO.obtenerNumeroDeContactoPorId(context, idContacto);
	}

	/**
	 * Metodo que envia un SMS
	 * 
	 * @param telefono
	 *            numero de telefono.
	 * @param mensaje
	 *            texto del SMS.
	 */
	public static void enviarSMS(String telefono, String mensaje) {
		// The number and the text are passed to SmsDAO unchanged, with no check at this level.
		SmsDAO smsDAO = new SmsDAO();
		smsDAO.enviarSMS(telefono, mensaje);
	}

	/**
	 * These are the positions of each field in the String[] rows returned by obtenerMensajes.
	 * Whatever fills those rows must use the same order, or fields end up swapped in Mensaje.
	 */
	public static final int INDICE_ID = 0;
	public static final int INDICE_REMITENTE = 1;
	public static final int INDICE_FECHA = 2;
	public static final int INDICE_CUERPO_MENSAJE = 3;
	public static final int INDICE_TI = 4;
	public static final int INDICE_PERSON = 5;
	public static final int INDICE_PROTOCOLO = 6;
	public static final int INDICE_LEIDO = 7;
	public static final int INDICE_ESTADO = 8;
	public static final int INDICE_TIPO = 9;
	public static final int INDICE_PATH_RESPUESTA_PRESENTE = 10;
	public static final int INDICE_ASUNTO = 11;
	public static final int INDICE_CENTRO_DE_SERVICIO = 12;
	public static final int INDICE_BLOQUEADO = 13;
	public static final int INDICE_NUMERO_DE_RESPUESTA = 14;
	public static final int INDICE_FECHA_EN_MILISEGUNDOS = 15;

	/**
	 * This is the number of positions above, 0 to 15. It must stay one more than the largest
	 * index.
	 */
	public static final int TAM_DATOS_MENSAJES = 16;
}
