package unnamed;

/**
 * The merchant and terminal identity the SDK keeps after activation.
 */
public class MerchantInfo {
    public String id;
    public String title;
    public String subtitle;
    public String partitaIva;
    public String user2;
}
