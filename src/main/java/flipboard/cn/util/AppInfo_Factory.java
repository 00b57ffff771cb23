/*
 * Builds AppInfo objects for Dagger by reading a Context from the injected provider and passing it
 * to the constructor. Each get() returns a new instance.
 */
package flipboard.cn.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppInfo_Factory implements Factory<AppInfo> {
  private final Provider<Context> contextProvider;

  private AppInfo_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppInfo get() {
    // Every call reads the provider again and constructs a separate AppInfo.
    return newInstance(contextProvider.get());
  }

  public static AppInfo_Factory create(Provider<Context> contextProvider) {
    return new AppInfo_Factory(contextProvider);
  }

  public static AppInfo newInstance(Context context) {
    return new AppInfo(context);
  }
}
