/*
 * Receives a chosen action name as a single string callback.
 */
package app.ui2;

/**
 * Told by a settings dialog what was chosen, e.g. "language" or "*REBUILDSTAGE*".
 */
public interface ActionCallback {
    void onAction(String action);
}
