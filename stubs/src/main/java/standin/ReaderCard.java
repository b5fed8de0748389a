/*
 * Stand-in for the payment card that is inserted in or swiped through the reader stand-ins (Walker,
 * Nomad WP2 / Walker BT, QPOS BT, Datecs DRD-50). A test or the example gives it to a reader stand-in;
 * the reader reads from it what a real card gives: the chip's EMV data as hex TLV for the amount, or the
 * magnetic tracks.
 */
package standin;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReaderCard {

    public final String pan;
    public final String name;
    /** YYMM */
    public final String expiry;
    public final boolean chip;
    /** The chip's payment applications (labels); more than one makes the reader ask which one to use. */
    public final String[] applications;

    public ReaderCard(String pan, String name, String expiry, boolean chip, String... applications) {
        this.pan = pan;
        this.name = name;
        this.expiry = expiry;
        this.chip = chip;
        this.applications = applications.length > 0 ? applications : new String[] { brand() };
    }

    private String brand() {
        return pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : pan.startsWith("3") ? "AMERICAN EXPRESS" : "DEBITO";
    }

    private String aid() {
        return pan.startsWith("4") ? "A0000000031010" : pan.startsWith("5") ? "A0000000041010" : pan.startsWith("3") ? "A00000002501" : "A0000000000000";
    }

    /** Track 1 and track 2 as the magnetic head reads them. */
    public String tracks() {
        return "%B" + pan + "^" + name + "^" + expiry + "1010000000000000?;" + pan + "=" + expiry + "10100000000?";
    }

    /** The chip's data for a sale of that amount with the application chosen (0 = the first), as hex TLV. */
    public String tlv(String amount, int application) {
        String cents = String.format(Locale.US, "%012d", Math.round(Double.parseDouble(amount) * 100));
        String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        String arqc = digest(pan + expiry + cents + date).substring(0, 16);
        String label = applications[Math.min(Math.max(application, 0), applications.length - 1)];
        return tag("4F", aid()) + tag("50", hex(label)) + tag("57", even(pan + "D" + expiry + "2010000000000"))
                + tag("5A", even(pan)) + tag("5F20", hex(name)) + tag("5F24", expiry + "31") + tag("5F2A", "0484")
                + tag("5F34", "01") + tag("82", "1C00") + tag("84", aid()) + tag("95", "0000008000") + tag("9A", date)
                + tag("9C", "00") + tag("9F02", cents) + tag("9F03", "000000000000") + tag("9F1A", "0484")
                + tag("9F26", arqc) + tag("9F27", "80") + tag("9F36", "0001") + tag("9F37", digest(arqc).substring(0, 8));
    }

    private static String tag(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String even(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.US_ASCII))
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
