package unnamed;

public interface Session {
    boolean isActive();
    Settings getConfig();
    int getLevel();
}
