package io.vallelin.xlog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.vallelin.xlog.data.ConfigSettings;
import io.vallelin.xlog.data.LogRepository;
import io.vallelin.xlog.di.component.DaggerLibraryComponent;
import io.vallelin.xlog.di.component.LibraryComponent;

import javax.inject.Inject;

/**
 * Main delegator class for the crash reporting library.
 * Implements a custom builder for granular configurations.
 */
public class XLogger {

    /**
     * The singleton instance of this class.
     */
    private static volatile XLogger instance;

    /**
     * The client configuration settings.
     */
    private volatile ConfigSettings configSettings;

    /**
     * The crash manager.
     */
    @Inject CrashManager crashManager;

    /**
     * The crash data persistence layer.
     */
    @Inject LogRepository logRepository;

    /**
     * The default log tree used when no {@link #releaseTree} is provided.
     */
    private XLog.Tree debugTree;

    /**
     * Optional tree reference for release builds.
     */
    @Nullable private XLog.Tree releaseTree;

    /**
     * The api key for backend communications.
     */
    private final String exceptionApiKey;

    /**
     * A library wide dependency component instance.
     */
    private LibraryComponent libraryComponent;

    /**
     * Private constructor that initializes this library's dependency graph.
     *
     * @param builder instance that provides all necessary parameters for initial setup.
     */
    private XLogger(@NonNull Builder builder) {
        // The release tree is only stored here; it is not planted until init() runs.
        this.releaseTree = builder.releaseTree;
        // Every setting comes from the builder, so any value left unset takes the Builder field
        // default.
        this.configSettings = new ConfigSettings(
                builder.crashPackage,
                builder.sdkVersion,
                builder.logLevel,
                builder.batchMin,
                builder.batchMax,
                builder.flushInterval,
                builder.logcatEnabled,
                builder.remoteLogEnabled,
                builder.retryEnabled,
                builder.install_id,
                builder.logBatchMin,
                builder.logBatchMax
        );

        this.exceptionApiKey = builder.exceptionApiKey;

        // A fresh component is built per XLogger, bound to these settings and the builder's
        // context.
        this.libraryComponent = DaggerLibraryComponent.builder()
                .bindConfigSettings(this.configSettings)
                .bindContext(builder.context)
                .build();

        // This must run before register(), because crashManager and logRepository are null until
        // injection fills them.
        this.libraryComponent.inject(this);

        // This runs inside build(), so the crash manager is registered before init() publishes the
        // singleton or plants a tree.
        this.crashManager.register();
    }

    /**
     * Initializes the library by populating the singleton {@link #instance} reference and
     * planting the appropriate tree.
     * Further references can be found in the {@link XLog.DefaultLogTree} and
     * {@link XLog.Tree}.
     */
    public void init() {
        // This publishes the singleton before any tree is planted. A later init() on another
        // XLogger replaces it.
        instance = this;

        /*
          Always plant the release tree if not null.
          Otherwise plant the debug tree.
         */
        if (releaseTree != null) {
            XLog.plant(releaseTree);
        } else {
            // A new DefaultLogTree is created on each init() that has no release tree.
            debugTree = new XLog.DefaultLogTree();
            XLog.plant(debugTree);
        }
    }

    /**
     * @return the {@link #instance} reference of this class.
     */
    public static synchronized XLogger getInstance() {
        // This throws until some XLogger has run init() or reinitialize(); build() alone is not
        // enough.
        if (instance == null) {
            throw new IllegalStateException(
                    "XLogger is not yet initialized. Please call XLogger.init()");
        }
        return instance;
    }

    /**
     * This reads the volatile field without locking, so callers can check it before getInstance()
     * to avoid the exception.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * @return the {@link LogRepository} instance.
     */
    public @NonNull LogRepository getLogRepository() {
        // This checks the static singleton, not this object, so it throws on a built XLogger until
        // init() or reinitialize() runs, even though logRepository is already injected.
        if (instance == null) {
            throw new IllegalStateException(
                    "XLogger has not yet been initialized. " +
                    "Please call XLogger.init before using the library."
            );
        }
        return logRepository;
    }

    /**
     * @return the {@link LibraryComponent} instance.
     */
    public @NonNull LibraryComponent getLibraryComponent() {
        if (this.libraryComponent == null) {
            throw new IllegalStateException(
                    "XLogger has not yet been initialized. " +
                    "Please call XLogger.init before using the library."
            );
        }
        return libraryComponent;
    }

    /**
     * @return the {@link String} api key value.
     */
    public @NonNull String getExceptionApiKey() {
        // Builder has no default key, so this throws unless setExceptionApiKey() was called.
        if (this.exceptionApiKey == null) {
            throw new IllegalStateException(
                    "XLogger needs an api key. " +
                    "Please use the builder to inject an api key in backend communications."
            );
        }
        return exceptionApiKey;
    }

    /**
     * Updates the library settings without needing to {@link #init()} method again.
     *
     * @param builder instance that provides all necessary parameters for initial setup.
     */
    public synchronized void reinitialize(@NonNull Builder builder) {
        // The api key is final and keeps its constructor value; only settings, component and
        // injected members change here.
        this.configSettings = new ConfigSettings(
                builder.crashPackage,
                builder.sdkVersion,
                builder.logLevel,
                builder.batchMin,
                builder.batchMax,
                builder.flushInterval,
                builder.logcatEnabled,
                builder.remoteLogEnabled,
                builder.retryEnabled,
                builder.install_id,
                builder.logBatchMin,
                builder.logBatchMax
        );

        // The new component replaces the old one, so getLibraryComponent() returns it from here
        // on.
        this.libraryComponent = DaggerLibraryComponent.builder()
                .bindConfigSettings(this.configSettings)
                .bindContext(builder.context)
                .build();

        // This also makes this object the singleton, even if init() was never called.
        instance = this;

        // A builder without a release tree leaves the current tree planted.
        if (builder.releaseTree != null) {
            if (releaseTree != null) {
                // The old release tree, or the default one, is uprooted before the new one is
                // planted, so the two never log side by side.
                XLog.uproot(releaseTree);
            } else if (debugTree != null) {
                XLog.uproot(debugTree);
            }

            XLog.plant(builder.releaseTree);
            releaseTree = builder.releaseTree;
        }

        // This must run after the new component is built, so register() below acts on a crash
        // manager from the new graph.
        this.libraryComponent.inject(this);

        this.crashManager.register();
    }

    /**
     * A {@link Builder} for initial initializing the singleton with
     * necessary parameters.
     */
    public static class Builder {

        /**
         * The context has no default; it is only bound if setApplication() was called.
         */
        private Context context;
        private String crashPackage = "io.vallelin";
        private String sdkVersion = "";
        private int logLevel = android.util.Log.DEBUG;
        /**
         * None of the setters checks that a minimum is at most its maximum, or that a value is
         * positive.
         */
        private int batchMin = 1;
        private int batchMax = 20;
        private int logBatchMin = 20;
        private int logBatchMax = 100;
        private long flushInterval = 10L;
        private boolean logcatEnabled = false;
        private boolean remoteLogEnabled = false;
        private boolean retryEnabled = false;
        private String install_id = "";

        private XLog.Tree releaseTree;
        /**
         * This stays null unless set, which makes getExceptionApiKey() throw.
         */
        private String exceptionApiKey;


        public Builder setApplication(@NonNull Context app) {
            this.context = app;
            return this;
        }

        public Builder setCrashPackage(@NonNull String crashPackage) {
            this.crashPackage = crashPackage;
            return this;
        }

        public Builder setSdkVersion(@NonNull String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setBatchMinimum(int batchMin) {
            this.batchMin = batchMin;
            return this;
        }

        public Builder setBatchMaximum(int batchMax) {
            this.batchMax = batchMax;
            return this;
        }

        public Builder setFlushInterval(long flushInterval) {
            this.flushInterval = flushInterval;
            return this;
        }

        public Builder setLogcatEnabled(boolean logcatEnabled) {
            this.logcatEnabled = logcatEnabled;
            return this;
        }

        public Builder setRemoteLogEnabled(boolean remoteLogEnabled) {
            this.remoteLogEnabled = remoteLogEnabled;
            return this;
        }

        public Builder setReleaseTree(@NonNull XLog.Tree releaseTree) {
            this.releaseTree = releaseTree;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setRetryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        public Builder setExceptionApiKey(@NonNull String apiKey) {
            this.exceptionApiKey = apiKey;
            return this;
        }

        public Builder setInstall_id(@NonNull String install_id) {
            this.install_id = install_id;
            return this;
        }

        public Builder setLogBatchMinimum(int logBatchMin) {
            this.logBatchMin = logBatchMin;
            return this;
        }

        public Builder setLogBatchMaximum(int logBatchMax) {
            this.logBatchMax = logBatchMax;
            return this;
        }

        /**
         * This constructs the graph and registers the crash manager, but nothing is logged through
         * XLog until init() plants a tree.
         */
        public XLogger build() {
            return new XLogger(this);
        }
    }
}
