package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Receipt of the last operation read from the POS (command 0x53), after Core.formatTicket.
 *
 * Ticket: a 5-byte header whose byte 2 is the print flag ('1': the receipt carries the signature
 * line), then the formatted lines. result is 3 when the POS has no receipt.
 */
public class TicketResponse {
    public int result;
    public String printFlag;
    public String text;

    public void parse(byte[] ticket, int len) {
        if (len <= 5) {
            result = 3;
            return;
        }
        result = 0;
        printFlag = String.valueOf((char) ticket[2]);
        text = new String(ticket, 5, len - 5, StandardCharsets.ISO_8859_1);
    }
}
