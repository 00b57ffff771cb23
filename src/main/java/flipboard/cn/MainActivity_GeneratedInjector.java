package flipboard.cn;

/**
 * Declares the call that fills a MainActivity's injected fields.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
