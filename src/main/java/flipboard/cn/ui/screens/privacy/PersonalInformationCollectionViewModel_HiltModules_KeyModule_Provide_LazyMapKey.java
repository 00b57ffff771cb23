package flipboard.cn.ui.screens.privacy;

/**
 * Pairs the key module's lazy key with the class name it stands for.
 */
public final class PersonalInformationCollectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Type reference for the lazy class key.
  static PersonalInformationCollectionViewModel keepFieldType;

  /**
   * Must match PersonalInformationCollectionViewModel's fully qualified name exactly, or lookup by
   * this key fails.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.privacy.PersonalInformationCollectionViewModel";
}
