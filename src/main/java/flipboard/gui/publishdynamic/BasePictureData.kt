/*
 * Serializable supertype that lets pictures and the add slot share one list.
 */
package flipboard.gui.publishdynamic

import java.io.Serializable

interface BasePictureData : Serializable
