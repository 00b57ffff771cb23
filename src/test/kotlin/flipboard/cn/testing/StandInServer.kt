package flipboard.cn.testing

import flipboard.stub.server.NewsServer
import org.junit.rules.ExternalResource
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/**
 * Starts the newer app's stand-in server (stubs/server) on a free loopback port with a fresh copy of
 * stubs/server/data.json (deleted afterwards), and points the app at it through the `api.baseUrl` setting.
 * Outer rule: it must run before the activity starts (the app reads the setting when its graph is built).
 */
class StandInServer : ExternalResource() {
    lateinit var server: NewsServer
    private lateinit var data: Path

    override fun before() {
        data = Files.createTempFile("news-data", ".json")
        Files.copy(Paths.get("stubs/server/data.json"), data, StandardCopyOption.REPLACE_EXISTING)
        server = NewsServer.start(data, 0)
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.port()}/")
    }

    override fun after() {
        System.clearProperty("api.baseUrl")
        server.stop()
        Files.deleteIfExists(data)
    }
}
