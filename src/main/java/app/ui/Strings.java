/*
 * Holds the app's fixed interface texts as public static LocalizedText constants, each with
 * English, Spanish and, for some, Portuguese or French wording. Callers pass a constant and an
 * AppContext to localize. It reads the context's language code on each call and returns the
 * matching text, dropping back to English when that text is absent. The constants are built once
 * during class initialisation and never change afterwards: LocalizedText keeps its fields private
 * and offers no setters. So the constants are the only state, read-only and shared by every
 * caller.
 */
package app.ui;

import app.util.StringUtils;

//Localized strings
public class Strings {
	/**
	 * Two-argument entries like this one store only English and Spanish and leave portuguese and
	 * french null. For them localize returns Spanish for es and the English text for pt, fr and
	 * every other code.
	 */
	public static final LocalizedText exitApp = new LocalizedText("Exit App", "Cerrar App");
	public static final LocalizedText back = new LocalizedText("<- Back", "<- Volver"); 
	/**
	 * The consent answers are whole sentences rather than bare labels, and they are separate
	 * constants from the generic yes and no entries further down.
	 */
	public static final LocalizedText adConsentYes = new LocalizedText("Yes, continue to see relevant ads", "Si, mostrar anuncios relevantes");
	public static final LocalizedText adConsentNo = new LocalizedText("No, see ads that are less relevant", "No, mostrar anuncios menos relevantes");
	public static final LocalizedText adsAndCookies = new LocalizedText("Ads and cookies", "Anuncios y cookies");
	/**
	 * The square-bracket tags colour part of the text using the markup syntax libGDX fonts read
	 * when markup is enabled, with the empty [] closing the colour. A label without markup enabled
	 * shows the tags as literal characters, so both translations keep the same tag pair around
	 * their sentence.
	 */
	public static final LocalizedText privacyLinkHint = new LocalizedText("[#03A9F4]Tap here to learn how Brightleaf Studio and our partners collect and use data[]", "[#03A9F4]Pulse aquí para obtener más información de como Brightleaf Studio y nuestros proveedores de publicidad recogen y usan los datos[]");
	/**
	 * Embedded \n characters split the notice into three lines, and only the middle line is
	 * wrapped in a colour tag pair. A translation that moves a break or drops the closing []
	 * changes how much of the text is coloured.
	 */
	public static final LocalizedText privacyNotice = new LocalizedText("We take care about your privacy and data security. We keep this app FREE by showing ads.\n[#FFDB3B]Can we continue to use your data to tailor ads for you?[]\nYou can change your choice anytime from the Settings option. By continuing, you consent the terms of service and the privacy policy.", "Nos tomamos en serio su privacidad y seguridad de datos. Mantenemos esta app GRATIS mostrando anuncios.\n[#FFDB3B]¿Podemos continuar usando sus datos para adaptar anuncios para usted?[]\nPuede cambiar esta opción en cualquier momento desde las opciones de configuración. Continuando se aceptan los términos de uso de la aplicación así como la política de privacidad.");
	/**
	 * Holds an address rather than display text, but it is looked up the same way. A Spanish
	 * context gets the Spanish page, and every other language, pt and fr included, gets the
	 * English page because no third or fourth entry is given.
	 */
	public static final LocalizedText privacyUrl = new LocalizedText("http://www.brightleaf.example/privacy_en.html", "http://www.brightleaf.example/privacy_es.html");
	/**
	 * Three-argument entries add Portuguese, so a pt context receives this third text, while a fr
	 * context still receives the English one.
	 */
	public static final LocalizedText updateThanks = new LocalizedText("Thank you for updating!\nHighlights of this release:", "¡Gracias por actualizar!\nEstas son las novedades más destacables:", "Obrigado por atualizar!\nDestaques desta versão:");
	public static final LocalizedText changeLogLink  = new LocalizedText("Show all change log", "Ver todas las versiones", "Alterações de versão");
	public static final LocalizedText close = new LocalizedText("Close", "Cerrar", "Fechar");
	/**
	 * The only four-argument entry in the class, and so the single constant that yields French.
	 * For example, localize with language fr returns Annuler here but Close for the entry above,
	 * whose french field is null.
	 */
	public static final LocalizedText cancel = new LocalizedText("Cancel", "Cancelar", "Cancelar", "Annuler");
	/**
	 * Back to two languages: a pt context asking for this notice label gets Notice, not a
	 * Portuguese word.
	 */
	public static final LocalizedText notice = new LocalizedText("Notice", "Aviso");
	public static final LocalizedText update = new LocalizedText("Update", "Actualizar", "Atualizar");
	public static final LocalizedText yes = new LocalizedText("Yes", "Si", "Sim");
	public static final LocalizedText no = new LocalizedText("No", "No", "Não");
	/**
	 * The Portuguese slot repeats the English wording. Because it is non-empty, localize returns
	 * it directly for pt rather than through the English fallback; the visible result is the same
	 * either way.
	 */
	public static final LocalizedText avatarSelector = new LocalizedText("Avatar selector", "Selecciona un avatar", "Avatar selector");
	public static final LocalizedText colorPicker = new LocalizedText("Color picker", "Selector de color");
	public static final LocalizedText background = new LocalizedText("Background", "Selecciona un fondo", "Background");
	public static final LocalizedText fontSize = new LocalizedText("Font size", "Tamaño de letra", "Tamanho da fonte");
	
	/**
	 * Portuguese and Spanish share the same word here, but they are stored separately, so either
	 * can be edited without touching the other.
	 */
	public static final LocalizedText country = new LocalizedText("Country", "País", "País");
	public static final LocalizedText saveChanges = new LocalizedText("Save changes", "Guardar cambios");
	public static final LocalizedText avatar = new LocalizedText("Avatar", "Avatar");
	/**
	 * Close variants of this label appear again as playerNameNickname and loginNickname. Each is
	 * its own constant, so changing one screen's wording leaves the others as they are.
	 */
	public static final LocalizedText playerNameNick = new LocalizedText("Name (nick)", "Nombre (nick)");
	public static final LocalizedText password = new LocalizedText("Password", "Contraseña");
	public static final LocalizedText email = new LocalizedText("E-Mail", "E-Mail");
	public static final LocalizedText countryOptional = new LocalizedText("Country (optional)", "País (opcional)");
	public static final LocalizedText playerNameNickname = new LocalizedText("Player Name (nick)", "Nombre (Nickname)");
	/**
	 * Same texts as password above but a distinct constant, so the two uses can diverge without
	 * affecting each other.
	 */
	public static final LocalizedText passwordRegister = new LocalizedText("Password", "Contraseña");
	public static final LocalizedText emailValid = new LocalizedText("E-Mail valid", "E-Mail válido");
	public static final LocalizedText pinNumber = new LocalizedText("PIN number", "Número PIN");
	public static final LocalizedText allowedLettersNumbers = new LocalizedText("Allowed letters and numbers", "Permitidas letras y números");
	/**
	 * Carries exactly the texts of allowedLettersNumbers; both names remain usable and are
	 * separate objects.
	 */
	public static final LocalizedText allowedCharsHint  = new LocalizedText("Allowed letters and numbers", "Permitidas letras y números");
	public static final LocalizedText emailValidationHint  = new LocalizedText("Enter an email to validate your account", "Introduce un correo electrónico para validar tu cuenta");
	public static final LocalizedText onlyNumbersAllowed  = new LocalizedText("Only allowed numbers", "Solo números permitidos");
	public static final LocalizedText invalidUsername = new LocalizedText("Invalid Username", "Nombre de usuario/a no válido");
	public static final LocalizedText invalidPassword = new LocalizedText("Invalid Password", "Contraseña no válida");
	public static final LocalizedText invalidEmail = new LocalizedText("InvalidE-Mail", "E-Mail incorrecto");
	public static final LocalizedText invalidPin = new LocalizedText("Invalid PIN", "PIN no válido");
	/**
	 * The length and character limits in these rule texts are plain words. Nothing in this class
	 * checks input against them, so a change to the real limits has to be copied into these
	 * sentences in both languages.
	 */
	public static final LocalizedText usernameRules = new LocalizedText("Username must be 4-24 length. Allowed a-z, A-Z, 0-9 characters", "El Usuario debe tener una longitud de 4-24. Permitidos los caracteres a-z, A-Z, 0-9.");
	public static final LocalizedText passwordRules = new LocalizedText("Passwords must be 4-16 length. Allowed a-z, A-Z, 0-9 characters", "Las contraseñas deben tener una longitud de 4-16. Permitidos los caracteres a-z, A-Z, 0-9.");
	public static final LocalizedText emailRules = new LocalizedText("E-Mails must be valid.", "El E-Mail debe ser válido.");
	public static final LocalizedText pinRules = new LocalizedText("PIN number must be length 4 and only use 0-9 digits", "El PIN debe tener una longitud de 4 y contener solo dígitos del 0-9.");
	public static final LocalizedText playerEdit = new LocalizedText("Player edit", "Configurar jugador/a");
	/**
	 * The (*) marker at the start of both translations refers to fields marked the same way
	 * elsewhere, so it has to stay in each language.
	 */
	public static final LocalizedText mandatoryFieldsNote = new LocalizedText("(*) All fields are mandatory. The e-mail address will never be shown to other users, and will only be used to verify your account or to recover your lost password.", "(*) Todos los campos son obligatorios. El e-mail nunca se mostrará a otros usuarios, solo se utilizará para verificar tu cuenta o recuperar tu contraseña.");
	
	public static final LocalizedText changePassword = new LocalizedText("Change password", "Cambiar contraseña");
	public static final LocalizedText oldPassword = new LocalizedText("Old password", "Contraseña antigua");
	public static final LocalizedText newPassword = new LocalizedText("New password", "Contraseña nueva");
	public static final LocalizedText repeatNewPassword = new LocalizedText("Repeat New password", "Repite la contraseña nueva");
	public static final LocalizedText saveNewPassword = new LocalizedText("Save New password", "Cambiar contraseña");
	/**
	 * Reported as a message; the English and Spanish versions differ in final punctuation, and
	 * localize returns each exactly as stored.
	 */
	public static final LocalizedText newPasswordMismatch = new LocalizedText("The new passwords don't match", "La nueva contraseña no coincide.");
		
	public static final LocalizedText userLogin = new LocalizedText("User Login", "Login del usuario");
	public static final LocalizedText loginNickname = new LocalizedText("Login (nickname)", "Login (nombre de usuario)");
	public static final LocalizedText login = new LocalizedText("Login", "Login");
	public static final LocalizedText forgotPassword = new LocalizedText("Forgot my password", "Olvidé mi contraseña");
	/**
	 * The help names the forgot-password button inside angle brackets. Renaming that button's
	 * label leaves this sentence quoting the old wording unless both constants are edited
	 * together.
	 */
	public static final LocalizedText loginHelp = new LocalizedText("Enter your login (user nickname) and password to use that account. If you don't remember your login user name or password press the <Forgot my passsword> button", "Introduce tu login (nombre de usuario) y contraseña para utilizar esa cuenta. Si no recuerdas tu usuario y/o contraseña utiliza la opción de <Olvidé mi contraseña>");


	public static final LocalizedText verifiedEmail = new LocalizedText("Verified E-mail", "E-Mail verificado");
	public static final LocalizedText accountPendingValidation = new LocalizedText("Account pending validation.", "Cuenta pendiente de verificar.");
	/**
	 * Long hints like this are single strings with no \n, so any line wrapping comes from whatever
	 * widget shows them, not from the text.
	 */
	public static final LocalizedText verifyEmailHint = new LocalizedText("Tap here to verify your e-mail. You will receive a PIN number in your mailbox that you will have to enter to validate your account.", "Pulsa aquí para verificar tu e-mail. Recibirás un PIN en tu buzón de correo que tendrás que introducir para validar tu cuenta.");
	public static final LocalizedText verifyWithPinHint  = new LocalizedText("(Account verify with PIN)", "(Verificar tu cuenta con PIN)");
	public static final LocalizedText verifyAccount = new LocalizedText("Verify your account", "Verificar tu cuenta");
	public static final LocalizedText pinNumberLabel = new LocalizedText("PIN number", "Número PIN");
	public static final LocalizedText verifyPin = new LocalizedText("Verify PIN", "Verificar PIN");
	public static final LocalizedText inputPinHint = new LocalizedText("Input the PIN number you have received in your email inbox account", "Introduce el número PIN que has recibido en buzón de correo electrónico");
	/**
	 * Describes a resend action and a delay in plain words only; no timing value is stored here.
	 */
	public static final LocalizedText noPinHint = new LocalizedText("Tap here if you didn't receive a pin number and we'll send you an email with your pin code. Check your inbox in a few minutes.", "Pulsa aquí si no has recibido el pin y te volveremos a enviar un e-mail con el código pin. Ten en cuenta que puede tardar unos minutos en llegarte.");
	public static final LocalizedText pinSentNotice = new LocalizedText("A PIN number has been sent to your e-mail inbox", "Se ha enviado un email con el PIN a tu buzón de entrada");
	public static final LocalizedText pinMismatch = new LocalizedText("PIN doesn't match", "El PIN no coincide");
	public static final LocalizedText pinOk = new LocalizedText("PIN Ok!", "¡PIN correcto!");
	public static final LocalizedText recoverAccount = new LocalizedText("Recover player account", "Recuperar mi cuenta");
	public static final LocalizedText friends = new LocalizedText("Friends", "Amigos");
	public static final LocalizedText blockedUsers = new LocalizedText("Blocked users", "Usuarios bloqueados");
	public static final LocalizedText nicknameOrEmail = new LocalizedText("Nickname or E-Mail", "Nombre de usuario o E-Mail");
	public static final LocalizedText invalidNicknameOrEmail = new LocalizedText("Invalid nickname or E-Mail", "Nombre de usuario o E-Mail inválido");
	public static final LocalizedText sendNewPassword = new LocalizedText("Send me a new password", "Enviarme una nueva contraseña");
	public static final LocalizedText createGuestAccount = new LocalizedText("Create Guest account", "Crear cuenta de invitado");
	public static final LocalizedText recoverHint = new LocalizedText("Enter your E-Mail or user name (nick) and we'll send you a new password to your inbox e-mail.", "Introduce tu E-Mail o nombre de usuario (nickname) y te enviaremos una nueva contraseña a tu buzón de correo electrónico.");
	/**
	 * The upper-case first line and the \n break set a heading apart from the body within one
	 * string, so translators keep both parts and the break between them.
	 */
	public static final LocalizedText passwordSentNotice = new LocalizedText("PASSWORD SENT.\nA new password has been sent to your e-mail. Please check your Inbox, or maybe Spam folder", "CONTRASEÑA ENVIADA.\nUna nueva contraseña se ha enviado a tu buzón de e-mail. Comprueba tu bandeja de entrada, o quizás tu buzón de Spam.");
	public static final LocalizedText userBlock = new LocalizedText("User Block", "Bloquear usuario");
	
	public static final LocalizedText userBlockTitle = new LocalizedText("User Block", "Bloquear usuario");
	public static final LocalizedText youWillBlock = new LocalizedText("You will block the user:", "Vas a bloquear al usuario:");
	/**
	 * Four lines separated by \n, the last prefixed NOTE or NOTA. The line count is the same in
	 * both languages, so the layout matches whichever one is chosen.
	 */
	public static final LocalizedText blockInfo = new LocalizedText("When you block a user you wont be able to chat with him/her.\nFrom your account options you can un-block users.\nIn addition you can specify the reason for the block.\nNOTE: Users receiving several complaints from other players will be banned from the game.", "Si bloqueas a un usuario ya no podrás chatear con el/ella.\nDesde la opción de Mi cuenta puedes des-bloquear a un usuario.\nAdemás puedes especificar la razón del bloqueo.\nNOTA: Los usuarios que reciban varias denuncias por parte de otros jugadores podrán ser expulsados del juego.");
	public static final LocalizedText inappropriateNick = new LocalizedText("Inappropriate nick", "Nombre inapropiado");
	public static final LocalizedText offensiveMessages = new LocalizedText("Ofensive messages", "Mensajes ofensivos");
	public static final LocalizedText reportSent = new LocalizedText("Report Sent!", "¡Reporte enviado!");
	public static final LocalizedText youWillAddFriend = new LocalizedText("You will add to your friends:", "Vas a añadir a tus amigos/as:");
	public static final LocalizedText friendsInfo = new LocalizedText("From your account options you can update your friends, add new ones or remove them.", "Desde la opción de Mi cuenta puedes administrar tus amigos/as, y añadir nuevos o borrarlos.");
	public static final LocalizedText addFriend = new LocalizedText("Add Friend", "Añadir amigo/a");
	public static final LocalizedText friendAdded = new LocalizedText("Friend added!", "¡Amigo/a añadido!");
	
	public static final LocalizedText connectingServer = new LocalizedText("Connecting to server...", "Conectando al servidor...");
	public static final LocalizedText sendingData = new LocalizedText("Sending data...", "Enviando datos...");
	public static final LocalizedText searchingGame = new LocalizedText("Searching game...", "Buscando partida...");
	public static final LocalizedText preparingGame = new LocalizedText("Preparing game...", "Preparando partida...");
	public static final LocalizedText cancellingGame = new LocalizedText("Cancelling my game...", "Cancelando mi partida...");
	public static final LocalizedText joiningGame = new LocalizedText("Joining game...", "Uniéndote a partida...");
	/**
	 * Singular and plural waiting texts are distinct constants; localize does no pluralisation, so
	 * the caller picks one by player count.
	 */
	public static final LocalizedText waitingForPlayer = new LocalizedText("Waiting for player...", "Esperando jugador...");
	public static final LocalizedText waitingForPlayers = new LocalizedText("Waiting for players...", "Esperando a jugadores...");
	public static final LocalizedText welcomeOnline = new LocalizedText("Welcome to the Online game!", "¡Bienvenido al juego Online!");
	public static final LocalizedText accountOptions = new LocalizedText("Your account options", "Opciones de tu cuenta");
	/**
	 * Differs from playersOnline below only in capitalisation. The two are separate constants, so
	 * they may be placed differently in the interface.
	 */
	public static final LocalizedText playersOnlineLower = new LocalizedText("players online", "jugadores online");
	public static final LocalizedText gameInProgress = new LocalizedText("GAME IN PROGRESS", "PARTIDA EN CURSO");
	public static final LocalizedText playersOnline = new LocalizedText("Players online", "Jugadores online");
	public static final LocalizedText averageWaitTime = new LocalizedText("Average waiting time", "Tiempo medio de espera");
	public static final LocalizedText playRankedGame = new LocalizedText("Play ranked game", "Jugar partida rápida");
	/**
	 * The \n puts the parenthetical on its own line in both languages.
	 */
	public static final LocalizedText customGames = new LocalizedText("Custom games\n(play with friends)", "Partida personalizada\n(jugar con amigos)");
	public static final LocalizedText leaderboards = new LocalizedText("Leaderboards", "Clasificaciones");
	public static final LocalizedText synchronizing = new LocalizedText("Synchronizing with server...", "Sincronizando con el servidor...");
	/**
	 * Also split by \n, giving a two-line label whose second line gives the reason in brackets.
	 */
	public static final LocalizedText autoMove = new LocalizedText("Auto move\n(Inactivity)", "Jugada automática\n(Por inactividad)");
	public static final LocalizedText onlyHostStartsRound = new LocalizedText("Only the host can start the next round", "Solo el creador puede iniciar la siguiente ronda");
	public static final LocalizedText inactive = new LocalizedText("inactive", "inactivo");
	public static final LocalizedText points = new LocalizedText("Points", "Puntos");
	public static final LocalizedText online = new LocalizedText("online", "online");
	public static final LocalizedText pinToPlay = new LocalizedText("PIN to play", "PIN para jugar");
	public static final LocalizedText connectingTo = new LocalizedText("Connecting to", "Conectando a");
	public static final LocalizedText leaderboard = new LocalizedText("Leaderboard", "Clasificación");
	public static final LocalizedText ranking = new LocalizedText("Ranking", "Ranking");
	public static final LocalizedText day = new LocalizedText("Day", "Día");
	public static final LocalizedText week = new LocalizedText("Week", "Semana");
	public static final LocalizedText month = new LocalizedText("Month", "Mes");
	public static final LocalizedText year = new LocalizedText("Year", "Año");
	/**
	 * The points and games leaderboard titles are independent of the shorter leaderboard and
	 * ranking labels above.
	 */
	public static final LocalizedText pointsLeaderboard = new LocalizedText("Points Leaderboard", "Ranking por puntos");
	public static final LocalizedText gamesLeaderboard = new LocalizedText("Games Leaderboard", "Ranking por partidas");
	public static final LocalizedText finished = new LocalizedText("finished", "finalizado");
	public static final LocalizedText yourPosition = new LocalizedText("Your Position", "Tu Posición");
	/**
	 * A bare connective like this is localized on its own. Word order around it is fixed by
	 * whoever joins the pieces, not by the translation.
	 */
	public static final LocalizedText of = new LocalizedText("of", "de");
	/**
	 * Short placeholder text; the Spanish abbreviation differs from the English one, so the two
	 * are not interchangeable.
	 */
	public static final LocalizedText notApplicable = new LocalizedText("N/A", "N/D");

	public static final LocalizedText pointsUnit = new LocalizedText("points", "puntos");
	public static final LocalizedText gamesUnit = new LocalizedText("games", "partidas");
	/**
	 * These lower-case unit words read as suffixes after a number; each unit has its own constant.
	 */
	public static final LocalizedText winsUnit = new LocalizedText("wins", "victorias");
	
	public static final LocalizedText global = new LocalizedText("Global", "Global");
	public static final LocalizedText availableGames = new LocalizedText("Available Games", "Partidas disponibles");
	public static final LocalizedText createGame = new LocalizedText("Create game", "Crear partida");
	public static final LocalizedText cancelMyGame = new LocalizedText("Cancel my game", "Cancelar mi partida");
	public static final LocalizedText selectGameHint = new LocalizedText("Select a game to play from the list or create your own new game.", "Pulsa sobre una partida para jugar o crea una nueva partida.");
	public static final LocalizedText cannotJoinOwnGame = new LocalizedText("You can't join your own game", "No te puedes unir a tu propia partida.");
	/**
	 * Duplicates createGame word for word; both constants exist side by side.
	 */
	public static final LocalizedText createGameAlt = new LocalizedText("Create game", "Crear partida");
	public static final LocalizedText publicGame = new LocalizedText("Public game", "Partida pública");
	public static final LocalizedText anyoneCanJoin = new LocalizedText("Anyone can join your game.", "Cualquier persona podrá unirse a tu partida.");
	public static final LocalizedText friendsGame = new LocalizedText("Friends game", "Partida de amigos");
	public static final LocalizedText onlyFriendsCanJoin = new LocalizedText("Only your friends can join your game.", "Solo tus amigos pueden unirse a la partida.");
	public static final LocalizedText privateGame = new LocalizedText("Private game", "Partida privada");
	public static final LocalizedText onlySelectedCanJoin = new LocalizedText("Only the selected user will be able to join your game.", "Solo el jugador que indiques podrá entrar en la partida.");
	public static final LocalizedText tapToInputPlayer = new LocalizedText("Tap to input the player name", "Pulsa para indicar un nombre de jugador");
	public static final LocalizedText timePerMove = new LocalizedText("Time per move", "Tiempo por jugada");
	public static final LocalizedText time = new LocalizedText("Time", "Tiempo");
	public static final LocalizedText seconds = new LocalizedText("seconds", "segundos");
	/**
	 * Identical in both languages, and the Spanish value is non-empty, so localize returns it
	 * directly for es.
	 */
	public static final LocalizedText secondsShort = new LocalizedText("s.", "s.");
	
	
	/**
	 * Lower-case and without a final full stop, matching a short prompt shown beside other content
	 * rather than a standalone sentence.
	 */
	public static final LocalizedText releaseToUpdate = new LocalizedText("release to update", "suelta para actualizar");
	public static final LocalizedText publicLabel = new LocalizedText("PUBLIC", "PÚBLICA");
	public static final LocalizedText privateLabel = new LocalizedText("PRIVATE", "PRIVADA");
	public static final LocalizedText loadingData = new LocalizedText("Loading data ...", "Cargando datos ...");
	public static final LocalizedText noData = new LocalizedText("No data", "Sin datos");
	public static final LocalizedText chat = new LocalizedText("Chat", "Chat");
	/**
	 * The tab before the line end is whitespace outside the string and has no effect on the stored
	 * text.
	 */
	public static final LocalizedText messageToSend = new LocalizedText("Message to send", "Mensaje a enviar");	
	public static final LocalizedText send = new LocalizedText("Send", "Enviar");
	public static final LocalizedText report = new LocalizedText("Report", "Reportar");
	public static final LocalizedText optionsDots = new LocalizedText("Options ...", "Opciones ...");
	public static final LocalizedText addToFriends = new LocalizedText("Add to friends", "Añadir a amigos");
	public static final LocalizedText reportOpponent = new LocalizedText("Report opponent", "Reportar oponente");
	public static final LocalizedText chatDisabled = new LocalizedText("Chat disabled.", "Chat deshabilitado.");
	/**
	 * Starts in lower case with no subject, so it reads as the end of a sentence and needs a name
	 * placed in front of it. The Spanish version follows the same pattern with ha salido.
	 */
	public static final LocalizedText quitGame = new LocalizedText("quit the game.", "ha salido de la partida.");
	public static final LocalizedText returnedGame = new LocalizedText("returned the game.", "ha vuelto a la partida.");
	/**
	 * Two sentences separated by \n, the second pointing the reader to the account options.
	 */
	public static final LocalizedText customMessagesValidatedOnly  = new LocalizedText("Only validated accounts can send custom messages.\nVerify your user from the My account options.", "Solo usuarios validados pueden envíar mensajes manuales.\nVerifica tu cuenta desde las opciones de tu cuenta.");
	public static final LocalizedText blockHelp = new LocalizedText("You can block a player from the chat window while playing a game. When you block a user you will not be able to chat again with him/her.", "El bloqueo de usuarios se hace desde la ventana de chat al jugar una partida. Al bloquear a un jugador no podrás usar el chat con el/ella.");
	/**
	 * The bracketed instruction sits on a second line after \n in both languages.
	 */
	public static final LocalizedText myBlockedUsers = new LocalizedText("My blocked users\n(Tap user name to unblock)", "Mis usuarios bloqueados\n(Pulsa sobre el nombre de un usuario para desbloquearlo)");
	public static final LocalizedText unblockPlayer = new LocalizedText("Unblock player", "Desbloquear jugador");
	/**
	 * A question followed by an explanation on a new line; the returned text is used as one block.
	 */
	public static final LocalizedText unblockConfirm = new LocalizedText("Do you want to unblock the user?\nWhen you remove a blocked player you will be able to chat again with him/her.", "¿Quieres desbloquear al usuario?\nUna vez eliminado el bloqueo ya podrás volver a usar el chat con el/ella.");
	public static final LocalizedText addFriendsHelp = new LocalizedText("You can add friends from this whindow (knowing the user nickname), or from the Chat window while playing a game.", "Puedes añadir amigos/as desde esta ventana (conociendo su nick), o desde la ventana de Chat mientras juegas una partida.");
	public static final LocalizedText myFriends = new LocalizedText("My friends\n(Tap user name to remove as friend)", "Mis amigos/as\n(Pulsa sobre el nombre de un usuario para quitarlo)");
	public static final LocalizedText removeFriend = new LocalizedText("Remove as friend", "Quitar amigo/a");
	/**
	 * Built the same way as unblockConfirm, a question then a \n and a reassurance line.
	 */
	public static final LocalizedText removeFriendConfirm = new LocalizedText("Do you want to remove the friend?\nYou can add it again later at any time.", "¿Quieres quitar el usuario como amigo/a?\nPuedes volver a añadirlo en cualquier momento.");
	public static final LocalizedText addFriendTitle = new LocalizedText("Add friend", "Añadir amigo/a");
	
	
	/**
	 * The leading and trailing hyphens are part of the stored text and are returned unchanged.
	 */
	public static final LocalizedText unspecified = new LocalizedText("-UNSPECIFIED-", "-SIN ESPECIFICAR-");
	public static final LocalizedText pointsAlt = new LocalizedText("Points", "Puntos");
	/**
	 * Third constant with the points wording, alongside pointsUnit and pointsAlt; each is a
	 * separate object.
	 */
	public static final LocalizedText pointsLower = new LocalizedText("points", "puntos");
	
	//Localize function: falls back to English when the translation is missing
	public static String localize(AppContext context, LocalizedText item) {
		// A null item, or one whose English text is null, yields the empty string before the
		// language is read. Even an item that has a Spanish text returns empty in that case, and
		// the context is never consulted.
		if (item == null || item.english == null) return "";
		// The language code is fetched from the context on every call, so a change of language
		// there applies to the next lookup without rebuilding any constant.
		String lang = context.getLanguage();
		String result;
		// Codes are compared exactly with equals, so only lower-case es, pt and fr select a
		// translation; ES, es-ES or de all take the English branch. Example: pt with close gives
		// Fechar.
		if (lang.equals("es")) result = item.spanish;
		else if (lang.equals("pt")) result = item.portuguese;
		else if (lang.equals("fr")) result = item.french;
		else result = item.english;
		
		// The shorter constructors leave portuguese and french null, and this check sends those
		// cases back to English. For example, pt with notice finds null and returns Notice, while
		// es with notice returns Aviso.
		if (StringUtils.isEmpty(result)) return item.english;
		return result;
	}
	
	/**
	 * Holds one text in up to four languages. Its constructors are private, yet the enclosing
	 * Strings class can still build the constants above, and localize reads the private fields
	 * directly. Java grants that access to code in the same top-level class.
	 */
	public static class LocalizedText {
		/**
		 * English is the fallback for the other three fields, and a null English makes localize
		 * return the empty string for every language.
		 */
		private String english, spanish, portuguese, french;
		
		/**
		 * Sets portuguese and french to null explicitly; fields would default to null anyway, so
		 * these lines only make the absent translations visible.
		 */
		private LocalizedText(String _english, String _spanish) {
			 english=_english;
			 spanish = _spanish;
			 portuguese = null;
			 french = null;
		}
		/**
		 * Used for entries that have a Portuguese text; french stays null, so a fr context gets
		 * English.
		 */
		private LocalizedText(String _english, String _spanish, String _portuguese) {
			 english=_english;
			 spanish = _spanish;
			 portuguese = _portuguese;
			 french = null;
		}
		/**
		 * Only the cancel constant calls this form, so it is the one path that fills french.
		 */
		private LocalizedText(String _english, String _spanish, String _portuguese, String _french) {
			 english=_english;
			 spanish = _spanish;
			 portuguese = _portuguese;
			 french = _french;
		}	
	}
	
}
