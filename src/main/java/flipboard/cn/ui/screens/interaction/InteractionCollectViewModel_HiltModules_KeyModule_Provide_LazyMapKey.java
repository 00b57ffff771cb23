package flipboard.cn.ui.screens.interaction;

public final class InteractionCollectViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the key class referenced so its name stays valid after shrinking.
  static InteractionCollectViewModel keepFieldType;

  /**
   * Must equal the fully qualified class name of the key exactly, or the lazy key lookup will not
   * match.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.interaction.InteractionCollectViewModel";
}
