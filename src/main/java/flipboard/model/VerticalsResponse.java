/*
 * Deserialization target holding the list of configured sections returned.
 */
package flipboard.model;

import java.util.List;

/**
 * VerticalsResponse
 *
 * 查看所有频道的返回的json内容
 */

public class VerticalsResponse {

    public List<ConfigSection> verticals;
}
