package flipboard.model;

/** One edition of the content guide (a language and locale); currentEdition marks the user's. */
public class ConfigEdition {
    public String displayName;
    public String language;
    public String locale;
    public boolean currentEdition;
}
