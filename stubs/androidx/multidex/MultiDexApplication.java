// Stand-in for androidx.multidex (Google's Maven only). Since Android 5 the runtime loads every dex
// file itself, so the application needs nothing more than android.app.Application.
package androidx.multidex;

import android.app.Application;

/**
 * Empty here; the library's class calls MultiDex.install from attachBaseContext.
 */
public class MultiDexApplication extends Application {
}
