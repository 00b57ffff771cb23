package flipboard.model

/**
 * Event to indicate that the liked state has been synced to server
 *
 */
data class LikedStateSyncedToServerEvent(
    val liked: Boolean,
    val feedItem: FeedItem?)
