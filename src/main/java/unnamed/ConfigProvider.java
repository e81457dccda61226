package unnamed;

/** Central location for acquiring Config instances. */
public final class ConfigProvider implements Provider<Config> {
    public static final ConfigProvider INSTANCE = new ConfigProvider();

    public final Provider<Config> delegate;

    public ConfigProvider() {
        Provider<Config> inner =
            Providers.of(
                new DefaultConfigModule()
            );
        delegate = Providers.memoize(inner);
    }

    /**
     * Triggers a refresh of the Config instance; always returns true.
     */
    public static boolean refresh() {
        ConfigProvider.INSTANCE.get().refresh();
        return true;
    }

    /**
     * Indicates whether or not the Config instance is ready.
     */
    public static boolean isReady() {
        return ConfigProvider.INSTANCE.get().isReady();
    }

    @Override
    public final Config get() { return delegate.get(); }
}
