package unnamed;

/**
 * A {@link Session} whose methods all throw.
 */
public final class StubSession implements Session {

    @Override
    public final boolean isActive() {
        throw null;
    }

    @Override
    public final Settings getConfig() {
        throw null;
    }

    @Override
    public final int getLevel() {
        throw null;
    }
}
