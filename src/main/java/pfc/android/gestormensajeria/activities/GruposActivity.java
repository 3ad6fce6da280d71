/*
 * Lets the user browse saved groups, create a group, add or remove its members, delete a group, or
 * hand a group back to the caller. Groups are loaded once from GestorMensajeriaDAO into the grupos
 * map, keyed by name. The nombresGrupos array feeds the groups list, and every rebuild of that
 * array is followed by a new adapter, so list positions stay aligned with the array.
 * grupoSeleccionado is the group being edited, and actualizarListaDestinatarios mirrors its
 * members into nombresComponentesGrupos and the componentesGrupo map. Adding a member goes through
 * ListaContactosActivity; the picked contact comes back in onActivityResult, where it is saved and
 * then shown.
 */
package pfc.android.gestormensajeria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pfc.android.gestormensajeria.R;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDAO;
import pfc.android.gestormensajeria.entidades.ComponenteGrupo;
import pfc.android.gestormensajeria.entidades.Grupo;
import pfc.android.gestormensajeria.parametros.ParametrosNavegacion;

public class GruposActivity extends Activity {

	/**
	 * Every group known to this screen, keyed by group name; filled from the DAO in obtenerGrupos
	 * and kept in step with the inserts and deletions made here.
	 */
	private Map<String, Grupo> grupos = null;
	/**
	 * Members of the selected group keyed by display name, used to turn a clicked name back into
	 * its member; two members with the same name collapse to the last one put.
	 */
	private Map<String, ComponenteGrupo> componentesGrupo = null;
	private Grupo grupoSeleccionado = null;
	/**
	 * Member chosen for removal; it is reset to null on every refresh of the members list, so each
	 * removal needs a fresh click.
	 */
	private ComponenteGrupo componenteGrupoSeleccionado = null;
	private ListView lstGrupos = null;
	private String[] nombresGrupos = null;
	private ArrayAdapter<String> adapterGrupos = null;
	private ListView lstComponentesGrupo = null;
	private String[] nombresComponentesGrupos = null;
	private ArrayAdapter<String> adapterComponentesGrupo= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grupos);

		// ACtualizar listas
		obtenerGrupos();
		//.----------
		// grupos
		lstGrupos = (ListView) findViewById(R.id.lstNombresGrupos);
		// nombresGrupos is already filled by obtenerGrupos above, so the adapter starts with the
		// stored groups, or with an empty array when there are none.
		adapterGrupos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresGrupos);
		lstGrupos.setAdapter(adapterGrupos);
		lstGrupos.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
			    // pos indexes nombresGrupos, which matches the adapter's array because every
			    // rebuild of the array is followed by a new adapter.
			    onGrupoSeleccionado(grupos.get(nombresGrupos[pos]));
			}
		});
		//.----------
		// miembros del grupo
		lstComponentesGrupo = (ListView) findViewById(R.id.lstContactosEnGrupo);
		// obtenerGrupos has already set this array to an empty one, since nothing is selected yet.
		adapterComponentesGrupo = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresComponentesGrupos);
		lstComponentesGrupo.setAdapter(adapterComponentesGrupo);
		lstComponentesGrupo.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
			    onComponenteGrupoSeleccionado(nombresComponentesGrupos[pos]);
			}
		});
		//.----------
		
		establecerEventosOnClick();
		// The name field starts disabled; only the new group button enables it, and selecting a
		// group fills it without enabling it.
		activarDesactivarNombreGrupo(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // requestCode is not checked; any result carrying CONTACTO_OK is treated as a contact picked
	  // for the group.
	  if (resultCode == ParametrosNavegacion.CONTACTO_OK) {
	      Bundle b = data.getExtras();  
	      Integer idContacto = b.getInt("contacto_id");
	      String nombreContacto = b.getString("contacto_nombre");
	      
	      String nombreGrupo = null;
	      // With no group selected, the name typed in the field decides the group: a new name
	      // creates and lists a group, while a name already in grupos reuses that group.
	      if(grupoSeleccionado == null) {
	    	  // Nuevo grupo
	    	  EditText editNombreGrupo = (EditText) findViewById(R.id.editNombreGrupoGestion);
		      nombreGrupo = editNombreGrupo.getText().toString();
		      // incluir segun modo alta o edicion
		      grupoSeleccionado = new Grupo(nombreGrupo);
		      
		      if(!grupos.containsKey(nombreGrupo)) {
		    	  // si es un nuevo grupo lo incluye en la lista
		    	  grupos.put(nombreGrupo, grupoSeleccionado);
		    	  nombresGrupos = new String[grupos.size()];
		    	  int indiceGrupos=0;
		    	  for(String nomGrupo : grupos.keySet()) {
		    		  nombresGrupos[indiceGrupos] = nomGrupo;
		    		  indiceGrupos++;
		    	  }
		    	  // refrescar lista
		    	  adapterGrupos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresGrupos);
			      lstGrupos.setAdapter(adapterGrupos);
			      
		      } else {
		    	  // The name of a listed group adds to that group.
		    	  grupoSeleccionado = grupos.get(nombreGrupo);
		      }
	      } else {
	    	  // Grupo existente en memoria
	    	  nombreGrupo = grupoSeleccionado.getNombre();
	      }
	      
	      
	      // The member is stored by group name; a null result means it was not saved, so it is not
	      // added to the group in memory.
	      ComponenteGrupo cg = GestorMensajeriaDAO.guardarComponenteGrupo(this, nombreGrupo, idContacto, nombreContacto);
	      if(cg != null) {
	    	  // incluir en ambos (grupo seleccionado y grupo de la lista de grupos)
	    	  grupoSeleccionado.incluirDestinatario(cg);
	    	  
	    	  // actualizar
	    	  actualizarListaDestinatarios(false);
	    	  
	    	  // Once the group has a member, the field is locked again, so later additions go to
	    	  // this same group.
	    	  activarDesactivarNombreGrupo(false);
	    	  
	      } else {
	    	  Toast.makeText(getApplicationContext(), R.string.toast_error_guardar_nuevo_componente_grupo, Toast.LENGTH_LONG).show();
	      }
	  }
	}
	
	
	/**
	 * Reloads grupos from the DAO and rebuilds nombresGrupos, which is empty when the DAO returns
	 * null or no groups; returns true only when at least one group exists. It also refreshes the
	 * members list, which empties it when nothing is selected.
	 */
	private boolean obtenerGrupos() {
		boolean ok = false;
		grupos =  GestorMensajeriaDAO.getGrupos(this);
		if(grupos != null && grupos.size() > 0) {
			ok = true;
			
			// lista de nombres de grupos
			nombresGrupos = new String[grupos.size()];
			int indiceGrupos=0;
			for(String nombreGrupo : grupos.keySet()) {
				nombresGrupos[indiceGrupos] = nombreGrupo;
				indiceGrupos++;
			}
			
		} else {
			nombresGrupos = new String[0];
		}
		
		actualizarListaDestinatarios(false);
		
		return ok;
	}
	
	/**
	 * Actualiza la lista de miembros del grupo seleccionado con los miembros
	 * del grupo mantenido en memoria
	 * @param soloLimpiar Parametro que permite indicar si solo volcar la lista vacia
	 */
	private void actualizarListaDestinatarios(boolean soloLimpiar) {
		// soloLimpiar or no selection empties the list; otherwise the names array and the name map
		// are rebuilt from the group's members in the same order, e.g. members Ana and Luis give
		// the array [Ana, Luis].
		if(grupoSeleccionado != null && !soloLimpiar) {
			componentesGrupo = new HashMap<String, ComponenteGrupo>();
			nombresComponentesGrupos = new String[grupoSeleccionado.getDestinatarios().size()];
			
			int indiceComponentes = 0;
			for(ComponenteGrupo cg : grupoSeleccionado.getDestinatarios()) {
				nombresComponentesGrupos[indiceComponentes] = cg.getNombreDestinatario();
				componentesGrupo.put(cg.getNombreDestinatario(), cg);
				indiceComponentes++;
			}
		} else {
			nombresComponentesGrupos = new String[0];
			// The map is created here on first use, because this can run from obtenerGrupos in
			// onCreate before anything has filled it.
			if(componentesGrupo == null) {
				componentesGrupo = new HashMap<String, ComponenteGrupo>();
			} else {
				componentesGrupo.clear();
			}
		}
		
		// Para las sucesivas operaciones de borrado
		componenteGrupoSeleccionado = null;
		
		adapterComponentesGrupo = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresComponentesGrupos);
		// The view is looked up again because onCreate reaches this method through obtenerGrupos
		// before it assigns lstComponentesGrupo.
		lstComponentesGrupo = (ListView) findViewById(R.id.lstContactosEnGrupo);
		lstComponentesGrupo.setAdapter(adapterComponentesGrupo);
	}

	/**
	 * Wires the five buttons; each handler reads grupoSeleccionado at click time, so it follows
	 * whatever selection the lists have set.
	 */
	private void establecerEventosOnClick() {
		View cvIncluirContacto = findViewById(R.id.btnIncluirContactoGrupos);
	    cvIncluirContacto.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText cvNombreGrupo = (EditText) findViewById(R.id.editNombreGrupoGestion);
				// A contact can be added only when the name field has text, either typed for a new
				// group or filled by selecting one.
				if(cvNombreGrupo.getText() != null && cvNombreGrupo.getText().length() != 0) {
					//abrir lista de contactos para seleccionar al destinatario
					Intent intent = new Intent(GruposActivity.this, ListaContactosActivity.class);
					
					// ids ya incluidos
					String idsContactos = null;
					// Builds a comma-separated list of the member ids already in the group so the
					// picker can hide them, e.g. members with ids 4 and 9 give "4,9"; with no
					// group selected the extra stays null.
					if(grupoSeleccionado != null) {
						idsContactos = "";
						boolean primero = true;
						for(ComponenteGrupo cg : grupoSeleccionado.getDestinatarios()) {
							if(primero) {
								idsContactos += cg.getIdDestinatario();
								primero = false;
							} else {
								idsContactos += "," + cg.getIdDestinatario();
							}
						}
					}
					
					Bundle b = new Bundle();  
					b.putString("ids_contactos_incluidos", idsContactos);
					intent.putExtras(b);  
					// The result returns to onActivityResult, which checks only the result code.
					startActivityForResult(intent, 3);
				    
				} else if(cvNombreGrupo.isEnabled()) {
					// An enabled but empty field means a new group still lacks a name; a disabled
					// empty field means no group is being created or edited.
					Toast.makeText(getApplicationContext(), R.string.toast_error_falta_nombre_nuevo_grupo, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_error_falta_no_nuevo_ni_edicion, Toast.LENGTH_LONG).show();
				}
			}
		});
	    
	    View cvQuitarContacto = findViewById(R.id.btnQuitarContacto);
	    cvQuitarContacto.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On removal the member is dropped from the group in memory first, then the stored
				// member is deleted by its id, then the list is redrawn, which also clears the
				// selection.
				if(componenteGrupoSeleccionado == null) {
					Toast.makeText(getApplicationContext(), R.string.toast_error_contacto_no_seleccionado, Toast.LENGTH_LONG).show();
				} else {
					// borrar de memoria
					grupoSeleccionado.getDestinatarios().remove(componenteGrupoSeleccionado);
					// borrar de bd
					GestorMensajeriaDAO.borrarComponenteGrupo(GruposActivity.this, componenteGrupoSeleccionado.getId());
					
					// actualizar
					actualizarListaDestinatarios(false);
					
				}
			}
		});
	    
	    View cvNuevoGrupo = findViewById(R.id.btnNuevoGrupo);
	    cvNuevoGrupo.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the selection makes the next added contact create or reuse a group from
				// the typed name in onActivityResult.
				grupoSeleccionado = null;
				activarDesactivarNombreGrupo(true);
				actualizarListaDestinatarios(true);
			}
		});
	    
	    View btnUsarGrupo = findViewById(R.id.btnUsarGrupo);
	    btnUsarGrupo.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is returned; the caller reloads the group from the DAO by that
				// name.
				if(grupoSeleccionado != null) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("grupo_destinatarios", grupoSeleccionado.getNombre());
					intent.putExtras(b);  
					setResult(ParametrosNavegacion.GRUPO_OK, intent);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_error_usar_grupo, Toast.LENGTH_LONG).show();
				}
			}
		});
	    
	    View btnBorrarGrupo = findViewById(R.id.btnBorrarGrupo);
	    btnBorrarGrupo.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(grupoSeleccionado != null) {
					borrarGrupo();
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_error_usar_grupo, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Permite activar o desactivar el control de el nombre del grupo
	 * @param activar Si true se activa, si false se desactiva
	 */
	private void activarDesactivarNombreGrupo(boolean activar) {
		// Enabling clears the text so a new name can be typed; disabling keeps whatever text is
		// shown.
		View cvNombreGrupo = findViewById(R.id.editNombreGrupoGestion);
		cvNombreGrupo.setEnabled(activar);
		if(activar) {
			((EditText)cvNombreGrupo).getText().clear();
		}
		
	}
	
	/**
	 * Establece el comportamiento cuando se selecciona un grupo de la lista
	 * @param grupo grupo seleccionado
	 */
	private void onGrupoSeleccionado(Grupo grupo) {
		// Selecting a group shows its name and members but leaves the field's enabled state as it
		// was.
		grupoSeleccionado = grupo;
		EditText editNombreGrupo = (EditText) findViewById(R.id.editNombreGrupoGestion);
		editNombreGrupo.setText(grupo.getNombre());
		
		// actualizar lista miembros
		actualizarListaDestinatarios(false);
	}
	
	/**
	 * Establece el comportamiento cuando se selecciona un componente del grupo de la lista
	 * @param nombreContacto nombre del contacto seleccionado
	 */
	private void onComponenteGrupoSeleccionado(String nombreContacto) {
		// The selection becomes null when the name is not a key of componentesGrupo.
		componenteGrupoSeleccionado = componentesGrupo.get(nombreContacto);
	}
	
	private void borrarGrupo() {
		if(grupoSeleccionado != null) {
			// Nothing is deleted until the user confirms; the dialog can't be dismissed with back
			// or an outside touch, and the negative button only closes it.
			AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
			dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
			dialogEliminar.setTitle(getResources().getString(R.string.toast_titulo_eliminar_grupo));
			dialogEliminar.setMessage(getResources().getString(R.string.toast_mensaje_eliminar_grupo));
			dialogEliminar.setCancelable(false);

			dialogEliminar.setPositiveButton(getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int boton) {
						// bd
						GestorMensajeriaDAO.borrarGrupo(GruposActivity.this, grupoSeleccionado);
						// mensaje
						Toast.makeText(GruposActivity.this, R.string.toast_confirmacion_eliminar_grupo, Toast.LENGTH_SHORT).show();
						// lista isntancia
						if(grupos.containsKey(grupoSeleccionado.getNombre())) {
							// The map entry is dropped and the names array rebuilt before
							// refrescarListaGrupos puts a new adapter on it.
							grupos.remove(grupoSeleccionado.getNombre());
							nombresGrupos = new String[grupos.size()];
					    	  int indiceGrupos=0;
					    	  for(String nomGrupo : grupos.keySet()) {
					    		  nombresGrupos[indiceGrupos] = nomGrupo;
					    		  indiceGrupos++;
					    	  }
						}
						// actualizar lista
						refrescarListaGrupos();
						// Nothing stays selected: the members list and the name field are emptied.
						grupoSeleccionado = null;
						((EditText) findViewById(R.id.editNombreGrupoGestion)).getText().clear();
						actualizarListaDestinatarios(true);
						
					}
				});
				
			dialogEliminar.setNegativeButton(android.R.string.no, null);
				
			dialogEliminar.show();
		}
	}
	
	/**
	 * Expects nombresGrupos to be rebuilt already; the list gets a fresh adapter over that array.
	 */
	private void refrescarListaGrupos() {
		adapterGrupos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresGrupos);
		lstGrupos.setAdapter(adapterGrupos);
	}
}
