/*
 * Declares an empty interface, used as the type of JavaScriptBridge's static serializer field.
 */
package flipboard.goldengate.api;

public interface JsonSerializer {}
