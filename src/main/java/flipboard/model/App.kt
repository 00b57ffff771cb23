package flipboard.model

/**
 * The app as described to web pages: its name, edition and version.
 */
data class App(val name: String, val edition: String, val version: String?)
