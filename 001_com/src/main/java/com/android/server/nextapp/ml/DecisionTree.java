/*
 * Builds and queries a single classification tree over numeric feature rows, using multiway splits
 * on exact values scored by C4.5-style gain ratio. train first fills missing (NaN) cells with each
 * column's most frequent value, then buildDecisionTree recurses. At each node, getBestSplit scores
 * a random subset of the remaining attributes with gainRatioByAttribute, splitByAttribute
 * partitions the rows by value, and the chosen attribute is removed for the children. The training
 * arrays live in fields only while building. predict fills NaN inputs with the same defaults and
 * walks the tree by exact value match.
 */
package com.android.server.nextapp.ml;

import android.util.Log;

import com.android.server.nextapp.PkgPredictorService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class DecisionTree implements Serializable {
    private static final String TAG = "ML-DecisionTree";
    private static final long serialVersionUID = -4999604550339278907L;

    /**
     * Training rows and labels, indexed by the row IDs stored in Node.instanceSet; both are set to
     * null once the tree is built.
     */
    private double[][] features;
    private double[] labels;
    private int featureNum;
    private Node root;
    /**
     * Most frequent value of each column in training, used by predict to replace NaN inputs.
     */
    private double[] defaultForMissingFeature;

    private boolean DEBUG = false;

    public DecisionTree() {
        DEBUG = PkgPredictorService.DEBUG;
        if (DEBUG) {
            Log.i(TAG, "DecisionTree created");
        }
    }

    /**
     * A leaf has childrenNodes null and answers with label. An inner node sends an instance to
     * childrenNodes[i] when its splitAttr value equals splitPoints[i], and keeps the majority
     * label as a fallback.
     */
    class Node implements Serializable{
        private static final long serialVersionUID = 7672013587793981385L;

        double label;
        int[] instanceSet;  //样本ID集合
        int[] availableAttr;  //可分裂属性
        int splitAttr; //分裂属性
        double[] splitPoints;  //分裂属性值点
        Node[] childrenNodes; //子节点列表
    }

    /**
     * For one distinct attribute value: its first-seen order (valueID) and how many rows have it.
     */
    class SubFeatureCounter {
        int valueID;
        int count;
    }

    /**
     * Result of partitioning by one attribute: instanceSets[k] holds the row IDs whose value
     * equals splitPoints[k].
     */
    class SplitSet {
        int splitAttr;
        double[] splitPoints;
        int[][] instanceSets;
    }

    class SplitInfo {
        double entropy;
        SplitSet setInfo;
        double gainRatio;
    }

    private Node buildDecisionTree(int[] instanceSet, int[] availableAttr) {
        Node retNode = new Node();
        retNode.instanceSet = instanceSet;
        retNode.availableAttr = availableAttr;
        retNode.label = -1;
        retNode.childrenNodes = null;

        //Check if samples belong to the same classification, if so, it becomes leaf nodes
        boolean isTheSameClass = true;
        // Reads instanceSet[0], so the set must be non-empty. Subsets made by splitByAttribute
        // always are, since each value ID has at least one row.
        double tempClass = labels[retNode.instanceSet[0]];
        for (int i = 0; i < retNode.instanceSet.length; i++) {
            if (labels[retNode.instanceSet[i]] != tempClass) {
                isTheSameClass = false;
                break;
            }
        }

        if (isTheSameClass) {
            retNode.label = tempClass;
            // Row IDs are dropped once a node is finished, so the kept tree does not hold them.
            retNode.instanceSet = null;
            return retNode;
        }

        // find label
        retNode.label = findMostLabel(instanceSet);

        // if no attributes, exit
        if ((retNode.availableAttr == null) || retNode.availableAttr.length == 0) {
            retNode.instanceSet = null;
            return retNode;
        }

        //Select the best split point
        SplitSet bestSplitSet = getBestSplit(retNode);
        // A split attribute of -1 means getBestSplit found no split (fewer than 15 rows, or no
        // positive gain ratio), so the node stays a leaf with its majority label.
        retNode.splitAttr = bestSplitSet.splitAttr;
        if (retNode.splitAttr < 0) {
            if (DEBUG) {
                Log.i(TAG, "node.splitAttr = " + retNode.splitAttr);
            }
            retNode.instanceSet = null;
            return retNode;
        }
        retNode.splitPoints = bestSplitSet.splitPoints;

        //No split points, so there is nothing to split further.
        if (retNode.splitPoints.length < 1) {
            retNode.instanceSet = null;
            return retNode;
        }

        //Remove the attribute and generate new attribute list
        int[] newAttr = new int[availableAttr.length - 1];
        // newAttr is one shorter because splitAttr appears once in availableAttr. Removing it
        // means each attribute is used at most once on any path from the root.
        int index = 0;
        for (int item : availableAttr) {
            if (item != retNode.splitAttr) {
                newAttr[index++] = item;
            }
        }

        //Split many decision tree based on splitPoints
        retNode.childrenNodes = new Node[bestSplitSet.instanceSets.length];
        // One child per distinct value, in the same order as splitPoints, which
        // predictByDecisionTree relies on.
        for (int i = 0; i < bestSplitSet.instanceSets.length; i++) {
            retNode.childrenNodes[i] = buildDecisionTree(bestSplitSet.instanceSets[i], newAttr);
        }

        retNode.instanceSet = null;
        return retNode;
    }

    /**
     * Shannon entropy of the rows' labels, in bits. Example: labels {1,1,2,2} give p = 0.5 twice,
     * so 2 * (-0.5 * log2 0.5) = 1.0; a single label gives 0.
     */
    private double entropy(int[] instList) {
        double ent = 0;
        HashMap<Double, Integer> counter = new HashMap<>();

        // count
        for (int inst : instList) {
            if (counter.get(labels[inst]) != null) {
                counter.put(labels[inst], counter.get(labels[inst]) + 1);
            } else {
                counter.put(labels[inst], 1);
            }
        }

        Set<Double> groups = counter.keySet();
        for (Double m : groups) {
            double p = (double)counter.get(m)/instList.length;
            ent += -p*Math.log(p)/Math.log(2);
        }

        return ent;
    }

    /**
     * Overwrites NaN cells in place in the array passed to train, so every later value comparison
     * sees real numbers.
     */
    private double[] fillMissingFeature() {
        double[] values = findMostFeature();
        for (int i = 0; i < features.length; i++) {
            for(int j = 0; j < values.length; j++) {
                if (Double.isNaN(features[i][j])) {
                    features[i][j] = values[j];
                    if (DEBUG) {
                        Log.i(TAG, "feature[" + i + "]" + "[" + j + "] value is missing");
                    }
                }
            }
        }

        return values;
    }

    /**
     * Mode of each column, ignoring NaN; a column that is all NaN gets 0. Ties go to whichever key
     * the HashMap yields first, because only a strictly larger count replaces the current one.
     */
    private double[] findMostFeature() {
        double[] values = new double[featureNum];
        for (int j = 0; j < values.length; j++) {
            HashMap<Double, Integer> counter = new HashMap<>();
            for (int i = 0; i < features.length; i++) {
                if (!Double.isNaN(features[i][j])) {
                    if (counter.get(features[i][j]) != null) {
                        counter.put(features[i][j], counter.get(features[i][j]) + 1);
                    } else {
                        counter.put(features[i][j], 1);
                    }
                }
            }
            int count = 0;
            double value = 0;
            Set<Double> keySet = counter.keySet();
            for (Double key : keySet) {
                if (counter.get(key) > count) {
                   count = counter.get(key);
                   value = key;
                }
            }
            values[j] = value;
        }

        return values;
    }

    /**
     * Majority label of the given rows; as in findMostFeature, ties depend on HashMap iteration
     * order.
     */
    private double findMostLabel(int[] instList) {
        HashMap<Double, Integer> counter = new HashMap<>();

        // count
        for (int inst : instList) {
            if (counter.get(labels[inst]) == null) {
                counter.put(labels[inst], 1);
            } else {
                counter.put(labels[inst], counter.get(labels[inst]) + 1);
            }
        }
        Set<Double> keySet = counter.keySet();
        int count = 0;
        double key = 0;
        for (Double it : keySet) {
            if (counter.get(it) > count) {
                count = counter.get(it);
                key = it;
            }
        }
        return key;
    }

    /**
     * Gain ratio = (H(S) - sum of |Si|/|S| * H(Si)) / splitInfo, where splitInfo is the entropy of
     * the partition sizes. Example: 20 rows, 10 of each label, split into two pure halves give
     * H(S) = 1, child entropy 0 and splitInfo = 1, so the ratio is 1.0. An attribute with one
     * value gives 0/0 = NaN, which the > test in getBestSplit never selects.
     */
    private SplitInfo gainRatioByAttribute(int[] instList, int index) {
        SplitInfo splitInfo = new SplitInfo();
        double ent = entropy(instList);

        splitInfo.setInfo = splitByAttribute(instList, index);
        double childEnt = 0;
        double splitInfoValue = 0;
        for (int[] ints : splitInfo.setInfo.instanceSets) {
            childEnt += (double)ints.length/instList.length * entropy(ints);
            double p = (double)ints.length/instList.length;
            splitInfoValue += -p*Math.log(p)/Math.log(2);
        }
        splitInfo.gainRatio = (ent - childEnt)/splitInfoValue;
        return splitInfo;
    }

    /**
     * Draws count distinct positions in [0, rangeMax) by rejection and maps them to attribute IDs.
     * count must not exceed rangeMax or the loop cannot end; getBestSplit ensures this by
     * clamping.
     */
    private int[] generateRandomAttribute(int count, final int rangeMax, int [] availableAttr) {
        int[] randomAttribute = new int[count];
        List<Integer> random = new ArrayList<Integer>();
        Random rd = new Random();
        int current;
        while (random.size() < count) {
            current = rd.nextInt(rangeMax);
            if (!random.contains(current)) {
                random.add(current);
            }
        }
        for (int i = 0; i < random.size(); i++) {
            randomAttribute[i] = availableAttr[random.get(i)];
        }
        return randomAttribute;
    }

    private SplitSet getBestSplit(Node node) {
        SplitSet bestSplit = new SplitSet();
        double bestGainRatio = 0;

        // -1 is the no-split marker that buildDecisionTree checks; it stays unless some attribute
        // beats a gain ratio of 0.
        bestSplit.splitAttr = -1;

        //eliminate the branch less enough
        if (node.instanceSet.length < 15) {
            // Nodes with fewer than 15 rows are not split further.
            return bestSplit;
        }

        // Samples floor(log2(n + 1)) attributes, where n is the number still available. Example: n
        // = 6 gives log2 7 ≈ 2.81, so 2; n = 1 gives exactly 1.
        int num = (int)(Math.log(node.availableAttr.length + 1)/Math.log(2));
        if (num < 1) { num = 1; } else if (num > node.availableAttr.length) { num = node.availableAttr.length; }
        if (DEBUG) {
            Log.i(TAG, "radom atribute num = " + num);
        }

        int[] randomAttribute = generateRandomAttribute(num, node.availableAttr.length, node.availableAttr);
        if (DEBUG) {
            Log.i(TAG, "getBestSplit: random attributes: " + Arrays.toString(randomAttribute));
        }

        for (int attr : randomAttribute) {
            SplitInfo splitInfo = gainRatioByAttribute(node.instanceSet, attr);
            // Strictly greater, so a ratio of 0 or NaN never wins and ties keep the earlier
            // attribute.
            if (splitInfo.gainRatio > bestGainRatio) {
                bestGainRatio = splitInfo.gainRatio;
                bestSplit = splitInfo.setInfo;
            }
        }

        return bestSplit;
    }

    private double predictByDecisionTree(double[] instance, Node node) {
        if (node.childrenNodes == null) {
            return node.label;
        }
        // Exact equality lookup; a value not seen at this node during training falls through to
        // the node's majority label.
        double feature = instance[node.splitAttr];
        for (int i = 0; i < node.splitPoints.length; i++) {
            if (node.splitPoints[i] == feature) {
                return predictByDecisionTree(instance, node.childrenNodes[i]);
            }
        }
        return node.label;
    }

    // split feature to use for node split and build set
    private SplitSet splitByAttribute(int[] instList, int attr) {

        SplitSet splitSet = new SplitSet();
        splitSet.splitAttr = attr;

        //find subfeatures and count
        // a feature has several different values, the index is value ID and value is count
        // counter will contain the different values
        HashMap<Double, SubFeatureCounter> subFeatureCounter = new HashMap<>();
        // Value IDs are given in first-seen order over instList; they index both splitPoints and
        // instanceSets.
        int valueID = 0;
        for (int id : instList) {
            // if find value
            double value = features[id][attr];
            if (subFeatureCounter.get(value) != null) {
                SubFeatureCounter counter = subFeatureCounter.get(value);
                counter.count++;
                subFeatureCounter.put(value, counter);
            } else {
                SubFeatureCounter counter = new SubFeatureCounter();
                counter.valueID = valueID;
                counter.count = 1;
                subFeatureCounter.put(value, counter);
                valueID++;
            }
        }

        // build split point set
        splitSet.splitPoints = new double[valueID];
        Set<Double> keySet = subFeatureCounter.keySet();
        for (Double key : keySet) {
            SubFeatureCounter counter = subFeatureCounter.get(key);
            splitSet.splitPoints[counter.valueID] = key;

            if (DEBUG) {
                Log.i(TAG, "splitPoint/featureID: " + counter.valueID + " : " + key);
            }
        }
        if (DEBUG) {
            Log.i(TAG, "---------------------------------------------------------");
        }

        // find sub samples, splitSet保存样本的地址
        splitSet.instanceSets = new int[valueID][];
        // Write cursor for each value ID. The first pass's counts size each sub-array exactly, so
        // the second pass fills them without resizing.
        int[] subInstanceSizeIndex = new int[valueID];
        for (int i = 0; i < valueID; i++) {
            subInstanceSizeIndex[i] = 0;
        }

        for (int inst : instList) {
            SubFeatureCounter valueCount = subFeatureCounter.get(features[inst][attr]);
            valueID = valueCount.valueID;

            if (splitSet.instanceSets[valueID] == null) {
                splitSet.instanceSets[valueID] = new int[valueCount.count];
                if (DEBUG) {
                    Log.i(TAG, "create sub instaces set: num =  : " + valueCount.count
                            + " index: " + valueCount.valueID);
                }
            }
            splitSet.instanceSets[valueID][subInstanceSizeIndex[valueID]++] = inst;
        }

        return splitSet;
    }

    /**
     * Replaces NaN entries in the caller's array in place with the training defaults. Returns -1
     * if traversal throws, for example when root was never built.
     */
    public double predict(double[] instance) {
        double ret = -1;

        for (int i = 0; i < instance.length; i++) {
            if (Double.isNaN(instance[i])) {
                instance[i] = defaultForMissingFeature[i];
            }
        }

        try {
            ret = predictByDecisionTree(instance, root);
        } catch (Exception e) {
            Log.e(TAG, "predict-predictByDecisionTree error");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * featureNum sets how many columns get default values, while the attribute list comes from the
     * width of the first row. Missing cells are filled before building because splits and
     * predictions compare values exactly.
     */
    public void train(int featureNum, double[][] features, double[] labels) {

        this.features = features;
        this.labels = labels;
        this.featureNum = featureNum;

        //Generate the sample index
        int[] instances = new int[this.features.length];
        for (int i = 0; i < this.features.length; i++) {
            instances[i] = i;
        }

        //Generate attribute list
        int[] attrs = new int[this.features[0].length];
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = i;
        }

        if (DEBUG) {
            Log.i(TAG, "items = " + this.labels.length);
        }

        //Fill missing features with majority values
        defaultForMissingFeature = fillMissingFeature();
        if (DEBUG) {
            Log.i(TAG, "Default values:");
            Log.i(TAG, Arrays.toString(defaultForMissingFeature));
        }
        try {
            // The training arrays are released only on success. If building throws, root keeps its
            // previous value and the error is logged.
            root = buildDecisionTree(instances, attrs);
            this.features = null;
            this.labels = null;
        } catch (Exception e) {
            Log.e(TAG, "train-buildDecisionTree error");
            e.printStackTrace();
        }
    }
}
