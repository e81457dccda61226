package unnamed;

/**
 * Device check sent to the back-office: the terminal, the app version and the phone's model and maker.
 */
public class MacisRequest {
    public TerminalInfo terminalInfo;
    public String appVersion;
    public String note;
    public String model;
    public String manufacturer;

    public MacisRequest(TerminalInfo terminalInfo, String appVersion, String note, String model, String manufacturer) {
        this.terminalInfo = terminalInfo;
        this.appVersion = appVersion;
        this.note = note;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    public String[] toForm() {
        return new String[] {"termId", terminalInfo.terminalId, "version", terminalInfo.version, "appVersion", appVersion,
                "note", note, "model", model, "manufacturer", manufacturer};
    }
}
