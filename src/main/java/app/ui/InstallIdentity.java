/*
 * Returns a per-install identifier kept in libGDX Preferences. On first use it builds one from a
 * platform letter, the locale code and a random 0-99999 number joined by dots, then flushes it.
 */
package app.ui;

import lib.LocaleInfo;
import app.util.StringUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Random;

public class InstallIdentity {
	public static String obtainInstallId(Preferences prefs) {
		String psi = prefs.getString("framework_psi");
		
		if (StringUtils.isEmpty(psi)) {
			Random alea = new Random();
			StringBuilder cad = new StringBuilder();
			// Platform prefix
			switch (Gdx.app.getType()) {
			case Android: cad.append("A");
			break;
			case Desktop: cad.append("D");
			break;
			case iOS: cad.append("I");
			break;
			// Other application types add no letter, so the identifier begins with the dot.
			default:
					break;
			}
			cad.append(".");
			cad.append(LocaleInfo.getCode());
			cad.append(".");
			cad.append(alea.nextInt(100000));
			psi = cad.toString();
			
			prefs.putString("framework_psi", psi).flush();
		}
		
		return psi;
	}
	
}
