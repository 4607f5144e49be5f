/*
 * Fills the two injected fields of an XLogger, its CrashManager and LogRepository, from Dagger
 * providers. Build the injector through create or the constructor. injectMembers asks each
 * provider for a value and passes it to a static setter, which writes the package-private field
 * directly, so this class must stay in XLogger's package.
 */
package io.vallelin.xlog;

import dagger.MembersInjector;

import io.vallelin.xlog.data.LogRepository;

import javax.inject.Provider;

public final class XLogger_MembersInjector implements MembersInjector<XLogger> {
  private final Provider<CrashManager> crashManagerProvider;

  private final Provider<LogRepository> logRepositoryProvider;

  public XLogger_MembersInjector(Provider<CrashManager> crashManagerProvider,
      Provider<LogRepository> logRepositoryProvider) {
    this.crashManagerProvider = crashManagerProvider;
    this.logRepositoryProvider = logRepositoryProvider;
  }

  public static MembersInjector<XLogger> create(Provider<CrashManager> crashManagerProvider,
      Provider<LogRepository> logRepositoryProvider) {
    return new XLogger_MembersInjector(crashManagerProvider, logRepositoryProvider);
  }

  @Override
  public void injectMembers(XLogger instance) {
    // Each provider is asked once per call, crash manager first; whether a call yields a new or a
    // shared object depends on how that provider was bound.
    injectCrashManager(instance, crashManagerProvider.get());
    injectLogRepository(instance, logRepositoryProvider.get());
  }

  public static void injectCrashManager(XLogger instance, CrashManager crashManager) {
    instance.crashManager = crashManager;
  }

  public static void injectLogRepository(XLogger instance, LogRepository logRepository) {
    instance.logRepository = logRepository;
  }
}
