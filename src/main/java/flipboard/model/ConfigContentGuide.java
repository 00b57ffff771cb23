package flipboard.model;

import java.util.List;

/** contentGuide.json: the guide's folders of sections and the editions it comes in. */
public class ConfigContentGuide {
    public List<ConfigFolder> sections;
    public List<ConfigEdition> editions;
}
