package flipboard.gui

import flipboard.model.ProfileSection

/**
 * Callback fired when a topic is removed from a profile list, with its adapter position.
 */
interface OnProfileTopicDeleteListner {

    /**
     * the callback for topic deleted
     *
     * @param position the position of the topic
     * @param section the deleted section
     */
    fun onTopicDeleted(position: Int, section: ProfileSection)
}
