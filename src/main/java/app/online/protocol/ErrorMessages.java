/*
 * Turns a numeric server or client error code into a message for the user and delivers it to a
 * listener on the libGDX application thread. showError picks the Spanish table when the context
 * language is es and the English table for any other language. It appends the code and any extra
 * data, then posts the listener call with Gdx.app.postRunnable instead of calling it on the
 * caller's thread. Both tables cover the same codes and fall back to Err. followed by the code for
 * any value they do not list.
 */
package app.online.protocol;

import com.badlogic.gdx.Gdx;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.util.StringUtils;

public class ErrorMessages {
	
	/**
	 * Dado un error del servidor, obtiene el mensaje que debería visualizarse
	 * @param ctx contexto con el idioma actual
	 * @param code código de error obtenido
	 * @return mensaje con la descripción
	 */
	private static String messageFor(AppContext ctx, int code) {
		// Only an exact es selects Spanish; every other language, including pt, gets the English
		// text.
		if (ctx.getLanguage().equals("es")) {
			return spanishMessage(code);
		}
		else {
			return englishMessage(code);	
		}
	}

	private static String englishMessage(int code) {
		switch (code) {
		
			// Codes are grouped by range: 1 and 11 to 17 for request and buffer errors, 20 and 21
			// for server state, 30 for server failure, 40 for an empty result, 101 to 134 for
			// game, friend and block operations, 201 to 203 for the database, 301 to 320 for
			// account and login, 401 to 403 for game synchronization, and negative values for
			// connection and fatal failures.
			case 30: return "Server error. Please try again in a few minutes."; 

			case 101: return "Game doesn't exists. Maybe has already started or has been cancelled";
			case 102: return "No player Id"; 
			case 103: return "The game already exists";
			case 104: return "Error when creating a new game";
			case 105: return "Error when joining the game";
			case 106: return "Opponent gave up. Game won";
			case 107: return "You disconnected. Game lost.";
			case 108: return "Friend nick or email not found";
			case 109: return "Friend can't be the same as user";
			case 110: return "Friends are limited to 100 max.";
			case 111: return "Friend already exists";
			case 112: return "You don't have any friends. Please, first add some friends to your account"; 
			// 115 falls through and shares the 116 message.
			case 115: 
			case 116: return "Error in player";
			case 120: return "Blocked users are limited to 200 max.";
			case 121: return "Blocked user already exists";
			case 130: return "Incorrect game password.";
			case 131: return "The game is starting. You cant join.";
			case 132: return "The game has already started.";
			case 133: return "This game is full.";
			case 134: return "The game is not available.";
			case 320: return "Pin error. Try again or request a new pin number to your email.";
			
			// 201 to 203 all map to the same database message.
			case 201:
			case 202:
			case 203: return "DB error";

			case 20: return "The Server will be in maintenance mode for a few minutes. Try again later."; 
			case 21: return "The user has been disconnected. Login again.";


			// These codes tell the player the game state is being resynchronized rather than
			// reporting a hard failure.
			case 401: return "Synchronizing...";
			case 402: return "Invalid Move. Synchronizing...";
			case 403: return "Game has finished. Synchronizing...";


			case 301: return "User E-mail not found";
			case 302: return "User nick not found"; 
			case 303: return "Error in login. Wrong user or password. Try again or request a new password";
			case 304: return "User nick already exists. Try a different one, please."; 
			case 305: return "User email exists. Maybe you have already created an account. Use the recover account option.";
			case 306: return "User password error";
			case 307: return "Invalid username. May include inappropriate language";
			case 308: return "Cache user error";
			case 309: return "Cache user not found";
			case 310: return "Your App version is not updated. You need the last version of the App.";
			case 311: return "User is already playing a game";

			case 40: return "No data found. Please try again later or change arguments.";
			
			case 11: return "Bad request";
			case 12: return "Bad request response";

			// -2 reports a failure to reach the game server.
			case -2: return "Error when connecting to game server. Please be patient and try again later. Check connectivity settings";

			case 14: return "Bad request Check";
			case 15: return "Bad request param";
			case 16: return "Error in buffer";
			case 17: return "Error in buffer token";
			case 1 : return "Bad request. Server Error"; 
			
			case -1: return "Fatal error"; 
			// An unlisted code still gets text; for example, code 999 becomes Err.999.
			default: return "Err."+ code;
		}
	}	

	private static String spanishMessage(int code) {
		switch (code) {
		
			// Each case matches a code in the English table so both languages cover the same set;
			// a code added to only one method shows the Err. fallback in the other language.
			case 30: return "Error de servidor. Prueba de nuevo pasados unos minutos"; 

			case 101: return "La partida no existe. Posiblemente ya ha empezado o ha sido cancelada";
			case 102: return "El jugador no existe"; 
			case 103: return "La partida ya existe";
			case 104: return "Error al crear una nueva partida";
			case 105: return "Error al unirse a una partida";
			case 106: return "El oponente se rindió/desconectó. Ganas la partida";
			case 107: return "Te has desconectado o perdido por tiempo. Partida perdida.";
			case 108: return "Nombre de usuario amigo o e-mail de amigo no encontrado";
			case 109: return "El amigo no puede ser el mismo usuario";
			case 110: return "El número de amigos está limitado a 100 como máximo";
			case 111: return "Ese amigo ya existe actualmente";
			case 112: return "No existen amigos actualmente. Por favor, añade amigos desde la opción de tu cuenta"; 
			case 115: 
			case 116: return "Error en jugador";
			case 120: return "El número de usuarios bloqueados está limitado a 200 como máximo";
			case 121: return "Ese usuario ya está bloqueado actualmente";
			case 130: return "Contraseña del juego incorrecta.";
			case 131: return "La partida está empezando. No puedes unirte.";
			case 132: return "La partida ya ha empezado.";
			case 133: return "Esta partida está llena.";
			case 134: return "Partida no disponible.";
			case 320: return "Error en el pin. Vuelve a intentarlo o solicita un nuevo número pin que será enviado a tu email.";
			
			case 201:
			case 202:
			case 203: return "DB error";

			case 20: return "El servidor estará en modo mantenimiento durante unos minutos. Vuelve a probar pasado un rato."; 
			case 21: return "El usuario ha sido desconectado del servidor. Tienes que validarte de nuevo.";


			case 401: return "Sincronizando...";
			case 402: return "Jugada inválida. Sincronizando...";
			case 403: return "Partida finalizada. Sincronizando...";


			case 301: return "E-mail de usuario no encontrado";
			case 302: return "Nombre de usuario no encontrado"; 
			case 303: return "Error en validación. Usuario o contraseña incorrecta. Prueba de nuevo o solicita nueva contraseña";
			case 304: return "El nombre de usuario ya existe. Por favor, prueba otro nombre de usuario."; 
			case 305: return "El e-mail ya existe. Es posible que la cuenta ya exista anteriormente. Utiliza la opción de recuperar cuenta";
			case 306: return "Error en contraseña del usuario";
			case 307: return "Nombre de usuario inválido. Es posible que contenga lenguaje inapropiado";
			case 308: return "Error de cache de usuario";
			case 309: return "No encontrado en cache de usuario";
			case 310: return "Versión de la aplicación incorrecta. Necesitas actualizarte a la última versión de la App.";
			case 311: return "Ya estás jugando otra partida actualmente";

			case 40: return "No hay datos. Por favor, prueba más tarde o prueba con otros argumentos.";

			case 11: return "Petición incorrecta";
			case 12: return "Petición incorrecta respuesta";

			case -2: return "Error conectando con el servidor del juego. Por favor ten paciencia y vuelve a probar pasado un tiempo. Comprueba tu conexión a Internet.";

			case 14: return "Petición incorrecta chequeo";
			case 15: return "Petición incorrecta param";
			case 16: return "Error en buffer";
			case 17: return "Error en buffer token";
			case 1 : return "Petición incorrecta. Error de Servidor";
			
			case -1: return "Error fatal"; 
			
			default: return "Err."+ code;
		}
	}
	
	
	/**
	 * Builds the final text and hands it to the listener asynchronously, so onResult runs later on
	 * the application thread, after this method has returned. ctx is read right away on the
	 * calling thread, and the code, message and data are captured for the runnable.
	 */
	public static void showError(final ResultListener listener, AppContext ctx, final int code, String data) {
		// the error code -3 is ignored
		if (code == -3) {
			// Code -3 produces no message and no listener call.
			return;
		}
		// obtener el texto de error en el idioma actual
		final String message = messageFor(ctx, code);

        Gdx.app.postRunnable(new Runnable() {
            @Override
			public void run() {
		    	// For example, code 133 with an English context and data x gives: This game is
		    	// full. (Error:133) (x). When data is empty, the last parenthesised part is left
		    	// off.
		    	listener.onResult(
						((message != null)? 
								message + " (Error:" + code + ")"
								:
								"ERROR " + code + ".")
				        														+ 
						(StringUtils.isEmpty(data)? "" : " (" + data + ")")
				        													  );
			}
		});
	}
	
}
