package unnamed;

/**
 * Device check sent to the back-office: the terminal, the app version and the phone's model and maker.
 */
public class MacisRequest extends ConfigRequest {
    public String model;
    public String manufacturer;

    public MacisRequest(TerminalInfo terminalInfo, String appVersion, String note, String model, String manufacturer) {
        super(terminalInfo, appVersion, note);
        this.model = model;
        this.manufacturer = manufacturer;
    }

    @Override
    public String[] toForm() {
        return new String[] {"termId", terminalInfo.terminalId, "version", terminalInfo.version, "appVersion", appVersion,
                "note", note, "model", model, "manufacturer", manufacturer};
    }
}
