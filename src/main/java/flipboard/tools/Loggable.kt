package flipboard.tools

/**
 * An object that can be identified in logs.
 */
public interface Loggable {
    /**
     * Identifier for this object in logs.
     */
    val logName: String
}
