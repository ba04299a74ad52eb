/*
 * At process start, replaces two static path defaults in PwlConst with the first directory, from a
 * resource candidate list, that holds each XML file. Application.onCreate runs before any
 * activity, service or receiver is created, so code reading those fields sees the resolved paths.
 */
package com.ralneza.PowerMonitor;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.PowerMonitor.dataparser.utils.ArrayUtils;
import com.ralneza.Utils.PwlConst;

import java.io.File;

public class PMApplication extends Application{
    private static final String TAG = "PMApplication";

    /**
     * Returns defValue for an empty list or name, or when no candidate holds the file. Otherwise
     * the first match in array order wins, returned with the root prefix, e.g. root "", candidates
     * "/a/", "/b/", file only in "/b/" gives "/b/".
     */
    private String findFilePathFromCandidates(String[] locations, String loggingFileName, String defValue) {

        if (ArrayUtils.isEmpty(locations) || TextUtils.isEmpty(loggingFileName)) {
            return defValue;
        }

        String resultPath = defValue;
        // the device's folders lie under the program's root ("" on the device)
        String root = System.getProperty("program.root", "");

        for (String candidate : locations) {
            File cFile = new File(root + candidate, loggingFileName);
            if (cFile.exists()) {
                resultPath = root + candidate;
                break;
            }
        }

        return resultPath;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        final String[] locations = getResources().getStringArray(R.array.logging_xml_path_candidates);

        PwlConst.PATHNAME.LOGGING_XML_PATH = findFilePathFromCandidates(locations,
                "LoggingControl.xml", PwlConst.PATHNAME.LOGGING_XML_PATH );
        Log.i(TAG, "PwlConst.PATHNAME.LOGGING_XML_PATH = " + PwlConst.PATHNAME.LOGGING_XML_PATH);

        PwlConst.PATHNAME.PROJECT_XML_PATH = findFilePathFromCandidates(locations,
                "PMProjectCfgFile.xml", PwlConst.PATHNAME.PROJECT_XML_PATH );
        Log.i(TAG, "PwlConst.PATHNAME.PROJECT_XML_PATH = " + PwlConst.PATHNAME.PROJECT_XML_PATH);

    }
}
