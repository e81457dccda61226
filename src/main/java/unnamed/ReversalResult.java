package unnamed;

/**
 * Result of a reversal: the same reply and fields as a payment. It travels as the "revret" extra.
 */
public class ReversalResult extends PayReturnData {
}
