/*
 * Marks the list slot where the adapter shows an add-picture button.
 */
package flipboard.gui.publishdynamic

class AddPictureData : BasePictureData
