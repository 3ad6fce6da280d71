/*
 * Composes one SMS text for every member of a stored group. The group comes from GruposActivity
 * and the text optionally comes from a template in PlantillasActivity; both return through
 * onActivityResult and are told apart by result code. grupoDestinatarios holds the group between
 * picking and sending. Sending needs a group with members and a non-empty text, and then a
 * confirmation.
 */
package pfc.android.gestormensajeria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pfc.android.gestormensajeria.R;
import pfc.android.gestormensajeria.dao.GestorMensajeriaDAO;
import pfc.android.gestormensajeria.entidades.ComponenteGrupo;
import pfc.android.gestormensajeria.entidades.Grupo;
import pfc.android.gestormensajeria.parametros.ParametrosNavegacion;

public class MensajeGrupoActivity extends Activity {

	/**
	 * Group loaded from the DAO by the name that GruposActivity returns; null until a group is
	 * picked, and null again after a send.
	 */
	private Grupo grupoDestinatarios = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mensaje_grupo);
		
		establecerComportamientoBotones();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  String nombreGrupo = null;
	  // Results are told apart by resultCode only; request codes 1 and 2 are not checked.
	  if (resultCode == ParametrosNavegacion.GRUPO_OK) {
		  Bundle b = data.getExtras();
		  if(b != null) {
			  nombreGrupo = b.getString("grupo_destinatarios");
		  }
		  
		  if(nombreGrupo != null && nombreGrupo.length() > 0) {
			  // The group is reloaded by name so its members come from storage; if no group has
			  // that name, the field is cleared and grupoDestinatarios is null.
			  grupoDestinatarios = GestorMensajeriaDAO.getGrupoPorNombre(this, nombreGrupo);
			  if(grupoDestinatarios != null) {
				  // Mostrar rellenar campos para el envio de mensaje
				  EditText editNombreGrupo = (EditText) findViewById(R.id.editNombreGrupoEdicion);
				  editNombreGrupo.setText(grupoDestinatarios.getNombre());
			  } else {
				  EditText editNombreGrupo = (EditText) findViewById(R.id.editNombreGrupoEdicion);
				  editNombreGrupo.getText().clear();
			  }
		  }
	  } else if(resultCode == ParametrosNavegacion.PLANTILLA_OK){
		  Bundle b = data.getExtras();
		  String contenidoPlantilla = null;
		  if(b != null) {
			  contenidoPlantilla = b.getString("contenido_plantilla_seleccionada");
		  }
		  // A missing or empty template leaves the current text as it is; otherwise the template
		  // replaces the text rather than adding to it.
		  if(contenidoPlantilla != null && contenidoPlantilla.length() > 0) {
			  EditText editCuerpoMensaje = (EditText) findViewById(R.id.editCuerpoMensaje);
			  editCuerpoMensaje.setText(contenidoPlantilla);
		  }
	  }
	}
	
	private void establecerComportamientoBotones() {
		View cvBusquedaGrupo = findViewById(R.id.btnIncluirGrupo);
		cvBusquedaGrupo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MensajeGrupoActivity.this, GruposActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
		View cvBusquedaPlantilla = findViewById(R.id.btnIncluirPlantilla);
		cvBusquedaPlantilla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MensajeGrupoActivity.this, PlantillasActivity.class);
				// Parametros opcionales
				Bundle b = new Bundle();  
				b.putBoolean("habilitar_usar_plantilla", true);
				intent.putExtras(b);  
				startActivityForResult(intent, 1);
			}
		});
		
		View cvLimpiar = findViewById(R.id.btnLimpiar);
		cvLimpiar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				EditText cvMensaje = (EditText) findViewById(R.id.editCuerpoMensaje);
				cvMensaje.getText().clear();
			}
		});
		
		View cvEnviar = findViewById(R.id.btnEnviarMensaje);
		cvEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				enviarMensajeAGrupo();
			}
		});
	}
	
	private void enviarMensajeAGrupo() {
		// Validar existen grupo y mensaje cargados
		if(grupoDestinatarios == null 
				|| grupoDestinatarios.getDestinatarios() == null 
				|| grupoDestinatarios.getDestinatarios().size() == 0) {
			// A missing group, null members or zero members all stop here, before the text is
			// checked.
			Toast.makeText(getApplicationContext(), getString(R.string.toast_sms_grupo_error_grupo_no_valido), Toast.LENGTH_LONG).show();
			return;
		} else {
			EditText editCuerpoMensaje = (EditText) findViewById(R.id.editCuerpoMensaje);
			String mensaje = editCuerpoMensaje.getText().toString();
			if(mensaje == null || mensaje.length() == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_sms_grupo_error_mensaje_no_valido), Toast.LENGTH_LONG).show();
				return;
			} else {
				
				// Nothing is sent unless OK is pressed; the dialog can't be cancelled with back or
				// an outside touch, and the negative button only closes it.
				AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
				dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
				dialogEliminar.setTitle(getResources().getString(R.string.toast_titulo_confirmacion_enviar_mensaje_grupo));
				dialogEliminar.setMessage(getResources().getString(R.string.toast_mensaje_confirmacion_enviar_mensaje_grupo));
				dialogEliminar.setCancelable(false);
	
				dialogEliminar.setPositiveButton(getResources().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int boton) {
							// enviar mensajes
							for(ComponenteGrupo cg : grupoDestinatarios.getDestinatarios()) {
								// Each member's number is looked up by the stored id; members with
								// no number found are skipped silently, and the text is read again
								// from the field for each member.
								String numero = GestorMensajeriaDAO.obtenerNumeroDeContactoPorId(MensajeGrupoActivity.this, cg.getIdDestinatario());
								if(numero != null) {
									EditText editCuerpoMensaje = (EditText) findViewById(R.id.editCuerpoMensaje);
									String mensaje = editCuerpoMensaje.getText().toString();
									GestorMensajeriaDAO.enviarSMS(numero, mensaje);
								}
							}
							
							
							// The confirmation appears even when no member had a number.
							Toast.makeText(getApplicationContext(), R.string.toast_confirmacion_mensaje_grupo_enviado, Toast.LENGTH_SHORT).show();
							
							// Limpiar campos
							EditText editNombreGrupo = (EditText) findViewById(R.id.editNombreGrupoEdicion);
							editNombreGrupo.getText().clear();
							// Clearing the group means another group must be picked before the
							// next send.
							grupoDestinatarios = null;
							EditText editCuerpoMensaje = (EditText) findViewById(R.id.editCuerpoMensaje);
							editCuerpoMensaje.getText().clear();
						}
					});
					
				dialogEliminar.setNegativeButton(android.R.string.no, null);
					
				dialogEliminar.show();
			}
		}
		
	}
	
}
