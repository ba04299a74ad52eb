/*
 * Stand-in for the OEM diagnosis manager ("opdiagnose" system service): each diagnosis record is
 * appended as "type reason" to /data/system/opdiagnose/diag.txt below program.root.
 */
package android.os;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class OPDiagnoseManager {
    public boolean writeDiagData(int type, String reason) {
        File file = new File(System.getProperty("program.root", "") + "/data/system/opdiagnose/diag.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(type + " " + reason + "\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
