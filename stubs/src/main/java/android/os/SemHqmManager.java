/*
 * Stand-in for the OEM framework's android.os.SemHqmManager ("HqmManagerService"): the hardware
 * quality monitor that collects parameter records for upload. Here each record is appended, tab
 * separated, to the upload spool /data/log/hqm/hwparam.log below the program root.
 */
package android.os;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

public class SemHqmManager {
    public SemHqmManager(Context context) {
    }

    /** True when the record was spooled. */
    public boolean sendHWParamToHQM(int type, String compId, String feature, String hitType, String compVer,
            String compManufacture, String devCustomDataSet, String basicCustomDataSet, String priCustomDataSet) {
        File spool = new File(System.getProperty("program.root", "") + "/data/log/hqm/hwparam.log");
        spool.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(spool, true)) {
            w.write(String.join("\t", String.valueOf(type), compId, feature, hitType, compVer, compManufacture,
                    devCustomDataSet, basicCustomDataSet, priCustomDataSet) + "\n");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
