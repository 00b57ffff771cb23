package matisse.mymatisse.entity

/**
 * Why a media item can't be selected, as a message shown to the user.
 */
class IncapableCause(@JvmField val message: String)
