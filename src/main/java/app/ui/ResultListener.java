/*
 * Callback interface: one method receives a string key, the other takes no arguments.
 */
package app.ui;

public interface ResultListener {
	public void onResult(String key);
	public void onDone();
}
