package flipboard.cn.ui.screens.login;

/**
 * Pairs the key module's lazy key with the class name it resolves to.
 */
public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Type reference for the lazy class key.
  static LoginViewModel keepFieldType;

  /**
   * Must equal the fully qualified name of LoginViewModel, or the key will not match.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.login.LoginViewModel";
}
