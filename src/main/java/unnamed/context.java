package unnamed;

/**
 * The permission request of the splash screen; the same request as PermissionRequester.
 */
public class context extends PermissionRequester {
}
