package unnamed;

/**
 * Terminal information read from the POS (command 0x0e).
 *
 * Reply: a 5-byte header, then from offset 5: status 2 ("05" ready), terminalId 8, model 10,
 * version 5 (e.g. "13.05"), serialNumber 10, softwareRelease 8, dateTime 10 (ddMMyyHHmm).
 * result is 0 once a reply is read, 9 when the POS is not reachable.
 */
public class TerminalInfo {
    public int result;
    public String status;
    public String terminalId;
    public String model;
    public String version;
    public String serialNumber;
    public String softwareRelease;
    public String dateTime;

    public void parse(byte[] reply) {
        result = 0;
        status = PayReturnData.field(reply, 5, 2);
        terminalId = PayReturnData.field(reply, 7, 8);
        model = PayReturnData.field(reply, 15, 10);
        version = PayReturnData.field(reply, 25, 5);
        serialNumber = PayReturnData.field(reply, 30, 10);
        softwareRelease = PayReturnData.field(reply, 40, 8);
        dateTime = PayReturnData.field(reply, 48, 10);
    }
}
