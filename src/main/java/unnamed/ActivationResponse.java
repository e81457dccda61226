package unnamed;

import java.util.Map;

/**
 * Reply of the back-office to an activation: the result code (0xa0 accepted, 0xa1 refused),
 * the terminal id and slot to write to the terminal, and the merchant data kept by the app.
 */
public class ActivationResponse {
    public int resultCode;
    public String termId = "";
    public String slot = "";
    public String serverUrl = "";
    public String merchantCode = "";
    public String email = "";
    public String report = "";
    public String merchantName = "";
    public String merchantConfig = "";
    public String brand = "";
    public String cardName = "";
    public String cardVersion = "";
    public String cardEmail = "";
    public String cardMsisdn = "";
    public String cardAge = "";
    public String cardMaxUsr = "";
    public String companyName = "";
    public String companyUrl = "";
    public String companyPhone = "";
    public String companyEmail = "";
    public String companyText = "";
    public String companySlogan = "";

    public void read(Map<String, String> reply) {
        resultCode = ApiFactory.resultOf(reply);
        try {
            for (java.lang.reflect.Field field : ActivationResponse.class.getFields()) {
                if (field.getType() == String.class && reply.containsKey(field.getName()))
                    field.set(this, reply.get(field.getName()));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
