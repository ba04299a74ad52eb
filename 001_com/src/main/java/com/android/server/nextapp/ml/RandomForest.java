/*
 * Combines decision trees into one classifier by bagging. train draws a fresh bootstrap sample
 * (same size, with replacement) for each of treeNum trees and trains a DecisionTree on it. predict
 * returns the label most trees vote for, while predict3 and predict5 return the three or five
 * labels with the most votes. train must run before any predict call, since forest is only created
 * there.
 */
package com.android.server.nextapp.ml;

import android.util.Log;

import com.android.server.nextapp.PkgPredictorService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RandomForest implements Serializable {
    private static final String TAG = "ML-RandomForest";
    private static final long serialVersionUID = -1569682170238106941L;

    private DecisionTree[] forest;
    /**
     * Default tree count; adjustTreeNum changes it, and the new value takes effect only at the
     * next train.
     */
    private int treeNum = 50;
    private boolean DEBUG = false;

    public RandomForest() {
        DEBUG = PkgPredictorService.DEBUG;
        if (DEBUG) {
            Log.i(TAG, "RandomForest created");
        }
    }

    /**
     * One bootstrap sample: copied rows, their labels, and the source row index of each draw.
     */
    class BaggingInstances{
        double[][] features;
        double[] labels;
        int[] index;
    }

    private BaggingInstances baggingInstances(double[][] features, double[] labels) {
        double[][] features_subset;
        double[] labels_subset;
        int[] index;
        BaggingInstances bagInsts = new BaggingInstances();

        // random get samples
        int size = labels.length;
        Random r = new Random();
        features_subset = new double[size][];
        labels_subset = new double[size];
        index = new int[size];
        for (int i = 0; i < size; i++) {
            int m = r.nextInt(size);
            // Rows are cloned because DecisionTree.train fills NaN cells in place; without the
            // copy, the caller's features would change. A row drawn twice appears twice.
            features_subset[i] = features[m].clone();
            labels_subset[i] = labels[m];
            index[i] = m;
        }
        bagInsts.features = features_subset;
        bagInsts.labels = labels_subset;
        bagInsts.index = index;

        return bagInsts;
    }

    public void adjustTreeNum(int num) {
        // Clamps the count to [100, 200]. Example: 30 becomes 100, 150 stays 150, and 500 becomes
        // 200.
        if (num < 100) {
            treeNum = 100;
        } else if (num > 200) {
            treeNum = 200;
        } else {
            treeNum = num;
        }
        if (DEBUG) {
            Log.i(TAG, "Forest treeNum = " + treeNum);
        }
    }

    /**
     * Majority vote over all trees. A tree whose prediction failed returns -1, and that value is
     * counted like any other label. Ties go to the label the HashMap yields first.
     */
    public double predict(double[] instance) {
        HashMap<Double,Integer> map=new HashMap<Double, Integer>();
        for (int i = 0; i < forest.length; i++) {
            double key = forest[i].predict(instance);
            if(map.get(key)==null){
                map.put(key,1);
            }else{
                map.put(key,map.get(key)+1);
            }
        }

        if (DEBUG) {
            Log.i(TAG, "predict..." + map);
        }

        int count = 0;
        double labo = 0;
        Set<Double> keySet = map.keySet();
        for (double key : keySet) {
            if(map.get(key)>count){
                count = map.get(key);
                labo = key;
            }
        }

        return labo;
    }

    public double[] predict3(double[] instance) {
        //result of map(labo,cunt);
        HashMap<Double,Integer> map=new HashMap<Double, Integer>();
        for (int i = 0; i < forest.length; i++) {
            double labo = forest[i].predict(instance);
            if(map.get(labo)==null){
                map.put(labo,1);
            }else{
                map.put(labo,map.get(labo)+1);
            }
        }

        if (DEBUG) {
            Log.i(TAG, "predict3..." + map);
        }

        //sort map
        ValueComparator valueComparator = this.new ValueComparator();
        List<Map.Entry<Double, Integer>> mapList = new ArrayList<>();
        mapList.addAll(map.entrySet());
        // Sorted by descending vote count. Collections.sort is stable, so equal counts keep
        // HashMap iteration order.
        Collections.sort(mapList, valueComparator);

        double[] label = new double[3];
        // With fewer than three distinct votes, the unfilled trailing slots hold 0.
        label[1] = label[2] = 0;
        for (int i = 0; i < mapList.size() && i < 3; i++) {
            label[i] = mapList.get(i).getKey();
        }

        if (DEBUG) {
            Log.i(TAG, "labels: " + label[0] + "," + label[1] + "," + label[2]);
        }

        return label;
    }

    public double[] predict5(double[] instance) {
        //result of map(labo,cunt);
        HashMap<Double,Integer> map=new HashMap<Double, Integer>();
        for (int i = 0; i < forest.length; i++) {
            double labo = forest[i].predict(instance);
            if(map.get(labo)==null){
                map.put(labo,1);
            }else{
                map.put(labo,map.get(labo)+1);
            }
        }

        if (DEBUG) {
            Log.i(TAG, "predict5..." + map);
        }

        //sort map
        ValueComparator valueComparator = this.new ValueComparator();
        List<Map.Entry<Double, Integer>> mapList = new ArrayList<>();
        mapList.addAll(map.entrySet());
        Collections.sort(mapList, valueComparator);

        double[] label = new double[5];
        // Unfilled slots hold -1 here, unlike predict3, which leaves 0.
        label[0] = label[1] = label[2] = label[3] = label[4] = -1;
        for (int i = 0; i < mapList.size() && i < 5; i++) {
            label[i] = mapList.get(i).getKey();
        }
        if (DEBUG) {
            Log.i(TAG, "labels: " + label[0] + "," + label[1] + "," + label[2] + "," + label[3] + "," + label[4]);
        }

        return label;
    }

    public void train(int featureNum,  double[][] features, double[] labels) {

        // Returns with forest unchanged on bad input, so a forest from an earlier train stays in
        // use.
        if ((features == null) || (labels == null) || (featureNum == 0)) {
            Log.e(TAG, "Input parameter is null");
            return;
        }

        if (DEBUG) {
            Log.i(TAG, "feature.length = " + features.length + " labels.length = " + labels.length);
        }

        BaggingInstances instances;
        // forest is replaced here, so the old trees are dropped before the new ones are trained.
        forest = new DecisionTree[treeNum];

        for (int i = 0; i < treeNum; i++) {
            instances = baggingInstances(features, labels);
            forest[i] = new DecisionTree();
            forest[i].train(featureNum, instances.features, instances.labels);
        }

        if (DEBUG) {
            Log.i(TAG, "First 50 instances:");
            for (int i = 0; i < features.length && i < 50 ; i++) {
                Log.i(TAG, Arrays.toString(features[i]) + ": " + labels[i]);
            }
        }
    }

    private class ValueComparator implements Comparator<Map.Entry<Double,Integer>> {
        @Override
        public int compare(Map.Entry<Double, Integer> mapping1, Map.Entry<Double, Integer> mapping2) {
            // Sorts descending by count; the subtraction cannot overflow because counts are at
            // most the number of trees.
            return mapping2.getValue() - mapping1.getValue();
        }
    }

}
