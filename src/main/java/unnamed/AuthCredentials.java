package unnamed;

/**
 * Extra data of a sale kept with its ticket: position, scanned barcode and the merchant's memo.
 */
public class AuthCredentials {
    public String latitude;
    public String longitude;
    public String barcode;
    public String memo;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getMemo() {
        return memo;
    }
}
