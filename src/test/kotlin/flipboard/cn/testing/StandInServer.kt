package flipboard.cn.testing

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import flipboard.stub.server.NewsServer
import org.junit.rules.ExternalResource
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Starts the newer app's stand-in server (stubs/server) on a free loopback port with a fresh copy of
 * stubs/server/data.json (changed by [edit], e.g. a test's own ads; deleted afterwards), and points the app
 * at it through the `api.baseUrl` setting.
 * Outer rule: it must run before the activity starts (the app reads the setting when its graph is built).
 */
class StandInServer(private val edit: (JsonObject) -> Unit = {}) : ExternalResource() {
    lateinit var server: NewsServer
    private lateinit var data: Path

    override fun before() {
        val root = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).asJsonObject
        edit(root)
        data = Files.createTempFile("news-data", ".json")
        Files.writeString(data, root.toString())
        server = NewsServer.start(data, 0)
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.port()}/")
    }

    override fun after() {
        System.clearProperty("api.baseUrl")
        server.stop()
        Files.deleteIfExists(data)
    }
}
