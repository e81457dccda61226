package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Reply to the configuration: success, and the three 8-character transaction ids (24 bytes) when given.
 */
public class ConfigResponse {
    public boolean success;
    public byte[] transactionIds;

    public void read(Map<String, String> reply) throws UnsupportedEncodingException {
        success = ApiFactory.resultOf(reply) == 0;
        String ids = reply.get("transactionIds");
        if (ids != null && ids.length() >= 24)
            transactionIds = ids.getBytes("ISO-8859-1");
    }
}
