/*
 * A plain holder of three size values; nothing here fills them.
 */
package app.ui2;

/**
 * The three size units that every layout is built from.
 */
public class UiStyle {
    public float unitSmall;
    public float unitMedium;
    public float unitLarge;
}
