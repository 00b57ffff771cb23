/*
 * Rx map step that parses an HTTP response body into a VerticalsResponse and returns its
 * verticals, or null when parsing yields nothing.
 */
package flipboard.gui.personal

import flipboard.json.JsonSerializationWrapper
import flipboard.model.ConfigSection
import flipboard.model.VerticalsResponse

import okhttp3.Response

import rx.functions.Func1

internal object VerticalsSectionsMapper : Func1<Response, List<ConfigSection>?> {
    override fun call(response: Response): List<ConfigSection>? {
        val verticalsResponse = JsonSerializationWrapper.readFromStream(response.body?.byteStream(), VerticalsResponse::class.java)
        // Closed after parsing to release the response.
        response.body?.close()
        return verticalsResponse?.verticals
    }
}
