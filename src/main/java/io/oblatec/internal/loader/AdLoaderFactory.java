/*
 * Supplies AdLoader instances for the dependency graph from six injected providers. Each get()
 * call takes one value from each of five providers, builds a new AdLoader through newInstance, and
 * then hands the RetryManager provider itself, not a value from it, to AdLoaderMembersInjector.
 * Member injection therefore runs only after the constructor has finished. The static create and
 * newInstance methods let callers build the factory or a loader without calling the constructors
 * themselves.
 */
package io.oblatec.internal.loader;

import android.content.Context;

import io.oblatec.internal.cache.AdCache;
import io.oblatec.internal.data.ConfigRepository;
import io.oblatec.internal.data.RetryManager;
import io.oblatec.internal.factory.Factory;
import io.oblatec.internal.inject.Provider;
import io.oblatec.internal.network.NetworkClient;
import io.oblatec.sdk.advertisement.AdLoader;

import kotlinx.coroutines.CoroutineScope;

public final class AdLoaderFactory implements Factory<AdLoader> {
    public final Provider<ConfigRepository> configRepositoryProvider;
    public final Provider<NetworkClient> networkClientProvider;
    public final Provider<AdCache> adCacheProvider;
    public final Provider<Context> contextProvider;
    public final Provider<CoroutineScope> coroutineScopeProvider;
    public final Provider<RetryManager> retryManagerProvider;

    public AdLoaderFactory(Provider<ConfigRepository> configRepositoryProvider, Provider<NetworkClient> networkClientProvider, Provider<AdCache> adCacheProvider, Provider<Context> contextProvider, Provider<CoroutineScope> coroutineScopeProvider, Provider<RetryManager> retryManagerProvider) {
        this.configRepositoryProvider = configRepositoryProvider;
        this.networkClientProvider = networkClientProvider;
        this.adCacheProvider = adCacheProvider;
        this.contextProvider = contextProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.retryManagerProvider = retryManagerProvider;
    }

    public static AdLoaderFactory create(Provider<ConfigRepository> configRepositoryProvider, Provider<NetworkClient> networkClientProvider, Provider<AdCache> adCacheProvider, Provider<Context> contextProvider, Provider<CoroutineScope> coroutineScopeProvider, Provider<RetryManager> retryManagerProvider) {
        return new AdLoaderFactory(configRepositoryProvider, networkClientProvider, adCacheProvider, contextProvider, coroutineScopeProvider, retryManagerProvider);
    }

    /**
     * Builds a loader straight from ready values and skips the member injection that get() adds,
     * so a loader made here has no retry provider injected unless the caller adds one.
     */
    public static AdLoader newInstance(ConfigRepository configRepository, NetworkClient networkClient, AdCache adCache, Context context, CoroutineScope coroutineScope) {
        return new AdLoader(configRepository, networkClient, adCache, context, coroutineScope);
    }

    @Override
    public AdLoader get() {
        // Each call asks every provider once, so each call returns a new loader; whether the
        // dependencies are shared depends on the providers.
        AdLoader instance = newInstance(configRepositoryProvider.get(), networkClientProvider.get(), adCacheProvider.get(), contextProvider.get(), coroutineScopeProvider.get());
        // Passes the provider rather than a RetryManager, so no RetryManager is created when the
        // loader is built.
        AdLoaderMembersInjector.injectRetryManagerProvider(instance, retryManagerProvider);
        return instance;
    }
}
