/*
 * Shows the phone numbers from the device contacts as a two-line list of name and number, sorted
 * by name. Rows whose ids arrive in the ids_contactos_incluidos extra are hidden, and the tapped
 * row's id, name and number go back to the caller with CONTACTO_OK.
 */
package pfc.android.gestormensajeria.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import pfc.android.gestormensajeria.R;
import pfc.android.gestormensajeria.parametros.ParametrosNavegacion;

public class ListaContactosActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_contactos);
		setTitle(R.string.title_seleccionar_contacto);
		
		// Parametros opcionales para excluir id de contactos ya incluidos
        String idsYaIncluidos = null;
		Bundle b = getIntent().getExtras();
		if(b != null) {
	        // si se quiere evitar mostrar ya existentes
        	idsYaIncluidos = b.getString("ids_contactos_incluidos");
        }
        // The extra is inserted as a comma-separated id list, so "4,9" adds " AND NOT _ID IN
        // (4,9)"; with no extra nothing is excluded.
        String filtroIds = "";
        if(idsYaIncluidos != null) {
        	filtroIds = " AND NOT _ID IN (" + idsYaIncluidos + ")";
        }
		
		// Only phone-type data rows with a number are listed; _ID here is the data row id, the
		// same id this screen returns as contacto_id.
		String selection = 	Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "' AND " + Phone.NUMBER + " IS NOT NULL" + 
							filtroIds;
		Cursor mCursor = getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE },
                selection,
                null,
                Phone.DISPLAY_NAME + " ASC");
		
		// The activity ties the cursor's lifecycle to its own.
		startManagingCursor(mCursor);
		
		ListAdapter adapter = new SimpleCursorAdapter(this, 
				android.R.layout.simple_list_item_2, 
				mCursor, 
				new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, 
				new int[] {android.R.id.text1, android.R.id.text2});
		
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		// The adapter item is the shared cursor moved to the tapped position, so the columns read
		// next belong to that row.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		int idContacto = c.getInt(c.getColumnIndex(Data._ID));
		result.putExtra("contacto_id", idContacto);
		result.putExtra("contacto_numero", c.getString(c.getColumnIndex(Phone.NUMBER)));
		result.putExtra("contacto_nombre", c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
		setResult(ParametrosNavegacion.CONTACTO_OK, result);
	    finish();
	}

}
