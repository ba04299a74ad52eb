/*
 * Drives an A/B firmware update through Android's UpdateEngine and reports status and progress to
 * registered receivers. applyUpdate marks the updater as running and starts a worker thread. The
 * worker optionally verifies payload metadata, then builds a payload spec, either from a local
 * package file or from small side files downloaded out of a remote package, and hands the payload
 * plus extra properties to UpdateEngine. UpdateEngine answers through the inner callback, whose
 * events are mapped to updater statuses, and completion clears the running flag. cancelUpdate and
 * suspendUpdate can arrive while the worker is still preparing, so they record a requested stop
 * that the worker checks under the same monitor before applying.
 */
package com.android.server.firmwareupdate;

import android.os.RecoverySystem;
import android.os.UpdateEngine;
import android.os.UpdateEngineCallback;
import android.util.Log;

import com.android.server.HardwareUtils;
import com.android.server.firmwareupdate.util.FileDownloader;
import com.android.server.firmwareupdate.util.FirmwareInstallType;
import com.android.server.firmwareupdate.util.FirmwareUpdaterStatus;
import com.android.server.firmwareupdate.util.OTAConstants;
import com.android.server.firmwareupdate.util.OTAPackageDescriptor;
import com.android.server.firmwareupdate.util.OTAPackageFile;
import com.android.server.firmwareupdate.util.OTAPayloadSpec;
import com.android.server.firmwareupdate.util.OTAPayloadSpecUtils;
import com.android.server.firmwareupdate.util.UpdateData;
import com.android.server.firmwareupdate.util.UpdateEngineError;
import com.android.server.firmwareupdate.util.UpdateEngineStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementing OTAConstants is what lets OTA_PACKAGE_DIR be used here unqualified as the working
 * directory for downloaded package files.
 */
public class FirmwareUpdater implements OTAConstants {
    private static final String TAG = FirmwareUpdater.class.getSimpleName();

    private static final boolean D = false;

    /**
     * Added to the extra properties when forceSwitchSlot is false, so the new slot is written but
     * not made active. switchBootPartition later reapplies the payload without this property.
     */
    private static final String PROPERTY_DISABLE_SWITCH_SLOT_ON_REBOOT = "SWITCH_SLOT_ON_REBOOT=0";
    /**
     * Used only by switchBootPartition, where it replaces the whole extra-property list of the
     * reapplied payload.
     */
    private static final String PROPERTY_SKIP_POST_INSTALL = "RUN_POST_INSTALL=0";
    /**
     * Sent to UpdateEngine as a USER_AGENT property, and only for streaming installs.
     */
    static final String HTTP_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
                    + "AppleWebKit/537.36 (KHTML, like Gecko) "
                    + "Chrome/60.0.3112.113 Safari/537.36";


    /**
     * Package entries fetched before a streaming update. downloadPreStreamingFiles deletes and
     * re-downloads exactly these names, so later existence checks on payload_properties.txt and
     * compatibility.zip reflect only the current package.
     */
    private static final Set<String> PRE_STREAMING_FILES_SET =
            Set.of(
                    "care_map.txt",
                    "compatibility.zip",
                    "metadata",
                    "payload_properties.txt");
    private final UpdateEngine updateEngine;
    /**
     * Starts true and is reset on every applyUpdate run to the negation of forceSwitchSlot.
     * switchBootPartition clears it. On a successful completion it decides between
     * SLOT_SWITCH_REQUIRED and REBOOT_REQUIRED.
     */
    private final AtomicBoolean manualSwitchSlotRequired = new AtomicBoolean(true);

    /**
     * True from applyUpdate or a reapply until a preparation error, a worker stop, an apply
     * failure or the completion callback. The public control methods use it as their precondition.
     */
    private final AtomicBoolean updateRunning = new AtomicBoolean(false);
    /**
     * Single callback instance registered by bind(); it forwards engine events into the
     * synchronized handlers below.
     */
    private final UpdateEngineCallbackImpl updateEngineCallback = new UpdateEngineCallbackImpl();

    /**
     * Guards writes to lastUpdateData from the worker thread as well as from the apply path.
     */
    private final Object mLock = new Object();
    /**
     * Volatile so getUpdaterStatus sees values written by the worker thread and by UpdateEngine
     * callbacks.
     */
    private volatile FirmwareUpdaterStatus updaterStatus = FirmwareUpdaterStatus.IDLE;
    /**
     * Status asked for by cancelUpdate() or suspendUpdate() while the worker prepares the payload.
     * Guarded by this.
     */
    private FirmwareUpdaterStatus preparingStopStatus = null;
    /**
     * Guarded by its own monitor. Notifications iterate while holding it, so receivers run under
     * that lock, and add or remove calls wait until a notification pass ends.
     */
    private final List<FirmwareUpdateListenersHandler.FirmwareUpdateReceiver> updateReceivers = new ArrayList<>();

    /**
     * Data of the last applied payload, or of a preparation stopped by suspendUpdate. The worker
     * clears it at the start of each run, so a run that fails before applying leaves resumeUpdate
     * and switchBootPartition throwing.
     */
    private UpdateData lastUpdateData = null;

    /**
     * bind() must be called before any engine events can reach this updater.
     */
    public FirmwareUpdater(UpdateEngine updateEngine) {
        this.updateEngine = updateEngine;
    }

    /**
     * Without this registration no status events arrive, and updateRunning is never cleared by
     * completion.
     */
    public void bind() {
        updateEngine.bind(updateEngineCallback);
    }

    public boolean isUpdateRunning() {
        return updateRunning.get();
    }

    public FirmwareUpdaterStatus getUpdaterStatus() {
        return updaterStatus;
    }

    public boolean isManualSwitchSlotRequired() {
        return manualSwitchSlotRequired.get();
    }

    /**
     * Null is ignored, and a receiver already present (by equals) is not added again, so it gets
     * one call per event.
     */
    public void addUpdateReceiver(FirmwareUpdateListenersHandler.FirmwareUpdateReceiver updateReceiver) {
        if (updateReceiver == null) {
            return;
        }
        synchronized (updateReceivers) {
            if (!updateReceivers.contains(updateReceiver)) {
                updateReceivers.add(updateReceiver);
            }
        }
    }

    public void removeUpdateReceiver(FirmwareUpdateListenersHandler.FirmwareUpdateReceiver updateReceiver) {
        if (updateReceiver == null) {
            return;
        }
        synchronized (updateReceivers) {
            updateReceivers.remove(updateReceiver);
        }
    }

    /**
     * Sends the ordinal index of the FirmwareUpdaterStatus, on whatever thread changed the status.
     */
    private void notifyUpdateReceiversStatus(int status, String details) {
        synchronized (updateReceivers) {
            for (FirmwareUpdateListenersHandler.FirmwareUpdateReceiver receiver : updateReceivers) {
                receiver.statusUpdate(status, details);
            }
        }
    }

    /**
     * Progress is an integer percentage derived in onStatusUpdate.
     */
    private void notifyUpdateReceiversProgress(int progress) {
        synchronized (updateReceivers) {
            for (FirmwareUpdateListenersHandler.FirmwareUpdateReceiver receiver : updateReceivers) {
                receiver.onProgress(progress);
            }
        }
    }


    /**
     * This method cancels the update process in the update engine and require to call again {@link
     * #applyUpdate(OTAPackageDescriptor)} The status is set to idle and update receivers are
     * notified.
     *
     * @throws IllegalStateException is thrown if there is not an update in progress
     */
    public synchronized void cancelUpdate() throws IllegalStateException {
        if (!isUpdateRunning()) {
            throw new IllegalStateException("There is not any update running");
        }
        // Tells a worker that is still preparing to discard its payload instead of applying it.
        preparingStopStatus = FirmwareUpdaterStatus.IDLE;
        setUpdaterStatus(FirmwareUpdaterStatus.IDLE, "");
        // updateRunning is not cleared here. That happens through the worker's stop check or
        // through onPayloadApplicationComplete.
        updateEngine.cancel();
        resetUpdate();
    }

    /**
     * This method calls UpdateEngine#resetStatus(). It doesn't restart any update. The status is set to
     * idle and update receivers are notified.
     */
    public synchronized void resetUpdate() {
        setUpdaterStatus(FirmwareUpdaterStatus.IDLE, "");
        updateEngine.resetStatus();
    }

    /**
     * Called by user action to suspend the Update. Update Engine is stopped. The status is set to
     * PAUSED and update receivers are notified.
     *
     * @throws IllegalStateException is thrown if there is not an update in progress.
     */
    public synchronized void suspendUpdate() throws IllegalStateException {
        if (!isUpdateRunning()) {
            throw new IllegalStateException("There is not any update running");
        }
        // Tells a worker that is still preparing to store its payload in lastUpdateData for
        // resumeUpdate, rather than applying it.
        preparingStopStatus = FirmwareUpdaterStatus.PAUSED;
        setUpdaterStatus(FirmwareUpdaterStatus.PAUSED, "Paused by user");
        // If the engine then completes with USER_CANCELLED, onPayloadApplicationComplete leaves
        // this PAUSED status in place instead of reporting IDLE.
        updateEngine.cancel();
    }

    /**
     * Called by user action to resume the Update. Update Engine is resumed. The status is set to
     * RUNNING and update receivers are notified.
     *
     * @throws IllegalStateException is thrown if there is an update running or there is not a previous update.
     */
    public synchronized void resumeUpdate() throws IllegalStateException {
        if (isUpdateRunning()) {
            throw new IllegalStateException("There is an update already running");
        }
        // lastUpdateData comes from an earlier apply or from a preparation paused by
        // suspendUpdate.
        if (lastUpdateData == null) {
            throw new IllegalStateException(
                    "A previous update is required to switch the boot partition");
        }
        setUpdaterStatus(FirmwareUpdaterStatus.RUNNING, "");
        // Reapplies the stored payload with its original extra properties;
        // updateEngineApplyPayload sets updateRunning again.
        updateEngineApplyPayload(lastUpdateData);
    }

    private void setUpdaterStatus(FirmwareUpdaterStatus newUpdaterStatus, String details) {
        updaterStatus = newUpdaterStatus;
        notifyUpdateReceiversStatus(newUpdaterStatus.getIndex(), details);
    }

    /**
     * Apply an update to the device using the Android Update Engine
     *
     * <p>This method runs async using a thread. The status is available to the user using the
     * #getUpdaterStatus method. UpdateEngine status is notified to the {@link
     * UpdateEngineCallback}.
     *
     * @param config describes the payload of the update
     * @throws IllegalStateException is thrown if there is an update running
     */
    public synchronized void applyUpdate(OTAPackageDescriptor config) throws IllegalStateException {
        // The check and the set happen inside this synchronized method, so two concurrent calls
        // cannot both start a run.
        if (updateRunning.get()) {
            throw new IllegalStateException("There is an update already running.");
        }
        updateRunning.set(true);
        // Drops any stop request left over from a previous run.
        preparingStopStatus = null;
        setUpdaterStatus(FirmwareUpdaterStatus.RUNNING, "");
        Thread updateThread =
                new Thread(
                        () -> {
                            Log.i(TAG, "Starting firmware update process.");
                            setUpdaterStatus(
                                    FirmwareUpdaterStatus.RUNNING,
                                    "Starting firmware update process.");
                            synchronized (mLock) {
                                lastUpdateData = null;
                            }
                            // When forceSwitchSlot is true the engine switches slots itself;
                            // otherwise a manual switchBootPartition step is expected after
                            // success.
                            manualSwitchSlotRequired.set(!config.getAbConfig().getForceSwitchSlot());
                            OTAPayloadSpec payloadSpec;
                            // A missing payload_metadata.bin entry passes this check; only a
                            // failed download or an engine rejection stops the run.
                            if (config.getAbConfig().getVerifyPayloadMetadata()) {
                                Log.i(TAG, "Verifying payload metadata with UpdateEngine.");
                                setUpdaterStatus(
                                        FirmwareUpdaterStatus.RUNNING,
                                        "Verifying payload metadata with UpdateEngine.");
                                if (!verifyPayloadMetadata(config)) {
                                    preUpdateError("Payload metadata is not compatible");
                                    return;
                                }
                            }
                            // Non-streaming installs build the spec from the local package file.
                            // Every other install type follows the streaming path, which reads
                            // from the package URL.
                            if (config.getInstallType() == FirmwareInstallType.NON_STREAMING) {
                                try {
                                    Log.i(TAG, "Generating payload spec for a non-streaming update");
                                    setUpdaterStatus(
                                            FirmwareUpdaterStatus.RUNNING,
                                            "Generating payload spec for a non-streaming update");
                                    payloadSpec =
                                            OTAPayloadSpecUtils.forNonStreaming(
                                                    config.getUpdatePackageFile());
                                } catch (IOException e) {
                                    preUpdateError("Error generating payload spec: " + e.getMessage());
                                    return;
                                }
                            } else {
                                try {
                                    Log.i(TAG, "Downloading required files for a streaming update");
                                    setUpdaterStatus(
                                            FirmwareUpdaterStatus.RUNNING,
                                            "Downloading required files for a streaming update");
                                    // Fills OTA_PACKAGE_DIR with the side files that the checks
                                    // below rely on.
                                    downloadPreStreamingFiles(config, HardwareUtils.path(OTA_PACKAGE_DIR));
                                } catch (IOException e) {
                                    preUpdateError("Error downloading required files: " + e.getMessage());
                                    return;
                                }
                                Log.i(TAG, "Checking payload file");
                                setUpdaterStatus(FirmwareUpdaterStatus.RUNNING, "Checking payload file");
                                // The offset and size of payload.bin within the remote package
                                // become the byte range UpdateEngine streams.
                                Optional<OTAPackageFile> payloadBinary =
                                        config.getPropertyFile("payload.bin");
                                if (!payloadBinary.isPresent()) {
                                    preUpdateError(
                                            "Failed to find payload file 'payload.bin' in config");
                                    return;
                                }
                                Log.i(TAG, "Checking properties file");
                                setUpdaterStatus(FirmwareUpdaterStatus.RUNNING, "Checking properties file");
                                // Requires both the descriptor entry and the file actually
                                // downloaded into OTA_PACKAGE_DIR.
                                if (!config.getPropertyFile("payload_properties.txt").isPresent()
                                        || !Paths.get(HardwareUtils.path(OTA_PACKAGE_DIR), "payload_properties.txt")
                                        .toFile()
                                        .exists()) {
                                    preUpdateError("payload_properties.txt not found");
                                    return;
                                }
                                File compatibilityFile =
                                        Paths.get(HardwareUtils.path(OTA_PACKAGE_DIR), "compatibility.zip")
                                                .toFile();
                                // The compatibility check runs only when compatibility.zip was
                                // listed and downloaded; its absence skips the check.
                                if (compatibilityFile.isFile()) {
                                    Log.i(
                                            TAG,
                                            "Verifying OTA package for compatibility with the device");
                                    setUpdaterStatus(
                                            FirmwareUpdaterStatus.RUNNING,
                                            "Verifying OTA package for compatibility with the device");
                                    if (!verifyPackageCompatibility(compatibilityFile)) {
                                        preUpdateError("OTA package is not compatible with this device");
                                        return;
                                    }
                                }
                                try {
                                    Log.i(TAG, "Generating payload spec for a streaming update");
                                    setUpdaterStatus(
                                            FirmwareUpdaterStatus.RUNNING,
                                            "Generating payload spec for a streaming update");
                                    payloadSpec =
                                            OTAPayloadSpecUtils.forStreaming(
                                                    config.getUrl(),
                                                    payloadBinary.get().getOffset(),
                                                    payloadBinary.get().getSize(),
                                                    Paths.get(HardwareUtils.path(OTA_PACKAGE_DIR), "payload_properties.txt")
                                                            .toFile());
                                } catch (IOException e) {
                                    preUpdateError("Error generating payload spec: " + e.getMessage());
                                    return;
                                }
                            }
                            // Extra properties depend on forceSwitchSlot, the install type and
                            // authorization.
                            UpdateData updateData =
                                    UpdateData.newBuilder()
                                            .setExtraProperties(addExtraUpdateProperties(config))
                                            .setPayload(payloadSpec)
                                            .build();
                            // Holding the updater monitor means cancelUpdate and suspendUpdate
                            // cannot interleave between this check and the apply. A stop that
                            // arrives later goes to the engine through cancel().
                            synchronized (FirmwareUpdater.this) {
                                // cancelUpdate ran during preparation, so the payload is discarded
                                // and the run ends idle.
                                if (preparingStopStatus == FirmwareUpdaterStatus.IDLE) {
                                    updateRunning.set(false);
                                    setUpdaterStatus(FirmwareUpdaterStatus.IDLE, "");
                                    return;
                                }
                                // suspendUpdate ran during preparation, so the prepared data is
                                // kept for resumeUpdate without reaching the engine.
                                if (preparingStopStatus == FirmwareUpdaterStatus.PAUSED) {
                                    synchronized (mLock) {
                                        lastUpdateData = updateData;
                                    }
                                    updateRunning.set(false);
                                    setUpdaterStatus(FirmwareUpdaterStatus.PAUSED, "Paused by user");
                                    return;
                                }
                                // updateRunning stays true until the completion callback or an
                                // apply failure.
                                updateEngineApplyPayload(updateData);
                            }
                        });
        updateThread.start();
    }

    /**
     * Ends a run that never reached UpdateEngine: it clears updateRunning and reports ERROR with
     * the message.
     */
    private void preUpdateError(String errorMessage) {
        updateRunning.set(false);
        setUpdaterStatus(FirmwareUpdaterStatus.ERROR, errorMessage);
    }

    /**
     * Looks up payload_metadata.bin among the AB property files and downloads its byte range from
     * the package URL. It returns the engine's verdict, with true when there is no such entry.
     */
    private boolean verifyPayloadMetadata(OTAPackageDescriptor otaDescriptor) {
        Optional<OTAPackageFile> metadataPackageFile =
                Arrays.stream(otaDescriptor.getAbConfig().getPropertyFiles())
                        .filter(file -> file.getFilename().equals("payload_metadata.bin"))
                        .findFirst();
        if (!metadataPackageFile.isPresent()) {
            Log.w(
                    TAG,
                    String.format("ab_config.property_files doesn't contain %s", "payload_metadata.bin"));
            // Skip the check
            return true;
        }
        Path metadataPath = Paths.get(HardwareUtils.path(OTA_PACKAGE_DIR), "payload_metadata.bin");
        try {
            // Removes any copy left by an earlier run before downloading the range.
            Files.deleteIfExists(metadataPath);
            FileDownloader d =
                    new FileDownloader(
                            otaDescriptor.getUrl(),
                            metadataPackageFile.get().getOffset(),
                            metadataPackageFile.get().getSize(),
                            metadataPath.toFile());
            d.download();
        } catch (IOException e) {
            Log.w(
                    TAG,
                    String.format(
                            "Downloading %s from %s failed", "payload_metadata.bin", otaDescriptor.getUrl()),
                    e);
            return false;
        }
        try {
            // Any exception thrown by the engine is treated as incompatible metadata.
            return updateEngine.verifyPayloadMetadata(metadataPath.toAbsolutePath().toString());
        } catch (Exception e) {
            Log.w(TAG, "UpdateEngine#verifyPayloadMetadata failed", e);
            return false;
        }
    }

    /**
     * Deletes the old copies from OTA_PACKAGE_DIR but downloads into dir; the only caller passes
     * the same directory. Names not listed in the descriptor stay deleted. An IOException on any
     * file stops the loop and reaches the worker, which reports it as an error.
     */
    private void downloadPreStreamingFiles(OTAPackageDescriptor otaPackageDescriptor, String dir)
            throws IOException {
        /* Clean old files in disk */
        for (String file : PRE_STREAMING_FILES_SET) {
            Files.deleteIfExists(Paths.get(HardwareUtils.path(OTA_PACKAGE_DIR), file));
        }
        for (OTAPackageFile file : otaPackageDescriptor.getAbConfig().getPropertyFiles()) {
            if (PRE_STREAMING_FILES_SET.contains(file.getFilename())) {
                // Each file is the byte range offset to offset plus size of the package at the
                // descriptor URL.
                FileDownloader downloader =
                        new FileDownloader(
                                otaPackageDescriptor.getUrl(),
                                file.getOffset(),
                                file.getSize(),
                                Paths.get(dir, file.getFilename()).toFile());
                downloader.download();
            }
        }
    }

    /**
     * An IOException counts as incompatible rather than aborting the worker.
     */
    private boolean verifyPackageCompatibility(File file) {
        try {
            return RecoverySystem.verifyPackageCompatibility(file);
        } catch (IOException e) {
            Log.e(TAG, "Failed to verify package compatibility", e);
            return false;
        }
    }

    /**
     * Example: a streaming install with forceSwitchSlot false and authorization T yields
     * SWITCH_SLOT_ON_REBOOT=0, USER_AGENT=..., AUTHORIZATION=T. A non-streaming install with
     * forceSwitchSlot true yields an empty list.
     */
    private List<String> addExtraUpdateProperties(OTAPackageDescriptor packageDescriptor) {
        List<String> extraProperties = new ArrayList<>();
        if (!packageDescriptor.getAbConfig().getForceSwitchSlot()) {
            extraProperties.add(PROPERTY_DISABLE_SWITCH_SLOT_ON_REBOOT);
        }
        if (packageDescriptor.getInstallType() == FirmwareInstallType.STREAMING) {
            extraProperties.add("USER_AGENT=" + HTTP_USER_AGENT);
            packageDescriptor
                    .getAbConfig()
                    .getAuthorization()
                    .ifPresent(authorization -> extraProperties.add("AUTHORIZATION=" + authorization));
        }
        return extraProperties;
    }

    /**
     * Shared by the worker, resumeUpdate and switchBootPartition. It sets updateRunning itself
     * because the latter two do not pass through applyUpdate.
     */
    private void updateEngineApplyPayload(UpdateData updateData) {
        updateRunning.set(true);
        synchronized (mLock) {
            lastUpdateData = updateData;
        }
        // The payload spec's own KEY=VALUE properties come first and the extra properties follow.
        ArrayList<String> properties = new ArrayList<>(updateData.getPayload().getProperties());
        properties.addAll(updateData.getExtraProperties());
        try {
            Log.i(TAG, "Calling Android Update Engine to execute the update");
            updateEngine.applyPayload(
                    updateData.getPayload().getUrl(),
                    updateData.getPayload().getOffset(),
                    updateData.getPayload().getSize(),
                    properties.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "UpdateEngine failed to apply the update", e);
            updateRunning.set(false);
            setUpdaterStatus(
                    FirmwareUpdaterStatus.ERROR,
                    "UpdateEngine failed to apply the update: " + e.getMessage());
        }
    }

    /**
     * This method calls updateEngine#applyPayload with the last parameters used before.
     * UpdateEngine will switch the boot partition when SWITCH_SLOT_ON_REBOOT=1 is used. <br>
     *
     * @throws IllegalStateException is thrown if there is not a previous update or an update in execution
     */
    public synchronized void switchBootPartition() throws IllegalStateException {
        if (isUpdateRunning()) {
            throw new IllegalStateException("There is an update already running");
        }
        if (lastUpdateData == null) {
            throw new IllegalStateException(
                    "A previous update is required to switch the boot partition");
        }
        // Cleared so that a successful reapply reports REBOOT_REQUIRED rather than
        // SLOT_SWITCH_REQUIRED.
        manualSwitchSlotRequired.set(false);
        UpdateData.Builder builder = lastUpdateData.toBuilder();
        // Replaces the entire extra-property list, so SWITCH_SLOT_ON_REBOOT=0 and any other stored
        // extra properties are not passed on this reapply.
        builder.setExtraProperties(Collections.singletonList(PROPERTY_SKIP_POST_INSTALL));
        updateEngineApplyPayload(builder.build());
    }

    // UpdateEngine events
    private synchronized void onStatusUpdate(int status, float progress) {
        UpdateEngineStatus engineStatus = UpdateEngineStatus.get(status);
        // Engine statuses not listed below, and the two error statuses without details, leave
        // details empty; unlisted statuses map to IDLE.
        FirmwareUpdaterStatus newStatus = FirmwareUpdaterStatus.IDLE;
        String details = "";
        switch (engineStatus) {
            case DOWNLOADING:
            case ATTEMPTING_ROLLBACK:
            case VERIFYING:
            case FINALIZING:
            case UPDATE_AVAILABLE:
            case CLEANUP_PREVIOUS_UPDATE:
                newStatus = FirmwareUpdaterStatus.RUNNING;
                details = engineStatus.getDescription();
                break;
            case UPDATED_NEED_REBOOT:
                newStatus = FirmwareUpdaterStatus.REBOOT_REQUIRED;
                details = engineStatus.getDescription();
                break;
            case REPORTING_ERROR_EVENT:
            case NEED_PERMISSION_TO_UPDATE:
                newStatus = FirmwareUpdaterStatus.ERROR;
                break;
            default:
                break;
        }
        if (engineStatus == UpdateEngineStatus.DOWNLOADING
                || engineStatus == UpdateEngineStatus.FINALIZING
                || engineStatus == UpdateEngineStatus.VERIFYING) {
            // The engine reports a fraction, converted here by truncation; for example 0.457 gives
            // 45.
            notifyUpdateReceiversProgress((int) (progress * 100));
        }
        // Avoid overriding the PAUSED status if it is currently on that status but
        // never notify IDLE to notify the user that the payload is suspended.
        if (updaterStatus != FirmwareUpdaterStatus.PAUSED
                || (updaterStatus == FirmwareUpdaterStatus.PAUSED
                && newStatus != FirmwareUpdaterStatus.IDLE)) {
            setUpdaterStatus(newStatus, details);
        }
    }

    /**
     * Translates the final engine error code into the end status of the run and always clears
     * updateRunning.
     */
    private synchronized void onPayloadApplicationComplete(int error) {
        UpdateEngineError engineError = UpdateEngineError.get(error);
        FirmwareUpdaterStatus newUpdaterStatus = FirmwareUpdaterStatus.IDLE;
        String details = "";
        boolean notify = true;
        // On success, manualSwitchSlotRequired chooses the status: true gives
        // SLOT_SWITCH_REQUIRED, awaiting switchBootPartition, and false gives REBOOT_REQUIRED.
        if (UpdateEngineError.isErrorCodeSuccess(engineError)) {
            newUpdaterStatus = isManualSwitchSlotRequired()
                    ? FirmwareUpdaterStatus.SLOT_SWITCH_REQUIRED :
                    FirmwareUpdaterStatus.REBOOT_REQUIRED;
        } else if (engineError != UpdateEngineError.USER_CANCELLED) {
            newUpdaterStatus = FirmwareUpdaterStatus.ERROR;
            details = engineError.getDescription();
        } else {
            // Because #suspendUpdate() has been called, we will notify PAUSE to
            // the user instead IDLE, but in case that updaterStatus was changed
            // without suspend then we notify that status
            if (updaterStatus == FirmwareUpdaterStatus.PAUSED) {
                notify = false;
            }
        }
        // Avoid to override a previous set status. For example, if
        // the update has ended we can expect onStatusUpdate() with FINALIZING before
        // the last onPayloadApplicationComplete() call
        if (notify) {
            setUpdaterStatus(newUpdaterStatus, details);
        }
        // Clearing this in every case is what allows resumeUpdate, switchBootPartition or a new
        // applyUpdate afterwards.
        updateRunning.set(false);
    }

    /**
     * Runs on whatever thread UpdateEngine delivers callbacks on. Forwarding into synchronized
     * methods serializes engine events with the public control methods.
     */
    class UpdateEngineCallbackImpl extends UpdateEngineCallback {

        @Override
        public void onStatusUpdate(int status, float percent) {
            FirmwareUpdater.this.onStatusUpdate(status, percent);
        }

        @Override
        public void onPayloadApplicationComplete(int errorCode) {
            FirmwareUpdater.this.onPayloadApplicationComplete(errorCode);
        }
    }
}
