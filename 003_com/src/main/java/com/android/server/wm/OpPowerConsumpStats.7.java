package com.android.server.wm;
import android.os.Build;
import android.os.SystemProperties;
import android.util.AtomicFile;
import android.util.Slog;
import android.util.SparseArray;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import libcore.io.IoUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Collects power consumption statistics and base events and keeps them in two AtomicFiles as XML:
 * one for the statistical data, one for the base events.
 */
public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    private static boolean sDEBUGLOG = false;
    private static boolean sDEBUGONEPLUS = Build.DEBUG_ONEPLUS;
    private static boolean sDEBUGVERIFY = false;

    public enum NetworkType {
        WIFI(0),
        CELLULAR(1),
        NO_NETWORK(2);

        private int id;

        NetworkType(int iid) {
            this.id = iid;
        }

        public static NetworkType fromValue(int iid) {
            for (NetworkType orderTypeVal : NetworkType.values()) {
                if (orderTypeVal.id == iid) {
                    return orderTypeVal;
                }
            }
            // Returns null for an id with no matching constant; the callers here pass only 0 to 2.
            return null;
        }
    }


    public enum PersistType {
        LOCAL_FOLDER,
        HISTORY_FOLDER,
    }

    private static int topKernelWakeLocks = 8;
    private static int topKernelWakeupReasons = 8;


    private AtomicFile mPersistData = null;
    private AtomicFile mBaseData = null;

    private StatisticalData mStatisticalData = null;
    private int mCurrentTotalSeq = 0;
    private int mCurrentPowerLevelSeq = 0;
    private int mCurrentScreenSeq = 0;
    private int mCurrentPlugSeq = 0;
    private int mCurrentDozeSeq = 0;
    private int mCurrentPkgSeq = 0;

    private SparseArray<BaseRecordPoint> mBaseEventList = new SparseArray<BaseRecordPoint>();

    /**
     * Fills the two top lists of data from its kernel wakelock and wakeup reason maps, ordered by
     * timerComparator. A null data is ignored.
     */
    private void generateSortListAndSystemList(StatisticalData data) {
        myLog("generateSortqueueAnddSystemqueue");
        if ( data == null) {
            myLog("generateSortqueueAnddSystemqueue data is null, return");
            return;
        }
        ArrayList<TimerEntry> tempArrayListWakeLocks = new ArrayList<TimerEntry>();
        // The top lists are rebuilt from scratch on each call, so earlier contents are discarded.
        data.kernelWakeLocksTop = new ArrayList<TimerEntry>();
        for(String s : data.kernelWakeLocks.keySet()) {
            tempArrayListWakeLocks.add(data.kernelWakeLocks.get(s));
        }
        Collections.sort(tempArrayListWakeLocks,timerComparator);

        // Keeps at most the first eight entries after sorting: 20 wakelocks give 8, 3 give all 3,
        // and an empty map gives an empty list.
        int length = tempArrayListWakeLocks.size() > topKernelWakeLocks ? topKernelWakeLocks : tempArrayListWakeLocks.size();
        myLog("generateSortqueueAnddSystemqueue wakeLocks length:"+length);
        TimerEntry e = null;
        for( int i = 0; i < length; i++ ) {
            e = tempArrayListWakeLocks.get(i);
            myLog("generateSortqueueAnddSystemqueue wakeLocks Top sort i:"+i
                    +" |name:"+e.mName
                    +" |time:"+e.mTime
                    +" |count:"+e.mCount);
            data.kernelWakeLocksTop.add(tempArrayListWakeLocks.get(i));
        }

        ArrayList<TimerEntry> tempArrayListWakeupReasons = new ArrayList<TimerEntry>();
        data.kernelWakeupReasonsTop = new ArrayList<TimerEntry>();
        for(String s : data.kernelWakeupReasons.keySet()) {
            tempArrayListWakeupReasons.add(data.kernelWakeupReasons.get(s));
        }
        Collections.sort(tempArrayListWakeupReasons,timerComparator);

        length = tempArrayListWakeupReasons.size() > topKernelWakeupReasons ? topKernelWakeupReasons : tempArrayListWakeupReasons.size();
        myLog("generateSortqueueAnddSystemqueue wakeupReasons length:"+length);
        e = null;
        for( int i = 0; i < length; i++ ) {
            e = tempArrayListWakeupReasons.get(i);
            myLog("generateSortqueueAnddSystemqueue wakeupReason Top sort i:"+i
                    +" |name:"+e.mName
                    +" |time:"+e.mTime
                    +" |count:"+e.mCount);
            data.kernelWakeupReasonsTop.add(tempArrayListWakeupReasons.get(i));
        }
    }

    private String getOsVersion() {
        // get OS version
        String v = SystemProperties.get("ro.build.version.ota");
        if (null != v) {
            // A value containing Hydrogen or Oxygen is reduced to that word plus a space. Any
            // other value is kept whole and joined to Build.DISPLAY with no separator.
            if (v.contains("Hydrogen")) {
                v = "Hydrogen ";
            } else if (v.contains("Oxygen")) {
                v = "Oxygen ";
            }
        } else {
            v = "";
        }
        return new StringBuilder().append(v).append(Build.DISPLAY).toString();
    }

    /**
     * Reads base events from mBaseData into a map keyed by totalSeq and restores the sequence
     * counters from them. Tags other than BaseEvent are ignored.
     */
    private void loadBaseEventFromDisk(){
        myLog("loadBaseEventFromDisk");
        if (mBaseData == null) {
            Slog.e("OPCS","loadBaseEventFromDisk mBaseData is null, return");
            return;
        }
        SparseArray<BaseRecordPoint> data = new SparseArray<BaseRecordPoint>();
        XmlPullParser in = Xml.newPullParser();
        FileInputStream ios = null;

        try {
            ios = mBaseData.openRead();
            in.setInput(ios, StandardCharsets.UTF_8.name());
            int eventType = in.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = in.getName();

                        BaseRecordPoint b = null;
                        if ("BaseEvent".equals(tag)) {
                            b = new BaseRecordPoint();
                            b.totalSeq = Integer.parseInt(in.getAttributeValue(null, "totalSeq"));
                            // Each counter becomes the last-read sequence plus one, so it follows
                            // the final entry in file order, not the largest value. Entries with
                            // totalSeq 0 to 41 in order leave mCurrentTotalSeq at 42. The counters
                            // change while parsing, so an exception later in the file leaves them
                            // advanced even though mBaseEventList is not replaced.
                            mCurrentTotalSeq = b.totalSeq;
                            mCurrentTotalSeq++;

                            b.eventType = in.getAttributeValue(null, "eventType");
                            b.typeSeq = Integer.parseInt(in.getAttributeValue(null, "typeSeq"));
                            // An eventType matching none of these names leaves every per-type
                            // counter unchanged; only the total counter moves.
                            if ( "powerLevel".equals(b.eventType)) {
                                mCurrentPowerLevelSeq = b.typeSeq;
                                mCurrentPowerLevelSeq++;
                            } else if ( "screen".equals(b.eventType)) {
                                mCurrentScreenSeq = b.typeSeq;
                                mCurrentScreenSeq++;
                            } else if ( "plug".equals(b.eventType)) {
                                mCurrentPlugSeq = b.typeSeq;
                                mCurrentPlugSeq++;
                            } else if ("doze".equals(b.eventType)) {
                                mCurrentDozeSeq = b.typeSeq;
                                mCurrentDozeSeq++;
                            } else if ("frontPkg".equals(b.eventType)) {
                                mCurrentPkgSeq = b.typeSeq;
                                mCurrentPkgSeq++;
                            }
                            b.relativeTime = Long.parseLong(in.getAttributeValue(null, "relativeTime"));
                            b.realTime = Long.parseLong(in.getAttributeValue(null,"realTime"));
                            // Boolean.parseBoolean gives false for a missing attribute. The
                            // Integer and Long parses throw instead, which aborts the whole load.
                            b.screenState = Boolean.parseBoolean(in.getAttributeValue(null, "screenState"));
                            b.plugState = Boolean.parseBoolean(in.getAttributeValue(null, "plugState"));
                            b.idleState = Boolean.parseBoolean(in.getAttributeValue(null, "idleState"));
                            b.powerlevelState = Integer.parseInt(in.getAttributeValue(null, "powerlevelState"));
                            b.frontPkg = in.getAttributeValue(null, "frontPkg");
                            b.description = in.getAttributeValue(null, "description");
                            // Entries are keyed by totalSeq, so a repeated totalSeq keeps only the
                            // later entry.
                            data.put(b.totalSeq, b);
                        }
                }
                eventType = in.next();
            }
            // The list is replaced only after the whole file parses; on any exception the previous
            // list stays.
            mBaseEventList = data;
            dumpBaseEventList();
        } catch (Exception e) {
            Slog.e("OPCS","loadBaseEventFromDisk Exception e:"+e);
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(ios);
        }
    }

    /**
     * Returns true only if the file parsed without exception and held all fifteen scalar tags.
     */
    private boolean loadFromDisk() {
        myLog("loadFromDisk");
        if (mPersistData == null) {
            Slog.e("OPCS","loadFromDisk mStatisticalData is null, return");
            return false;
        }
        int count = 0;
        StatisticalData data = new StatisticalData();
        XmlPullParser in = Xml.newPullParser();
        FileInputStream ios = null;

        try {
            ios = mPersistData.openRead();
            in.setInput(ios, StandardCharsets.UTF_8.name());
            int eventType = in.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = in.getName();

                        if ("OPCS".equals(tag)) {
                            data.osVersion = in.getAttributeValue(null, "os_version");
                            data.realStartTime = Long.parseLong(in.getAttributeValue(null,"realStartTime"));
                            data.realEndTime = Long.parseLong(in.getAttributeValue(null,"realEndTime"));
                            data.duration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            data.firstReport = Boolean.parseBoolean(in.getAttributeValue(null,"firstReport"));
                            count++;
                        }
                        if ("oldTotalDischarge".equals(tag)) {
                            data.totalDischarge = Integer.parseInt(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalDischarge".equals(tag)) {
                            data.accurateTotalDischarge = Double.parseDouble(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalDischargeDuration".equals(tag)) {
                            data.totalDischargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("totalChargeDuration".equals(tag)) {
                            data.totalChargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("oldScreenOnDischarge".equals(tag)) {
                            data.screenOnDischarge = Integer.parseInt(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("screenOnDischarge".equals(tag)) {
                            data.accurateScreenOnDischarge = Double.parseDouble(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalScreenOnDuration".equals(tag)) {
                            data.totalScreenOnDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOnDischargeDuration".equals(tag)) {
                            data.screenOnDischargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOnChargeDuration".equals(tag)) {
                            data.screenOnChargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("oldScreenOffDischarge".equals(tag)) {
                            data.screenOffDischarge = Integer.parseInt(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("screenOffDischarge".equals(tag)) {
                            data.accurateScreenOffDischarge = Double.parseDouble(in.getAttributeValue(null,"count"));
                            count++;
                        }
                        if ("totalScreenOffDuration".equals(tag)) {
                            data.totalScreenOffDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOffDischargeDuration".equals(tag)) {
                            data.screenOffDischargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        if ("screenOffChargeDuration".equals(tag)) {
                            data.screenOffChargeDuration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            count++;
                        }
                        // capacity and capStatistics are only logged. Their values are neither
                        // stored nor counted toward completeness.
                        if ("capacity".equals(tag)) {
                            int chargeFull = Integer.parseInt(in.getAttributeValue(null,"charge_full"));
                            myLog("[Cap] [capacity] charge_full: "+chargeFull);
                        }
                        if ("dozeFragment".equals(tag)) {
                            DozeFragment df = new DozeFragment();
                            df.relativeBeginTime = Long.parseLong(in.getAttributeValue(null,"relativeBeginTime"));
                            df.relativeEndTime = Long.parseLong(in.getAttributeValue(null,"relativeEndTime"));
                            df.duration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            df.realBeginTime = Long.parseLong(in.getAttributeValue(null,"realBeginTime"));
                            df.beginPowerLevel = Integer.parseInt(in.getAttributeValue(null,"beginPowerLevel"));
                            df.endPowerLevel = Integer.parseInt(in.getAttributeValue(null,"endPowerLevel"));
                            df.exitReason = in.getAttributeValue(null,"exitReason");
                            data.dozeFragment.add(df);
                        }
                        if ("chargeFragment".equals(tag)) {
                            ChargeFragment cf = new ChargeFragment();
                            cf.relativeBeginTime = Long.parseLong(in.getAttributeValue(null,"relativeBeginTime"));
                            cf.relativeEndTime = Long.parseLong(in.getAttributeValue(null,"relativeEndTime"));
                            cf.duration = Long.parseLong(in.getAttributeValue(null,"duration"));
                            cf.realBeginTime = Long.parseLong(in.getAttributeValue(null,"realBeginTime"));
                            cf.beginPowerLevel = Integer.parseInt(in.getAttributeValue(null,"beginPowerLevel"));
                            cf.endPowerLevel = Integer.parseInt(in.getAttributeValue(null,"endPowerLevel"));
                            cf.screenOnDuration = Long.parseLong(in.getAttributeValue(null,"screenOnDuration"));
                            cf.firstFullTimeToRelativeBeginTime = Long.parseLong(in.getAttributeValue(null,"firstFullTimeToRelativeBeginTime"));
                            cf.plugType = in.getAttributeValue(null,"plugType");
                            data.chargeFragment.add(cf);
                        }
                        if ("errlist".equals(tag)) {
                            String s = in.getAttributeValue(null,"des");
                            data.errlist.add(s);
                        }
                        if ("kernelWakeLocks".equals(tag)) {
                            TimerEntry te = new TimerEntry();
                            // entries without time are skipped; the parser still advances below
                            if (0 == Long.parseLong(in.getAttributeValue(null,"time"))) {
                                break;
                            }
                            te.mName = in.getAttributeValue(null,"name");
                            te.mTime = Long.parseLong(in.getAttributeValue(null,"time"));
                            te.mCount = Integer.parseInt(in.getAttributeValue(null,"count"));
                            // Entries are keyed by name, so a repeated name keeps only the later
                            // one.
                            data.kernelWakeLocks.put(te.mName,te);
                        }
                        if ("kernelWakeupReasons".equals(tag)) {
                            TimerEntry te = new TimerEntry();
                            if (0 == Long.parseLong(in.getAttributeValue(null,"time"))) {
                                break;
                            }
                            te.mName = in.getAttributeValue(null,"name");
                            te.mTime = Long.parseLong(in.getAttributeValue(null,"time"));
                            te.mCount = Integer.parseInt(in.getAttributeValue(null,"count"));
                            data.kernelWakeupReasons.put(te.mName,te);
                        }
                        if ("capConsumption".equals(tag)) {
                            String pkgName = in.getAttributeValue(null,"pkgName");
                            // Without a package name the entry is skipped. break leaves only the
                            // switch, so the parser still advances.
                            if ( null == pkgName) {
                                break;
                            }

                            int versionCode = Integer.parseInt(in.getAttributeValue(null,"versionCode"));

                            // gapTouchCount and gapTouchMs are optional and default to 0, unlike
                            // versionCode, which must be present.
                            int accGapTouchCount = 0;
                            String gapTouchCountStr = in.getAttributeValue(null,"gapTouchCount");
                            if ( null != gapTouchCountStr ) {
                                accGapTouchCount = Integer.parseInt(gapTouchCountStr);
                            }
                            long accGapTouchMs = 0;
                            String gapTouchMsStr = in.getAttributeValue(null,"gapTouchMs");
                            if ( null != gapTouchMsStr) {
                                accGapTouchMs = Long.parseLong(gapTouchMsStr);
                            }

                            CapConsumption cc = new CapConsumption(pkgName,versionCode);
                            cc.fillInData(accGapTouchCount,accGapTouchMs);

                            // attributes are named <network prefix><R|C><brightness level>
                            for (int i = 0; i <= NetworkType.NO_NETWORK.ordinal(); i++) {
                                for (int j = 0; j < 5; j++) {
                                    String prefix = "";
                                    if (i == NetworkType.WIFI.ordinal()) {
                                        prefix = "W_";
                                    } else if (i == NetworkType.CELLULAR.ordinal()) {
                                        prefix = "M_";
                                    } else {
                                        prefix = "N_";
                                    }
                                    // Each entry must carry all 30 attributes, three network
                                    // prefixes times indices 0 to 4, for example W_R0 to W_R4 and
                                    // W_C0 to W_C4. One missing value throws and fails the whole
                                    // load. This relies on each NetworkType ordinal equalling its
                                    // id, since fromValue looks up by id.
                                    long topRunningMs = Long.parseLong(in.getAttributeValue(null,prefix + "R" + j));
                                    int capacityDrop = Integer.parseInt(in.getAttributeValue(null,prefix + "C" + j));
                                    cc.fillInData(j,NetworkType.fromValue(i),topRunningMs,capacityDrop);
                                    // The same object is put once per iteration under pkgName. A
                                    // later entry with the same pkgName replaces an earlier one.
                                    data.capConsumptionList.put(pkgName,cc);
                                }
                            }
                        }
                        if ("capStatistics".equals(tag)) {
                            int capDropSummary = Integer.parseInt(in.getAttributeValue(null,"drop"));
                            long capRuningMsSummary = Long.parseLong(in.getAttributeValue(null,"run"));
                            myLog("[Cap] [capStatistics]: ["+capDropSummary+" "+capRuningMsSummary+" ("+ formatTimeMs(capRuningMsSummary)+")]");
                        }
                 }
                eventType = in.next();
            }
            if ( sDEBUGONEPLUS || sDEBUGLOG) {
                data.dump("loadFromDisk()");
            }
            // The loaded data replaces mStatisticalData once the whole document has been read,
            // which is before the count check. A false return for incomplete data therefore still
            // leaves the new object installed. A parse exception returns false before this line
            // and keeps the previous data.
            mStatisticalData = data;
        } catch (Exception e) {
            Slog.e("OPCS","loadFromDisk Exception e:"+e);
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(ios);
        }

        // Exactly 15 scalar tags are counted: OPCS plus the fourteen discharge and duration tags
        // above. A file missing one of them yields 14 and returns false. A repeated tag also
        // raises the count, so a duplicate can mask a missing one. Fragments, error lines,
        // wakelocks and capConsumption entries never count.
        if (count == 15) {
            return true;
        } else {
            Slog.e("OPCS","loadFromDisk incomplete data, return false count:"+count);
            return false;
        }
    }

    private void clearLocalData() {
        myLog("clearLocalData");
        clearPersistData(mPersistData);
        // The base event file and list are cleared only in verify mode; otherwise they survive a
        // clear.
        if (sDEBUGVERIFY) {
            clearPersistData(mBaseData);
            baseEventListClear();
        }
    }

    private void clearPersistData(AtomicFile file) {
        myLog("clearPersistData file:"+file);
        if (file == null) {
            Slog.e("OPCS","persistToDisk file is null, return");
            return;
        }
        XmlSerializer out = Xml.newSerializer();
        FileOutputStream fos = null;
        try {
            fos = file.startWrite();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            out.setOutput(bos, StandardCharsets.UTF_8.name());
            // This writes a document holding only the XML declaration, so a later loadFromDisk
            // finds no counted tags and reports incomplete data.
            out.startDocument(null, true);
            out.endDocument();
            fos.close();
            file.finishWrite(fos);
        } catch (Exception e) {
            Slog.e("OPCS","persistToDisk Exception e:"+e);
            e.printStackTrace();
            if (fos != null) {
                // On failure AtomicFile discards the partial write and the previous file stays as
                // it was.
                file.failWrite(fos);
            }
        }
    }

    private void persistToFile(StatisticalData data, PersistType persistType, IOpPowerConsumpStats.OrderType orderType) {
        persistToDisk(data, persistType, orderType);
        // Base events are written only in verify mode.
        if (sDEBUGVERIFY) {
            persistBaseDataToDisk();
        }
    }
}
