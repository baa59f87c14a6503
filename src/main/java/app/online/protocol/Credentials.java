/*
 * Holds a player's online account and session state in public fields, and persists only the
 * username and password through libGDX Preferences under the keys online_user and online_pass. The
 * password is saved encrypted with Crypto and then encoded with StringUtils, and load undoes those
 * two steps in the reverse order, so save and load must stay symmetric.
 */
package app.online.protocol;

import com.badlogic.gdx.Preferences;
import core.common.util.Crypto;
import app.util.StringUtils;

public class Credentials {
    public int     playerId      = 0;
    public String  username      = "";
    public String  avatar        = "";
    public String  password      = "";
    public String  email         = "";
    public String  country       = "";
    public boolean verified      = false;
    public int     sessionId     = 0;
	public boolean online 	 = false;
	public boolean gameInProgress	 = false;
	
    /**
     * Clears all credentials
     */
    public void clear() {
        playerId = 0;
        username = "";
        avatar = "";
        password = "";
        email = "";
        country = "";
        sessionId = 0;
        gameInProgress = false;
    }
    
	/**
	 * Carga las credenciales
	 */
	public void load(Preferences prefs) {
    	username = prefs.getString("online_user");
    	password = StringUtils.decode(prefs.getString("online_pass"));
   		// Decryption runs on the already decoded text, mirroring save, which encodes the encrypted
   		// value.
   		password = Crypto.decrypt(password);
	}

	/**
	 * Indica si falta el usuario o la contraseña
	 */
	public boolean credentialsMissing() {
		return (StringUtils.isEmpty(username) || StringUtils.isEmpty(password));
	}

	public boolean isPasswordEncrypted() {
		// The length check keeps charAt from throwing on an empty password; a leading asterisk
		// marks the value as encrypted.
		return (password.length() > 0 && password.charAt(0)=='*');
	}

	/**
	 * Borra las credenciales
	 */
	public void clearSaved(Preferences prefs) {
    	prefs.putString("online_user", "");
    	prefs.putString("online_pass", "");
    	prefs.flush();
	}

	/**
	 * Almacena las credenciales
	 */
	public void save(Preferences prefs) {
    	prefs.putString("online_user", username);
    	prefs.putString("online_pass", StringUtils.encode(Crypto.encrypt(password)));
    	prefs.flush();
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
