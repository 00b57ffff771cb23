/*
 * Holds a list of persona magazines parsed from JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class GiftOfFlipboardPersonas extends JsonSerializable {
    public List<Magazine> personas;
}
