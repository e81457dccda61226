package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Reports of the back-office: history documents of a terminal, and receipts sent on by e-mail.
 * The back-office's code of the last query is kept: "11" document found, "26" nothing to report.
 */
public class ReportService {
    public static ReportService instance;
    public Context context;
    public String resultCode = "";

    public ReportService(Context context) {
        this.context = context;
    }

    public static synchronized ReportService getInstance(Context context) {
        if (instance == null)
            instance = new ReportService(context);
        instance.context = context;
        return instance;
    }

    public String getResultCode() {
        return resultCode;
    }

    /** Queries the report of the given type; returns the document ("" when there is none). */
    public String query(String type, String termId) throws Exception {
        resultCode = "";
        Map<String, String> reply = ApiFactory.post(getUrl(), "report", "type", type, "termId", termId);
        resultCode = reply.containsKey("result") ? reply.get("result") : "";
        return reply.containsKey("document") ? reply.get("document") : "";
    }

    /** Sends the data (e.g. a receipt to mail) to the back-office; true when it was accepted. */
    public boolean send(String type, String data, String termId) {
        try {
            return ApiFactory.resultOf(ApiFactory.post(getUrl(), "mail", "type", type, "data", data, "termId", termId)) == 0;
        } catch (Exception e) {
            Logger.log("MPOS_LITE_SDK", "report send: " + e.getMessage());
            return false;
        }
    }

    public String getUrl() {
        return SettingsStore.getInstance(context).getString("shared_url_bo");
    }
}
