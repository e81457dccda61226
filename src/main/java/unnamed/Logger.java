package unnamed;

/**
 * The SDK's log: the same as the application log, {@code Logger.log} is {@link AppLog#log}.
 */
public class Logger extends AppLog {
}
