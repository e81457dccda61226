package unnamed;

/**
 * Where the cardholder's receipt goes (e-mail, mobile) and the signature captured for the sale.
 */
public class MailRequest {
    public String recipientEmail;
    public String recipientMobile;
    public byte[] signature;

    public String getEmail() {
        return recipientEmail;
    }

    public String getMobile() {
        return recipientMobile;
    }
}
