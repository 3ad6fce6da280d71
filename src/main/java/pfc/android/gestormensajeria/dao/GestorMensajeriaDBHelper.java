/*
 * Creates the SQLite database that the DAO classes use. On first open, onCreate builds three
 * tables (CONFIGURACION, PLANTILLAS, GRUPOS), gives each a unique index and seeds CONFIGURACION
 * with five settings rows. Callers only construct it with a Context, and SQLiteOpenHelper decides
 * when onCreate runs.
 */
package pfc.android.gestormensajeria.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Clase que crea la BD
 **/
public class GestorMensajeriaDBHelper extends SQLiteOpenHelper{
	//Constantes para la bd
	private static String NOMBRE_BD = "GestorSMSDB";
	
	//Datos relacionados con la bd
	private static int version = 1;
	/**
	 * A null factory makes SQLite hand back its default cursor type.
	 */
	private static SQLiteDatabase.CursorFactory factory = null;
	
	/**
	 * With version 1, onCreate runs only when the database file does not exist yet; an existing
	 * file is opened as it is.
	 */
	public GestorMensajeriaDBHelper(Context context) {
		super(context, NOMBRE_BD, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		   db.execSQL("CREATE TABLE CONFIGURACION" + 
   				"( _id INTEGER PRIMARY KEY, " + 
   				"_codigo TEXT NOT NULL, " + 
   				" _valor TEXT, " + 
   				" _descripcion TEXT)");
		   
		   // Makes _codigo a unique lookup key, so each setting code can appear on only one row.
		   db.execSQL("CREATE UNIQUE INDEX codigo_index ON CONFIGURACION(_codigo ASC)");
		   
		   db.execSQL("CREATE TABLE PLANTILLAS" + 
				"( _id INTEGER PRIMARY KEY, " + 
				"_nombre TEXT NOT NULL, " + 
				" _contenido TEXT)");
		   
		   // No two templates may share a name; PlantillaDAO also checks the name itself before
		   // inserting.
		   db.execSQL("CREATE UNIQUE INDEX nombre_index ON PLANTILLAS(_nombre ASC)");
		   
		   // A group has no row of its own: each row is one member, and the rows that share
		   // _nombre make up the group.
		   db.execSQL("CREATE TABLE GRUPOS" + 
					"( _id INTEGER PRIMARY KEY, " + 
					"_nombre TEXT NOT NULL, " + 
					" _id_contacto INTEGER, " + 
					" _nombre_contacto TEXT NOT NULL)");
		   		   
		   // The pair (group name, contact id) is unique, so a contact can be in a group once but
		   // can belong to many groups.
		   db.execSQL("CREATE UNIQUE INDEX nombre_contacto_index " +
		      "ON GRUPOS(_nombre, _id_contacto)");
	    
		   //Introducir datos iniciales de configuración
		   db.execSQL("INSERT INTO CONFIGURACION(_id, _codigo, _valor, _descripcion) VALUES(1, " +
				   "'EMAILORIGEN', " + 
				   "'remitente@correo.example', " + 
				   "'Email que se usará como remitente en las copias de seguridad')");
		   
		   // Codes in these seed inserts must stay distinct, because a repeated code makes execSQL
		   // throw on the unique index and aborts onCreate.
		   db.execSQL("INSERT INTO CONFIGURACION(_id, _codigo, _valor, _descripcion) VALUES(2, " +
				   "'PWDEMAILORIGEN', " + 
				   "'PASSWORD_PLACEHOLDER', " + 
				   "'Contraseña para el mail que se usará como destino de las copias de seguridad')");
		   
		   db.execSQL("INSERT INTO CONFIGURACION(_id, _codigo, _valor, _descripcion) VALUES(3, " +
				   "'EMAILDESTINO', " + 
				   "'destino@correo.example', " + 
				   "'Email que se usará como destino de las copias de seguridad')");

		   db.execSQL("INSERT INTO CONFIGURACION(_id, _codigo, _valor, _descripcion) VALUES(4, " +
				   "'CONTACTOALERTA', " + 
				   "'600000000', " + 
				   "'Número de telefono al que se enviará la alerta')");

		   db.execSQL("INSERT INTO CONFIGURACION(_id, _codigo, _valor, _descripcion) VALUES(5, " +
				   "'MENSAJEALERTA', " + 
				   "'Necesito tu ayuda, ponte en contacto conmigo lo antes posible', " + 
				   "'Mensaje que se usará para la alerta')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
