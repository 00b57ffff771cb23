package flipboard.cn.ui.screens.interaction;

public final class InteractionReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the key class referenced so its name stays valid after shrinking.
  static InteractionReportViewModel keepFieldType;

  /**
   * Must equal the fully qualified class name of the key exactly, or the lazy key lookup will not
   * match.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.interaction.InteractionReportViewModel";
}
