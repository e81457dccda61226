package unnamed;

/**
 * The merchant's links printed on the receipt (Core.setSocialLinks).
 */
public interface SocialLinks {
    String getFacebook();

    String getTwitter();

    String getWeb();
}
