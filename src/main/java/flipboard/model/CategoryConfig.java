package flipboard.model;

import java.util.List;

/** The categories offered by the first-run picker, then the extra ones shown after them. */
public class CategoryConfig {
    public List<Category> categories;
    public List<Category> extraCategories;
}
