/*
 * Reads the kernel interrupt table at /proc/interrupts, under an optional "program.root" prefix,
 * into ordered maps of per-IRQ records with one count per CPU. Each read is keyed by the text
 * after the device-type column, or by the irq number if there is none. Each call to
 * getCPUInterrupt replaces a static snapshot, and the next read uses that snapshot to size and
 * seed its records. Callers can subtract two such maps with getDiffCPUInterrupt and drop low or
 * blacklisted entries with filterInterruptRecords. Records are copied at each step, so the maps
 * handed out never share count arrays with the snapshot.
 */
package com.ralneza.PowerMonitor;

import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CPUInterrupt {

    private static final String TAG = "CPUInterrupt";

    /**
     * Last result of getCPUInterrupt, replaced as a whole at the end of every call, even by an
     * empty map after five failed reads.
     */
    private static Map<String, Record> mLastEntrys = new LinkedHashMap<String, Record>();

    private CPUInterrupt() {
        /*
         * do nothing
         */
    }

    /**
     * Keeps the iteration order and copies every Record, so later edits to the returned records
     * leave the stored snapshot unchanged.
     */
    private static Map<String, Record> deepCopyCpuInterrupt(Map<String, Record> origin) {
        Map<String, Record> value = new LinkedHashMap<String, Record>();

        Iterator<Map.Entry<String, Record>> iter = origin.entrySet()
                .iterator();

        while (iter.hasNext()) {
            Entry<String, Record> entry = iter.next();
            value.put(entry.getKey(), new Record(entry.getValue()));
        }

        return value;
    }

    public static void dump(Map<String, Record> entrys) {
        Log.i(TAG, "==================dump cpu interrupt begin==================");
        Iterator<Map.Entry<String, Record>> iter = entrys.entrySet()
                .iterator();

        while (iter.hasNext()) {
            Entry<String, Record> interrupt = iter.next();
            Log.i(TAG, interrupt.getKey() + ":" + interrupt.getValue());
        }
        Log.i(TAG, "==================dump cpu interrupt end==================");
    }

    /**
     * Threshold and blacklist come from project config items 20 and 19; a null blacklist string
     * means nothing is excluded by name.
     */
    public static Map<String, Record> filterInterruptRecords(Map<String, Record> interrupts) {
        int threshold = ProjectConfigManager.getInstance().GetItemValueByConfigListInt(20);
        String tmpBlackList = ProjectConfigManager.getInstance().GetItemValueByConfigList(19);

        if(PwlConst.DEBUG.DBG){
            Log.i(TAG, "threshold = " + threshold);
            Log.i(TAG, "blackList = " + tmpBlackList);
        }
        // Splitting on ';' turns "12;foo" into ["12","foo"]; names are compared to map keys
        // exactly, without trimming.
        List<String> blackList = tmpBlackList == null ? null : Arrays.asList(tmpBlackList.split(";"));
        return filterInterruptRecords(interrupts, threshold, blackList);
    }

    public static Map<String, Record> filterInterruptRecords(Map<String, Record> interrupts,
                                                             int threshold, List<String> blacklist) {
        Map<String, Record> result = new LinkedHashMap<String, Record>();
        if(PwlConst.DEBUG.DBG){
            Log.i(TAG, "In filterInterruptRecords()");
            Log.i(TAG, "dump cpu Interrupts");
            dump(interrupts);
        }
        Iterator<Map.Entry<String, Record>> iter = interrupts.entrySet()
                .iterator();

        while (iter.hasNext()) {
            Entry<String, Record> interrupt = iter.next();
            String key = interrupt.getKey();
            Record value = interrupt.getValue();

            // A record survives only if its total is above the threshold and its key is not
            // listed, so with threshold 20 a total of 20 is dropped and 21 kept.
            if (value.getTotalInterrupts() <= threshold
                    || blacklist != null && blacklist.contains(key)) {
                continue;
            }
            result.put(key, new Record(value));
        }
        if(PwlConst.DEBUG.DBG){
            Log.i(TAG, "dump filter cpu interrupt");
            dump(result);
        }
        return result;
    }

    /**
     * Walks only the new map, so keys present only in the old map vanish. Keys present only in the
     * new map keep their full counts. For a key in both, old [100,50] and new [130,70] give
     * [30,20].
     */
    public static Map<String, Record> getDiffCPUInterrupt(Map<String, Record> oldEntrys, Map<String, Record> newEntrys) {
        Map<String, Record> entrys = new LinkedHashMap<String, Record>();

        if(PwlConst.DEBUG.DBG) {
            Log.i(TAG, "In getDiffCPUInterrupt()");
            Log.i(TAG, "dump old cpu interrupt");
            dump(oldEntrys);
            Log.i(TAG, "dump new cpu interrupt");
            dump(newEntrys);
        }
        Iterator<Map.Entry<String, Record>> iter = newEntrys.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Entry<String, Record> newEntry = iter.next();
            String irq = newEntry.getKey();
            Record newValue = newEntry.getValue();
            Record oldValue = oldEntrys.get(irq);
            Record interrupt;

            if (oldValue != null) {
                // Starting from a copy of the old record means irq, deviceType and array length
                // come from the old snapshot; only the counts are replaced.
                interrupt = new Record(oldValue);
                for (int i = 0; i < newValue.cpuCount; i++) {
                    interrupt.cpuInterrupts[i] = newValue.cpuInterrupts[i]
                            - oldValue.cpuInterrupts[i];
                }
            } else {
                interrupt = new Record(newValue);
            }

            entrys.put(irq, interrupt);
        }
        if(PwlConst.DEBUG.DBG) {
            Log.i(TAG, "dump diff cpu interrupt");
            dump(entrys);
        }
        return entrys;
    }

    public static Map<String, Record> getCPUInterrupt() {
        Map<String, Record> entrys = new LinkedHashMap<String, Record>();
        final String InterruptPath = System.getProperty("program.root", "") + "/proc/interrupts";
        byte[] data = null;
        String line = null;
        boolean success = false;
        int retry = 5;

        // Up to five reads; any exception, such as a non-numeric count or a header index beyond
        // the cpuCount of a record seeded from the last snapshot, discards the partial result and
        // starts again. After five failures the result is empty.
        while (!success && retry-- > 0) {
            try {
                data = PwlUtils.getBytesFromFile(new File(InterruptPath), 32 * 1024, '\0');

                if (PwlConst.DEBUG.DBG) {
                    Log.i(TAG, "In getCPUInterrupt()");
                    Log.i(TAG, "print all cpu interrupts");
                    PwlUtils.Logi(TAG, new String(data) );
                }

                int pos = 0;
                int start = 0;
                Record entry;
                boolean first = true;
                int[] indexEntrys = null;

                // Splits the buffer into lines ending at '\n' or '\0'; the ++pos in copyOfRange
                // includes the terminator in the line and moves start past it.
                while (pos < data.length) {
                    while (pos < data.length && data[pos] != '\n'
                            && data[pos] != '\0') {
                        ++pos;
                    }

                    line = new String(Arrays.copyOfRange(data, start, ++pos));
                    if (!first) {//line of interrupt
                        // For the header "CPU0 CPU1", the line "27: 100 200 GIC 27 Level foo"
                        // gives cols [27:,100,200,GIC,...], irq "27" and type cols[3], "GIC".
                        String[] cols = line.trim().split("\\s+");
                        String irq = cols[0].replace(":", "").trim();
                        // stop at the first line whose irq is not a number
                        if (!TextUtils.isDigitsOnly(irq)) {
                            // A line such as "IPI0: ..." ends parsing here, and lines after it are
                            // not read.
                            break;
                        }
                        String type = cols[indexEntrys.length + 1];
                        // The type is used as a regex; in the example the text after "GIC" gives
                        // the key "27 Level foo", so lines with identical trailing text share one
                        // key.
                        String[] split = line.trim().split(type);
                        String irqResult = irq;
                        if (split.length >= 2) {//save interrupt id
                            irqResult = split[1].trim();
                        }
                        // Seed lookup order: snapshot by key, then snapshot by irq field, then a
                        // zero record. Seeded slots that no header column names keep the previous
                        // counts.
                        if (mLastEntrys.containsKey(irqResult)) {
                            entry = new Record(mLastEntrys.get(irqResult));
                        } else {
                            Record temp = irqToRecord(mLastEntrys, irq);
                            if (temp == null) {
                                //use runtime to get cpu count, widened to cover every header index
                                int count = Runtime.getRuntime().availableProcessors();
                                for (int index : indexEntrys) {
                                    count = Math.max(count, index + 1);
                                }
                                entry = new Record(count);
                            } else {
                                entry = new Record(temp);
                            }
                        }
                        entry.irq = irq;
                        entry.deviceType = type;
                        // Counts go to the slot named in the header, not the column position: with
                        // "CPU0 CPU2", the second count lands in index 2.
                        for (int i = 0; i < indexEntrys.length; i++) {
                            entry.cpuInterrupts[indexEntrys[i]] = Long
                                    .valueOf(cols[i + 1]);
                        }
                        //combine interrupts of the same interrupt id
                        Record previous = entrys.put(irqResult, entry);
                        if (previous != null) {
                            entrys.get(irqResult).irq = previous.irq + ","
                                    + entrys.get(irqResult).irq;
                            for (int i = 0; i < entrys.get(irqResult).cpuCount; i++) {
                                entrys.get(irqResult).cpuInterrupts[i] = entrys
                                        .get(irqResult).cpuInterrupts[i]
                                        + previous.cpuInterrupts[i];
                            }
                        }

                    } else {//you're first
                        // The first line is the CPU header; "CPU0 CPU1 CPU3" becomes [0,1,3], and
                        // any other header word throws and triggers a retry.
                        String[] cols = line.trim().split("\\s+");
                        indexEntrys = new int[cols.length];
                        for (int i = 0; i < cols.length; i++) {
                            indexEntrys[i] = Integer.valueOf(cols[i].replace(
                                    "CPU", ""));
                        }
                        first = false;
                    }
                    start = pos;
                }

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                // The partial map is cleared so a retry starts empty; the failing line is logged
                // to help locate the problem.
                entrys.clear();
                if (data != null) {
                    Log.i(TAG, "dump all cpu interrupt data");
                    PwlUtils.Logi(TAG, new String(data));
                }
                Log.i(TAG, "process line is: " + line);
                Log.i(TAG, "retry = " + retry);
            }
        }

        if (PwlConst.DEBUG.DBG) {
            Log.i(TAG, "dump entrys");
            dump(entrys);
        }
        // Saved even when empty, in which case the next read has no seeds and sizes records from
        // the processor count.
        mLastEntrys = deepCopyCpuInterrupt(entrys);

        return entrys;
    }

    /**
     * Linear search in insertion order for the first record whose irq field equals the number
     * exactly, so a merged "30,31" never matches "30". Returns null if nothing matches, and
     * returns the stored record itself, which callers copy.
     */
    private static Record irqToRecord(Map<String, Record> entrys, String irq) {
        Record result = null;
        Iterator<Map.Entry<String, Record>> iter = entrys.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Record record = iter.next().getValue();
            if (irq.equals(record.irq)) {
                result = record;
                break;
            }
        }
        return result;
    }

    /**
     * Interrupt counts for one IRQ key, indexed by CPU number; both constructors keep cpuCount
     * equal to the array length.
     */
    public static class Record {

        public String irq;
        public String deviceType;
        public int cpuCount;
        public Long cpuInterrupts[];

        /**
         * Zero-filling keeps getTotalInterrupts and the diff arithmetic free of null elements.
         */
        public Record(int cpuCount) {
            this.cpuCount = cpuCount;
            this.cpuInterrupts = new Long[cpuCount];
            for (int i = 0; i < cpuCount; i++) {
                this.cpuInterrupts[i] = 0L;
            }
        }

        /**
         * Allocates a new array so edits to the copy never reach the source; the elements are
         * immutable Long values.
         */
        public Record(Record record) {

            this.irq = record.irq;
            this.deviceType = record.deviceType;
            this.cpuCount = record.cpuCount;
            this.cpuInterrupts = new Long[record.cpuCount];
            for (int i = 0; i < this.cpuCount; i++) {
                this.cpuInterrupts[i] = record.cpuInterrupts[i];
            }
        }

        /**
         * Sums every slot, including CPUs absent from the current header: [3,4,0] gives 7.
         */
        public Long getTotalInterrupts() {
            Long ret = 0L;

            for (Long l : cpuInterrupts) {
                ret = ret + l;
            }

            return ret;
        }

        @Override
        public String toString() {

            // Produces text such as "27:GIC:100:200", which is the form dump logs.
            return irq + ":" + deviceType + ":" + TextUtils.join(":", cpuInterrupts);
        }
    }
}
