package flipboard.cn.ui.screens.interaction;

public final class InteractionLikeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the key class referenced so its name stays valid after shrinking.
  static InteractionLikeViewModel keepFieldType;

  /**
   * Must equal the fully qualified class name of the key exactly, or the lazy key lookup will not
   * match.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.interaction.InteractionLikeViewModel";
}
