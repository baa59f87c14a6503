/*
 * An empty abstract base type with no fields or methods.
 */
package app.online.protocol;

public abstract class ProtocolBase {

}
