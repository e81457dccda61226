package unnamed;

/**
 * Configuration sent to the back-office when the terminal starts: what the terminal reports and the app version.
 */
public class ConfigRequest {
    public TerminalInfo terminalInfo;
    public String appVersion;
    public String note;

    public ConfigRequest(TerminalInfo terminalInfo, String appVersion, String note) {
        this.terminalInfo = terminalInfo;
        this.appVersion = appVersion;
        this.note = note;
    }

    public String[] toForm() {
        return new String[] {"termId", terminalInfo.terminalId, "status", terminalInfo.status, "version", terminalInfo.version,
                "model", terminalInfo.model, "appVersion", appVersion, "note", note};
    }
}
