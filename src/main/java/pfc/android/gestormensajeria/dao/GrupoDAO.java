/*
 * Reads and writes groups of contacts in the GRUPOS table, where each row is one member and rows
 * with the same name form a group. Every method builds the shared GestorMensajeriaDBAdapter on
 * first use, opens it, runs its queries and closes it before returning, so no call depends on
 * another having run. Reads rebuild Grupo objects by collecting member rows under their group
 * name. Inserts first check for an existing name or name-and-contact pair, and deletes remove
 * member rows by id.
 */
package pfc.android.gestormensajeria.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import pfc.android.gestormensajeria.entidades.ComponenteGrupo;
import pfc.android.gestormensajeria.entidades.Grupo;

/**
 * Clase para manejo de datos en la BD de grupos
 **/
public class GrupoDAO {
	/**
	 * Built from the Context of the first call that needs it and reused afterwards, even when
	 * later calls pass a different Context.
	 */
	private GestorMensajeriaDBAdapter dbAdapter;
	
    /**
     * Returns every group keyed by its name, and an empty table gives an empty map. The context
     * must be an Activity, because it is cast to one to manage the cursor.
     */
    public Map<String,Grupo> obtenerGrupos(Context context)
    {
    	Map<String,Grupo> grupos = new HashMap<String,Grupo>(); 
    	
    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		
		//Abrir para usar tables
		dbAdapter.abrir();

		//Obtener datos
		Cursor cursorGrupos = dbAdapter.getGrupos();
		
		((Activity) context).startManagingCursor(cursorGrupos);
		
		// Si tenemos registros nos aseguramos de moverlos a la primera posición del cursor.
		if (cursorGrupos != null && cursorGrupos.moveToFirst()) 
		{
			// Runs once per row. The cursor already sits on the first row, and the moveToNext at
			// the end of each pass advances it.
			for (int i = 0; i < cursorGrupos.getCount(); i++) 
			{
				// getColumnIndexOrThrow throws IllegalArgumentException if the adapter's query
				// leaves out one of these columns.
				String nombre_grupo = cursorGrupos.getString(
						cursorGrupos.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.GRUPOS_NOMBRE)).toString();
				Integer id = cursorGrupos.getInt(
						cursorGrupos.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.GRUPOS_ID));			
				Integer id_destinatario = cursorGrupos.getInt(
						cursorGrupos.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.GRUPOS_ID_CONTACTO));
				String nombre_destinatario = cursorGrupos.getString(
						cursorGrupos.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.GRUPOS_NOMBRE_CONTACTO)).toString();
				
				// Rows arrive one at a time. The first row with a name creates its Grupo, and
				// every row adds one member. Three rows named "Familia" and one named "Trabajo"
				// give a map of two groups, with three members and one.
				if (!grupos.containsKey(nombre_grupo))
					grupos.put(nombre_grupo, new Grupo(nombre_grupo));

				grupos.get(nombre_grupo).incluirDestinatario(
					new ComponenteGrupo(id,nombre_grupo,id_destinatario,nombre_destinatario));
								
				cursorGrupos.moveToNext();
			}
		}
		
		((Activity) context).stopManagingCursor(cursorGrupos);

		// stopManagingCursor has already released the cursor from the Activity, so closing it
		// falls to this method.
		if (cursorGrupos != null && !cursorGrupos.isClosed())
    		cursorGrupos.close();
    	
    	dbAdapter.cerrar();
    		    	
    	return grupos;
    }
    
    /**
     * Returns null rather than an empty Grupo when no row has that name, because the Grupo is only
     * created when the first matching row is read.
     */
    public Grupo obtenerGrupoPorNombre(Context context, String nombre)
    {
		Grupo grupo = null;
		
		if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		
		//Abrir para usar tables
		dbAdapter.abrir();

		//Obtener datos
		Cursor cursorGrupos = dbAdapter.getGrupoPorNombre(nombre);
		
		((Activity) context).startManagingCursor(cursorGrupos);
		
		// Si tenemos registros nos aseguramos de moverlos a la primera posición del cursor.
		if (cursorGrupos.moveToFirst()) 
		{
			for (int i = 0; i < cursorGrupos.getCount(); i++) 
			{
				Integer id = cursorGrupos.getInt(
						cursorGrupos.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.GRUPOS_ID));			
				Integer id_destinatario = cursorGrupos.getInt(
						cursorGrupos.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.GRUPOS_ID_CONTACTO));
				String nombre_destinatario = cursorGrupos.getString(
						cursorGrupos.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.GRUPOS_NOMBRE_CONTACTO)).toString();
				
				if (grupo == null)
					grupo = new Grupo(nombre);

				grupo.incluirDestinatario(
					new ComponenteGrupo(id,nombre,id_destinatario,nombre_destinatario));
								
				cursorGrupos.moveToNext();
			}
		}
		
		((Activity) context).stopManagingCursor(cursorGrupos);

		if (cursorGrupos != null && !cursorGrupos.isClosed())
    		cursorGrupos.close();
    	
    	dbAdapter.cerrar();
    		    	
    	return grupo;
    }

    /**
     * The result reflects only the name check: true means no row had that name before. The outcome
     * of each insertGrupo is not inspected. The group name, contact id and contact name are written
     * for each member.
     */
    public boolean insertarGrupo(Context context, Grupo grupo)
    {
    	boolean nuevoOK = false;

    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		
		dbAdapter.abrir();
		
		//Verificar que no existe un grupo con ese nombre
		Cursor cursor = dbAdapter.getGrupoPorNombre(grupo.getNombre());
		
		// A null or empty cursor means the name is free, and only then are members written. An
		// existing group can therefore never be extended through this method.
		if (cursor == null || cursor.getCount() <= 0)
    	{
			nuevoOK = true;
			
    		// An empty destinatarios list inserts nothing but still returns true, so no row for
    		// that name exists afterwards.
    		for (ComponenteGrupo cg: grupo.getDestinatarios()) 
    		{
	    		ContentValues reg = new ContentValues();
	    		reg.put(GestorMensajeriaDBAdapter.GRUPOS_NOMBRE, cg.getNombre());
	    		reg.put(GestorMensajeriaDBAdapter.GRUPOS_ID_CONTACTO, cg.getIdDestinatario());
	    		reg.put(GestorMensajeriaDBAdapter.GRUPOS_NOMBRE_CONTACTO, cg.getNombreDestinatario());
	    		
	    		dbAdapter.insertGrupo(reg);
    		}
    	}

    	if (cursor != null && !cursor.isClosed())
    		cursor.close();

    	dbAdapter.cerrar();
    	
    	return nuevoOK;
    }

    /**
     * Adds one member row. Returns the new ComponenteGrupo carrying the row id, or null when that
     * contact is already in the group or the insert yields -1.
     */
    public ComponenteGrupo insertarComponenteGrupo(Context context, String nombre, Integer idContacto, String nombreContacto)
    {
    	ComponenteGrupo nuevoComponenteGrupo = null;

    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		
		dbAdapter.abrir();
		
		//Verificar que no existe un componente con ese contacto para el mismo grupo
		Cursor cursor = dbAdapter.getGrupoPorNombreYDestinatario(nombre, idContacto);
		
		// This lookup mirrors the unique (name, contact id) index, so a duplicate is turned away
		// before any insert is attempted.
		if (cursor == null || cursor.getCount() <= 0)
    	{
    		ContentValues reg = new ContentValues();
    		reg.put(GestorMensajeriaDBAdapter.GRUPOS_NOMBRE, nombre);
    		reg.put(GestorMensajeriaDBAdapter.GRUPOS_ID_CONTACTO, idContacto);
    		reg.put(GestorMensajeriaDBAdapter.GRUPOS_NOMBRE_CONTACTO, nombreContacto);
    		
    		Long idNuevo = dbAdapter.insertGrupo(reg);

    		// Only a real row id produces a result; -1 is treated as a failed insert.
    		if (idNuevo != -1) //Inserción correcta
    			nuevoComponenteGrupo = new ComponenteGrupo(
    						idNuevo.intValue(),nombre,idContacto,nombreContacto);
    	}

    	if (cursor != null && !cursor.isClosed())
    		cursor.close();

    	dbAdapter.cerrar();

    	return nuevoComponenteGrupo;
    }

    /**
     * Deletes each member row by its id, and once every member row is gone the group no longer
     * exists. The member ids must be database ids, such as those in a Grupo read by
     * obtenerGrupoPorNombre.
     */
    public void borrarGrupo(Context context, Grupo grupo)
    {
    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
    	
    	dbAdapter.abrir();
    	
    	for (ComponenteGrupo cg: grupo.getDestinatarios()) 
    		dbAdapter.deleteComponenteGrupo(cg.getId());

    	dbAdapter.cerrar();
    }

    /**
     * Removes a single member row; the group remains as long as other rows share its name.
     */
    public void borrarComponenteGrupo(Context context, Integer id)
    {
    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
    	
    	dbAdapter.abrir();
    	
    	dbAdapter.deleteComponenteGrupo(id);

    	dbAdapter.cerrar();
    }
}
