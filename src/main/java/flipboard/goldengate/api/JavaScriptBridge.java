package flipboard.goldengate.api;

public abstract class JavaScriptBridge {

    /** The current {@link JsonSerializer} */
    public static JsonSerializer jsonSerializer;

    /**
     * Set the current {@link JsonSerializer}
     */
    public static void setJsonSerializer(JsonSerializer jsonSerializer) {
        // Static, so one serializer is shared by every bridge in the process.
        JavaScriptBridge.jsonSerializer = jsonSerializer;
    }
}
