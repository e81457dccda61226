package unnamed;

/**
 * Activation request: the slot (activation code given to the merchant) and the terminal's fab code.
 */
public class OperationRequest {
    public String slot;
    public String fabCode;

    public OperationRequest(String slot, String fabCode) {
        this.slot = slot;
        this.fabCode = fabCode;
    }
}
