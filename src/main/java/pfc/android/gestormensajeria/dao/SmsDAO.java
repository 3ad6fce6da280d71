/*
 * Reads, deletes and sends SMS through the Android system's SMS content provider and SmsManager,
 * not through the app's own database. obtenerMensajes builds a selection from optional text and
 * date filters, queries the inbox and groups each message under its sender address. Each message
 * is a String[] laid out by the GestorMensajeriaDAO index constants. borrarMensaje deletes one
 * message through a content URI, and enviarSMS hands a text to the default SmsManager. The class
 * extends Activity, and its query uses the inherited cursor management.
 */
package pfc.android.gestormensajeria.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Clase para manejo de datos en los SMS almacenados en la BD del sistema
 **/
public class SmsDAO extends Activity
{
	 //Tipos de mensajes
	 public static final String TIPO_SMS_ENTRADA = "SMS_ENTRADA";
	 public static final String TIPO_SMS_SALIDA = "SMS_SALIDA";

 	//Constantes para acceso a los SMS
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	private static final Uri SMS_RAIZ = Uri.parse("content://sms/");
	  
	//Tags importantes.
	public static final String SMS_ID = "_id";
	/**
	 * Column names in the system SMS provider; these four are the ones obtenerMensajes reads.
	 */
	public static final String SMS_REMITENTE = "address";
	public static final String SMS_FECHA = "date";
	public static final String SMS_CUERPO_MENSAJE = "body";
	
    // Otros tags que nos podemos encontrar en algún dispositivo...
    public static final String SMS_TI = "thread_id";
    public static final String SMS_PERSON = "person";
    public static final String SMS_PROTOCOLO = "protocol";
    public static final String SMS_LEIDO = "read";
    public static final String SMS_ESTADO = "status";
    public static final String SMS_TIPO = "type";
    public static final String SMS_PATH_RESPUESTA_PRESENTE = "reply_path_present";
    public static final String SMS_ASUNTO = "subject";
    public static final String SMS_CENTRO_DE_SERVICIO = "service_center";
    public static final String SMS_BLOQUEADO = "locked";
    public static final String SMS_TOA = "toa";
    public static final String SMS_SC_TOA = "sc_toa";
    public static final String SMS_REPORT_DATE = "report_date";
    public static final String SMS_INDICE_EN_SIM = "index_on_sim";
    public static final String SMS_NUMERO_DE_RESPUESTA = "callback_number";
    public static final String SMS_PRIORIDAD = "priority";
    public static final String SMS_VISTO = "seen";
    
    /**
     * Recuperamos los SMS de la BD de Android
     */
    public HashMap<String, List<String[]>> obtenerMensajes(String textoBusqueda,
    							boolean buscarEnRemitente,
    							boolean buscarEnAsunto, boolean buscarEnMensaje,
    							Long fechaDesde, Long fechaHasta, ContentResolver cr)
    {            	
    	// Maps each sender address to that sender's messages in cursor order; when nothing
    	// matches, the map is empty.
    	HashMap<String, List<String[]>> mensajes = new HashMap<String, List<String[]>>();

    	String []projection = new String[] {SMS_ID, SMS_FECHA, SMS_CUERPO_MENSAJE, SMS_REMITENTE};
    	
    	//Condiciones para la selección
		String criteriosBusqueda = null;
		
		//Valores de los parámetros de la selección
		List<String> argumentos = new ArrayList<String>();
		
		// With no text and no dates, criteriosBusqueda stays null and the query returns the whole
		// inbox.
		if (textoBusqueda != null && textoBusqueda.length() > 0)
    	{	
    		if (buscarEnRemitente) //Búsqueda en el remitente
    		{
    			criteriosBusqueda = 
    				"upper(" + SMS_REMITENTE + ") like ?";
    			// The text is upper-cased and wrapped in % so LIKE matches it anywhere regardless
    			// of case: "ana" becomes "%ANA%".
    			argumentos.add("%" + textoBusqueda.toUpperCase() + "%");
    		}
	
    		if (buscarEnMensaje) //Búsqueda en el cuerpo del mensaje
    		{
    			// When both flags are set, the two tests are joined with or and the argument is
    			// added twice, once for each ?.
    			if (criteriosBusqueda == null)
        			criteriosBusqueda = 
        				"upper(" + SMS_CUERPO_MENSAJE + ") like ?";
        		else
            		criteriosBusqueda += 
         				" or upper(" + SMS_CUERPO_MENSAJE + ")" + " like ?";
    			argumentos.add("%" + textoBusqueda.toUpperCase() + "%");
    		}    		
    	}
		
		// Date bounds are epoch milliseconds written straight into the selection. Earlier criteria
		// are wrapped in parentheses so that or binds first: "ana" in both fields plus fechaDesde
		// 1000 gives (upper(address) like ? or upper(body) like ?) and date >= 1000.
		if (fechaDesde != null)
		{
			if (criteriosBusqueda == null)
				criteriosBusqueda = SMS_FECHA + " >= " + fechaDesde;
			else
				criteriosBusqueda = "(" + criteriosBusqueda + ")" + 
					" and " + SMS_FECHA + " >= " + fechaDesde;
		}

		if (fechaHasta != null)
		{
			if (criteriosBusqueda == null)
				criteriosBusqueda = SMS_FECHA + " <= " + fechaHasta;
			else
				criteriosBusqueda = "(" + criteriosBusqueda + ")" + 
					" and " + SMS_FECHA + " <= " + fechaHasta;
		}

    	//Recuperar cursor
    	Cursor cursorSMS = 
    		cr.query(SMS_INBOX, projection, criteriosBusqueda,
    			argumentos.isEmpty() ? null : argumentos.toArray(new String[argumentos.size()]), null);
    	
        // Ties the cursor to this Activity's lifecycle; stopManagingCursor releases it again
        // before the explicit close.
        startManagingCursor(cursorSMS);
        
        // Si tenemos mensajes nos aseguramos de moverlos a la primera posición del cursor.
        if (cursorSMS.moveToFirst()) 
        {
            // Formats each date as day/month/year followed by hour:minute:second, in the default
            // time zone.
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");

            for (int i = 0; i < cursorSMS.getCount(); i++) 
            {
            	String remitente = 
            		cursorSMS.getString(cursorSMS.getColumnIndexOrThrow(SMS_REMITENTE)).toString();

            	if (!mensajes.containsKey(remitente))
            		mensajes.put(remitente, new ArrayList<String[]>());
            	
            	// Each message is an array of TAM_DATOS_MENSAJES strings whose slots are fixed by
            	// the GestorMensajeriaDAO index constants.
            	String [] datosMensaje = new String[GestorMensajeriaDAO.TAM_DATOS_MENSAJES];
            	
            	datosMensaje[GestorMensajeriaDAO.INDICE_ID] = 
            		cursorSMS.getString(cursorSMS.getColumnIndexOrThrow(SMS_ID)).toString();
            	datosMensaje[GestorMensajeriaDAO.INDICE_REMITENTE] = 
            		cursorSMS.getString(cursorSMS.getColumnIndexOrThrow(SMS_REMITENTE)).toString();
            	
                long fechaEnMilisegundos = 
                	cursorSMS.getLong(cursorSMS.getColumnIndexOrThrow(SMS_FECHA));                
                Date fecha = new Date(fechaEnMilisegundos);
                datosMensaje[GestorMensajeriaDAO.INDICE_FECHA] = formato.format(fecha);
                // Keeps the raw milliseconds as text beside the formatted date.
                datosMensaje[GestorMensajeriaDAO.INDICE_FECHA_EN_MILISEGUNDOS] = fechaEnMilisegundos + "";

                String cuerpoMensaje = 
                	cursorSMS.getString(cursorSMS.getColumnIndexOrThrow(SMS_CUERPO_MENSAJE));
            	datosMensaje[GestorMensajeriaDAO.INDICE_CUERPO_MENSAJE] = cuerpoMensaje;

                //Obtener los primero caracteres del mensaje
                //(Quedarse con los primeros 20 caracteres)
                String asunto = null;
                
                if (cuerpoMensaje != null)
                {
                	// The subject is the first 20 characters plus "...": a 25-character body loses
                	// its last 5, and "Hola" becomes "Hola...".
                	if (cuerpoMensaje.length() > 20)
                		asunto = cuerpoMensaje.substring(0, 20);
                	else
                		asunto = cuerpoMensaje.substring(0, cuerpoMensaje.length());
                }
                
            	datosMensaje[GestorMensajeriaDAO.INDICE_ASUNTO] = asunto + "...";

            	mensajes.get(remitente).add(datosMensaje);
            	
                cursorSMS.moveToNext();
            }
        }
        
        stopManagingCursor(cursorSMS);

		if (cursorSMS != null && !cursorSMS.isClosed())
    		cursorSMS.close();
        
        return mensajes;
    }
    
    /**
     * Borrar un SMS de la BD de Android
     * @param idBorrado Identificador del mensaje a borrar
     * @param cr ContentResolver para acceder a los SMS
     */
    public boolean borrarMensaje(String idBorrado, ContentResolver cr)
    {            	
    	// Returns true whenever delete throws nothing, whatever number of rows it removed. A null
    	// or empty id returns false without touching the provider.
    	boolean borrado = false;
    	
        if (idBorrado != null && idBorrado.length() > 0)
		{
		    try 
		    {
		    	cr.delete(Uri.parse(SMS_RAIZ + idBorrado), null, null);
		    	
		    	borrado = true;
	    	} 
		    catch (Exception e) 
		    {
	    		// Any exception from the provider is swallowed and reported as false.
	    		borrado = false;
	    	}
		}
        
        return borrado;
    }
    
    /**
     * Enviar un SMS
     */
	public void enviarSMS(String destinatario, String texto)
	{
		// A blank recipient or an empty text sends nothing, and the caller is not told.
		if (destinatario != null && destinatario.length() > 0 &&
            texto != null && texto.length() > 0)
		{
			SmsManager sms = SmsManager.getDefault();
			// A null service centre means the default one is used, and the null sent and delivery
			// intents mean no outcome is reported back.
			sms.sendTextMessage(destinatario, null, texto, null, null); 
		}
	}
}
