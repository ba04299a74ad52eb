/*
 * Stand-in for the OEM framework's android.net.UrspManager (client of the URSP service): the names
 * of its rule types, 0 MDO (mobile data only) and 1 FOC.
 */
package android.net;

public class UrspManager {
    public static final int RULE_TYPE_MDO = 0;
    public static final int RULE_TYPE_FOC = 1;

    public static String getRuleName(int ruleType) {
        switch (ruleType) {
            case RULE_TYPE_MDO:
                return "MDO";
            case RULE_TYPE_FOC:
                return "FOC";
            default:
                return "UNKNOWN(" + ruleType + ")";
        }
    }
}
