package com.android.server;
import android.os.ShellCommand;
import android.util.Slog;
import com.ixlalor.android.power.IOpPowerController;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class OpPowerControllerService extends IOpPowerController.Stub {
    /**
     * Gates the per-step k-means logging and the iteration counter t.
     */
    private static boolean mDebugKmeans = false;
    private static int mNumCluster;
    private static int mTolerance;

    /**
     * Holds up to dataNum points of dimNum coordinates each; only the first mSize rows are valid.
     */
    public class Cluster {
        private double[][] mCluster;
        private int mSize;

        public double[][] getCluster() {
            return this.mCluster;
        }

        public void setCluster(double[][] cluster) {
            this.mCluster = cluster;
        }

        public int getSize() {
            return this.mSize;
        }

        public void setSize(int size) {
            this.mSize = size;
        }

        public Cluster(int dataNum, int dimNum) {
            this.mCluster = new double[dataNum][dimNum];
            this.mSize = 0;
        }
    }

    /**
     * Array lengths come from mNumCluster when an instance is created, while the label checks
     * below read its current value. So mNumCluster must not change after an instance exists.
     */
    public class KMeans {
        private final Cluster[] mClusters = new Cluster[OpPowerControllerService.this.mNumCluster];
        private final double[][] mCenters = new double[OpPowerControllerService.this.mNumCluster][2];

        /**
         * Returns -1 for an out-of-range label, or before processKMeans has created the clusters.
         */
        public int getClusterSize(int label) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster || this.mClusters[label] == null) {
                return -1;
            }
            return this.mClusters[label].getSize();
        }

        /**
         * Truncates toward zero, so a center of 12.9 returns 12.
         */
        public long getClusterCenterX(int label) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster) {
                return -1;
            }
            return (long) this.mCenters[label][0];
        }

        public long getClusterCenterY(int label) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster) {
                return -1;
            }
            return (long) this.mCenters[label][1];
        }

        public double getClusterAverage(int label, int dimen) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster || dimen < 0 || dimen >= 2) {
                return -1.0d;
            }
            int size = this.mClusters[label].getSize();
            if (size <= 0) {
                return -1.0d;
            }
            double[][] d = this.mClusters[label].getCluster();
            double sum = 0.0d;
            for (int i = 0; i < size; i++) {
                sum += d[i][dimen];
            }
            return sum / (double) size;
        }

        /**
         * Population variance: divides by size, not size - 1. For values 2 and 4 the mean is 3 and
         * the variance is 1.
         */
        public double getClusterVariance(int label, int dimen) {
            if (label < 0 || label >= OpPowerControllerService.this.mNumCluster || dimen < 0 || dimen >= 2) {
                return -1.0d;
            }
            int size = this.mClusters[label].getSize();
            if (size <= 0) {
                return -1.0d;
            }
            double[][] d = this.mClusters[label].getCluster();
            double avg = getClusterAverage(label, dimen);
            double deviation = 0.0d;
            for (int i = 0; i < size; i++) {
                deviation += Math.pow(d[i][dimen] - avg, 2.0d);
            }
            return deviation / ((double) size);
        }

        /**
         * Standard deviation over mean, e.g. values 2 and 4 give 1 / 3 ≈ 0.333. Returns -1 when
         * the mean is not positive, which includes the -1 the average returns for a bad label, a
         * bad dimension or an empty cluster.
         */
        public double getClusterCoefVar(int label, int dimen) {
            double delta = getClusterVariance(label, dimen);
            double avg = getClusterAverage(label, dimen);
            if (avg > 0.0d) {
                return Math.sqrt(delta) / avg;
            }
            return -1.0d;
        }

        private void clearCenters() {
            for (int i = 0; i < OpPowerControllerService.this.mNumCluster; i++) {
                for (int j = 0; j < 2; j++) {
                    this.mCenters[i][j] = 0.0d;
                }
            }
        }

        private double getDistXY(double[] tuple1, double[] tuple2) {
            double sum = 0.0d;
            for (int i = 0; i < tuple1.length; i++) {
                sum += Math.pow(tuple1[i] - tuple2[i], 2.0d);
            }
            return Math.sqrt(sum);
        }

        /**
         * Returns the index of the nearest of the first k centers. Ties keep the lower index
         * because the comparison is strict. A NaN distance never replaces the current best, since
         * any comparison with NaN is false.
         */
        private int clusterOfDataSet(double[][] centers, double[] tuple, int k) {
            int i;
            double dist = getDistXY(centers[0], tuple);
            int label = 0;
            for (i = 1; i < k; i++) {
                double temp = getDistXY(centers[i], tuple);
                if (temp < dist) {
                    dist = temp;
                    label = i;
                }
            }
            i = label;
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "label=" + i);
            }
            return i;
        }

        /**
         * Sums plain Euclidean distances from each point to its cluster's centroid, not squared
         * distances, despite the log wording. Only the first getSize() rows of each cluster count.
         */
        private double getVar(Cluster[] clusters, double[][] centers) {
            double var = 0.0d;
            int k = clusters.length;
            for (int i = 0; i < k; i++) {
                double[][] d = clusters[i].getCluster();
                for (int j = 0; j < clusters[i].getSize(); j++) {
                    var += getDistXY(d[j], centers[i]);
                }
            }
            return var;
        }

        /**
         * Mean of the first getSize() points in each dimension, e.g. (2,4) and (4,8) give (3,6).
         * An empty cluster yields NaN coordinates from 0.0 / 0.
         */
        private double[] getCenter(Cluster cluster, int dimNum) {
            int num = cluster.getSize();
            double[] temp = new double[dimNum];
            double[][] d = cluster.getCluster();
            for (int i = 0; i < num; i++) {
                for (int j = 0; j < dimNum; j++) {
                    temp[j] = temp[j] + d[i][j];
                }
            }
            for (int j = 0; j < dimNum; j++) {
                temp[j] = temp[j] / ((double) num);
            }
            return temp;
        }

        /**
         * Only NumberFormatException is caught, so a null string throws NullPointerException out
         * of this method. Double.valueOf also accepts forms such as "NaN", "Infinity" and
         * surrounding whitespace.
         */
        private boolean isDouble(String str) {
            try {
                Double.valueOf(str).doubleValue();
                return true;
            } catch (NumberFormatException ex) {
                Slog.w("OpPowerControllerService", "isDouble: " + ex);
                return false;
            }
        }

        /**
         * Values are printed truncated to long. Every row is printed with as many columns as row
         * 0.
         */
        private void printTwoDimensionalArray(double[][] array) {
            Slog.d("OpPowerControllerService", "Array:");
            for (int i = 0; i < array.length; i++) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < array[0].length; j++) {
                    sb.append((long) array[i][j]);
                    if (j != array[0].length - 1) {
                        sb.append(",");
                    }
                }
                Slog.d("OpPowerControllerService", sb.toString());
            }
        }

        private void printClustery(Cluster cluster) {
            Slog.d("OpPowerControllerService", "Cluster:");
            for (int i = 0; i < cluster.getSize(); i++) {
                StringBuilder sb = new StringBuilder();
                double[][] array = cluster.getCluster();
                for (int j = 0; j < array[0].length; j++) {
                    sb.append((long) array[i][j]);
                    if (j != array[0].length - 1) {
                        sb.append(",");
                    }
                }
                Slog.d("OpPowerControllerService", sb.toString());
            }
        }

        /**
         * Runs k-means over data_set and leaves the clusters in mClusters and the centroids in
         * mCenters. Requires k to be at least 1 and no larger than data_num or mNumCluster, and
         * dim_num to be no larger than 2, since mCenters has two columns. The same seed always
         * gives the same initial centroids.
         */
        private void processKMeans(double[][] data_set, int data_num, int dim_num, int k, int seed) {
            printTwoDimensionalArray(data_set);
            // Each cluster gets room for all data_num points, because in the worst case every
            // point lands in one cluster.
            for (int i = 0; i < this.mClusters.length; i++) {
                this.mClusters[i] = new Cluster(data_num, dim_num);
            }
            int i = 0;
            // Pick k distinct random data points as the initial centroids
            Random random = new Random((long) seed);
            Set<Integer> set = new HashSet<>();
            // This loop ends only once k distinct indices have been drawn, so it never returns if
            // k exceeds data_num.
            while (set.size() <= k) {
                set.add(Integer.valueOf(random.nextInt(data_num)));
                if (set.size() == k) {
                    break;
                }
            }
            // The list follows HashSet iteration order, not the order of the draws, so centroid i
            // is not necessarily the i-th draw.
            List<Integer> list = new ArrayList<>(set);
            int j;
            for (i = 0; i < k; i++) {
                Slog.d("OpPowerControllerService", "The choosen data set is " + list.get(i));
                for (j = 0; j < dim_num; j++) {
                    this.mCenters[i][j] = data_set[list.get(i).intValue()][j];
                }
            }
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "Centroids: ");
                printTwoDimensionalArray(this.mCenters);
            }
            int label = 0;
            for (i = 0; i < data_num; i++) {
                label = clusterOfDataSet(this.mCenters, data_set[i], k);
                for (j = 0; j < dim_num; j++) {
                    // Writes into the next free row (index mSize), then the size is bumped. Rows
                    // past mSize hold stale data and are ignored.
                    this.mClusters[label].getCluster()[this.mClusters[label].getSize()][j] = data_set[i][j];
                }
                this.mClusters[label].setSize(this.mClusters[label].getSize() + 1);
            }
            int t = 0;
            // Starting oldVar at -1 makes the first difference newVar + 1, so at least one
            // refinement pass runs unless the tolerance exceeds that.
            double oldVar = -1.0d;
            double newVar = getVar(this.mClusters, this.mCenters);
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "Initial sum of squre difference is " + newVar);
            }
            // Iterate until the total distance to the centroids stops changing by more than the tolerance
            while (Math.abs(newVar - oldVar) >= ((double) OpPowerControllerService.this.mTolerance)) {
                if (OpPowerControllerService.mDebugKmeans) {
                    Slog.d("OpPowerControllerService", "Iteration: " + t);
                    t++;
                }
                for (i = 0; i < k; i++) {
                    this.mCenters[i] = getCenter(this.mClusters[i], dim_num);
                }
                if (OpPowerControllerService.mDebugKmeans) {
                    Slog.d("OpPowerControllerService", "Centroids: ");
                    printTwoDimensionalArray(this.mCenters);
                }
                // newVar is measured against the new centroids but with the previous assignment,
                // before points are reassigned below. So when the loop exits, the clusters have
                // been rebuilt once more, and mCenters may no longer be their means.
                oldVar = newVar;
                newVar = getVar(this.mClusters, this.mCenters);
                // Resetting sizes to zero reuses the preallocated rows instead of allocating new
                // clusters.
                for (i = 0; i < this.mClusters.length; i++) {
                    this.mClusters[i].setSize(0);
                }
                for (i = 0; i < data_num; i++) {
                    label = clusterOfDataSet(this.mCenters, data_set[i], k);
                    for (j = 0; j < dim_num; j++) {
                        this.mClusters[label].getCluster()[this.mClusters[label].getSize()][j] = data_set[i][j];
                    }
                    this.mClusters[label].setSize(this.mClusters[label].getSize() + 1);
                }
                if (OpPowerControllerService.mDebugKmeans) {
                    Slog.d("OpPowerControllerService", "After this iteration, the sum of squre difference is " + newVar);
                }
            }
            if (OpPowerControllerService.mDebugKmeans) {
                Slog.d("OpPowerControllerService", "The result is:");
                for (i = 0; i < k; i++) {
                    Slog.d("OpPowerControllerService", "Cluster " + i + " is ");
                    Cluster c = this.mClusters[i];
                    printClustery(c);
                }
            }
        }
    }

    static void dumpHelp(PrintWriter pw) {
        pw.println("OnePlus power controller (powercontrol) commands");
        pw.println("  help");
        pw.println("    Print this help text.");
        pw.println("  log [on|off]");
        pw.println("    Enable/disable log messages");
        pw.println("  onlineconfig [on|off]");
        pw.println("    Enable/disable online config of powercontrol service");
        pw.println("  aggressive");
        pw.println("    Print the information of the aggressive doze mode");
        pw.println("  aggressive [on|off]");
        pw.println("    Enable or disable the aggressive doze mode");
        pw.println("  overheat");
        pw.println("    Print the information of the diagnosis of overheating");
        pw.println("  overheat [enable|disable]");
        pw.println("    Enable or disable the diagnosis of overheating.");
        pw.println("  overheat [number|temper|period|force-monitor] <value>");
        pw.println("    Configure the property value of the diagnosis of overheating.");
        pw.println("  opcg");
        pw.println("    Print the information of charging guarder.");
        pw.println("  opcg [enable|disable]");
        pw.println("    Enable or disable charging port.");
        pw.println("  setSleepTime <value>");
        pw.println("    Configure the time of sleep start time.");
        pw.println("  setDurationTime <value>");
        pw.println("    Configure the time of sleep duration time.");
        pw.println("  standby");
        pw.println("    Print standby diagnosis records");
        pw.println("  deepsleepwhitelist [update|clean|get] <value>");
        pw.println("    Update the deepsleepwhitelist, or get, or entire clean");
        pw.println("  wifi [enable|disable|query]");
        pw.println("    Enable, disable or query wifi network state");
        pw.println("  data [enable|disable|query]");
        pw.println("    Enable, disable or query data network state");
        pw.println("  tethering [enable|disable|query]");
        pw.println("    Enable, disable or query tethering state");
        pw.println("  usersleep");
        pw.println("    Print the information of the usersleep");
        pw.println("  usersleep log [on|off]");
        pw.println("    Enable or disable the usersleep log.");
        pw.println("  usersleep start [Date]");
        pw.println("    Set the usersleep start time with the format, yyyy-MM-dd HH:mm:ss");
        pw.println("  usersleep end [Date]");
        pw.println("    Set the usersleep end time with the format, yyyy-MM-dd HH:mm:ss");
        pw.println("  usersleep timeoutAfterScreenOff [milliseconds]");
        pw.println("    Set the threshold to enter OPSM after screen-off");
        pw.println("  usersleep timeoutBeforeUserAwake [milliseconds]");
        pw.println("    Set the threshold to leave OPSM before user awake");
        pw.println("  usersleep sensor [on|off]");
        pw.println("    Activate the restriction for some sensors");
        pw.println("  usersleep opsm [on|off]");
        pw.println("    Enable or disable OPSM");
        pw.println("  wakelocks");
        pw.println("    Print exclusive & net-restrict wakelocks");
        pw.println("  exclusive [on|off]");
        pw.println("    Enable or disable exclusive wakelock");
        pw.println("  restrict [query|on|off]");
        pw.println("    Query or enable or disable restriction");
        pw.println("  latestdaily [plain|proto|config]");
        pw.println("    Print the latest daily records in plain/proto format, or show config");
    }

    class Shell extends ShellCommand {
        int userId = 0;

        public int onCommand(String cmd) {
            Slog.d("OpPowerControllerService", "onCommand: " + cmd);
            return OpPowerControllerService.this.onShellCommand(this, cmd);
        }

        public void onHelp() {
            dumpHelp(getOutPrintWriter());
        }
    }
}
