package unnamed;

/**
 * Request of the merchant configuration of a terminal.
 */
public class ServiceRequest {
    public String termId;

    public ServiceRequest(String termId) {
        this.termId = termId;
    }
}
