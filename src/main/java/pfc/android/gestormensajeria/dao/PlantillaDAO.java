/*
 * Manages text templates in the PLANTILLAS table through a GestorMensajeriaDBAdapter that is built
 * on first use and is opened and closed inside each method. Reads turn cursor rows into Plantilla
 * objects. Insert and update first look the template up by name, and delete removes a template by
 * its row id.
 */
package pfc.android.gestormensajeria.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

import pfc.android.gestormensajeria.entidades.Plantilla;

/**
 * Clase para manejo de datos en la BD de plantillas
 **/
public class PlantillaDAO {
	private GestorMensajeriaDBAdapter dbAdapter;
	
    /**
     * A null idPlantilla loads every template, while a value loads only that id and gives an empty
     * set if it is absent. The context must be an Activity because of the cast below, and a
     * HashSet keeps no row order.
     */
    public Set<Plantilla> obtenerPlantillas(Context context, Integer idPlantilla)
    {
    	Set<Plantilla> plantillas = new HashSet<Plantilla>();
    	
    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		
		//Abrir para usar tables
		dbAdapter.abrir();

		//Obtener datos
		Cursor cursorPlantillas = null;
		
		if (idPlantilla != null)
			cursorPlantillas = dbAdapter.getPlantillaPorId(idPlantilla);
		else
			cursorPlantillas = dbAdapter.getPlantillas();
		
		((Activity) context).startManagingCursor(cursorPlantillas);
		
		// Si tenemos registros nos aseguramos de moverlos a la primera posición del cursor.
		if (cursorPlantillas != null && cursorPlantillas.moveToFirst()) 
		{
			// Runs once per row, since the cursor starts on the first row and is advanced at the
			// end of each pass.
			for (int i = 0; i < cursorPlantillas.getCount(); i++) 
			{
				Integer plantillas_id = cursorPlantillas.getInt(
						cursorPlantillas.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.PLANTILLAS_ID));				
				String plantillas_nombre = cursorPlantillas.getString(
						cursorPlantillas.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.PLANTILLAS_NOMBRE)).toString();				
				String plantillas_contenido = cursorPlantillas.getString(
						cursorPlantillas.getColumnIndexOrThrow(
								GestorMensajeriaDBAdapter.PLANTILLAS_CONTENIDO)).toString();

				plantillas.add(new Plantilla(plantillas_id, plantillas_nombre, plantillas_contenido));
				
				cursorPlantillas.moveToNext();
			}

		}
		
		((Activity) context).stopManagingCursor(cursorPlantillas);
    	
    	if (cursorPlantillas != null && !cursorPlantillas.isClosed())
    		cursorPlantillas.close();
    	
    	dbAdapter.cerrar();
    		    	
    	return plantillas;
    }

    /**
     * Returns null when a template with that name already exists. The name check runs before the
     * insert, ahead of the unique name index.
     */
    public Plantilla insertarPlantilla(Context context, String nombre, String contenido)
    {
    	Plantilla nuevaPlantilla = null;
    	
    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		
		dbAdapter.abrir();
		
		//Verificar que no existe una plantilla con ese nombre
		Cursor cursor = dbAdapter.getPlantillaPorNombre(nombre);
		
		if (cursor == null || cursor.getCount() <= 0)
    	{
    		ContentValues reg = new ContentValues();
    		reg.put(GestorMensajeriaDBAdapter.PLANTILLAS_NOMBRE, nombre);
    		reg.put(GestorMensajeriaDBAdapter.PLANTILLAS_CONTENIDO, contenido);
    		
    		Long id = dbAdapter.insertPlantilla(reg);
    		
    		// The row id comes back as a Long and is narrowed with intValue to fit Plantilla's id.
    		nuevaPlantilla = new Plantilla(id.intValue(), nombre, contenido);
    	}

    	if (cursor != null && !cursor.isClosed())
    		cursor.close();

    	dbAdapter.cerrar();
    	
    	return nuevaPlantilla;
    }

    /**
     * Existence is checked by the template's getNombre, so a name that is not stored yet returns
     * false and writes nothing. For an existing name it returns true without looking at what the
     * update returned.
     */
    public boolean actualizarPlantilla(Context context, Plantilla plantilla)
    {
    	boolean actualizadoOK = false;

    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
		
		dbAdapter.abrir();
		
		//Verificar que existe la plantilla
		Cursor cursor = dbAdapter.getPlantillaPorNombre(plantilla.getNombre());
		
		if (cursor != null && cursor.getCount() > 0)
    	{
			actualizadoOK = true;
			
    		ContentValues reg = new ContentValues();
    		reg.put(GestorMensajeriaDBAdapter.PLANTILLAS_NOMBRE, plantilla.getNombre());
    		reg.put(GestorMensajeriaDBAdapter.PLANTILLAS_CONTENIDO, plantilla.getContenido());
    		
    		dbAdapter.updatePlantillas(reg);
    	}

    	if (cursor != null && !cursor.isClosed())
    		cursor.close();

    	dbAdapter.cerrar();

    	return actualizadoOK;
    }

    /**
     * Deletes by row id, opening and closing the adapter so that the call stands on its own.
     */
    public void borrarPlantilla(Context context, Integer id)
    {
    	if (dbAdapter == null)
			dbAdapter = new GestorMensajeriaDBAdapter(context);
    	
    	dbAdapter.abrir();
    	
    	dbAdapter.deletePlantilla(id);

    	dbAdapter.cerrar();
    }
}
