/*
 * Video path and id, with a cover path and id that can change.
 */
package flipboard.gui.publishdynamic

import java.io.Serializable

data class VideoData(
    val path: String,
    val pathId: String,
    var coverPath: String,
    var coverPathId: String
) : Serializable
