/*
 * A Robolectric shadow for the libGDX AndroidGraphics class: only checkGL20 is replaced, and every
 * other method keeps its real code.
 */
package com.lorvera.fourinarow;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, AndroidGraphics.checkGL20() fails in EGL's native code (javax.microedition
 * comes from the plain android-all jar). Answers that GL ES 2.0 is there; no GL call is made, since
 * no surface is ever created.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
