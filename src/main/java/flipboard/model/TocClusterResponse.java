package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** The clusters of sections offered in the table of contents. */
public class TocClusterResponse extends FlipboardBaseResponse {
    public List<TocSection> tocClusters;
}
