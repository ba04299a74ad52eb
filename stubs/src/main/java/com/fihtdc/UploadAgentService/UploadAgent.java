package com.fihtdc.UploadAgentService;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the OEM upload agent library, which no registry serves. It zips log files, and
 * "uploads" by handing files into its outbox folder, the app's "upload_agent/<label>" data folder
 * (Context.getDir), where the server side would pick them up; it then starts the caller's service
 * with the label. The user's consent is the global setting "upload_agent_user_agree" (1 = agreed).
 */
public class UploadAgent implements IUploadAgent {
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_EMERGENCY = "emergency";

    private final Context mContext;

    private UploadAgent(Context context) {
        mContext = context;
    }

    public static IUploadAgent getUploadAgent(Context context) {
        return new UploadAgent(context);
    }

    @Override
    public File filesToZip(File[] files, String dir, String zipName) {
        if (files == null || files.length == 0) return null;
        File zip = new File(dir, zipName);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : files) {
                if (!f.isFile()) continue;
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            zip.delete();
            return null;
        }
        return zip;
    }

    @Override
    public boolean isUserAgreeUpload() {
        return Settings.Global.getInt(mContext.getContentResolver(), "upload_agent_user_agree", 0) == 1;
    }

    @Override
    public void startAgentUpload(Context context, Class<?> service, File[] files, String label, boolean moveFiles) {
        startAgentUpload(context, service, files, label, moveFiles, false);
    }

    @Override
    public void startAgentUpload(Context context, Class<?> service, File[] files, String label, boolean moveFiles,
            boolean emergency) {
        File outbox = new File(context.getDir("upload_agent", Context.MODE_PRIVATE), label);
        outbox.mkdirs();
        for (File f : files) {
            try {
                File target = new File(outbox, f.getName());
                if (moveFiles) {
                    Files.move(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                // The file stays where it was; the caller sees it as not uploaded.
            }
        }
        context.startService(new Intent(context, service).putExtra(EXTRA_LABEL, label)
                .putExtra(EXTRA_EMERGENCY, emergency));
    }
}
