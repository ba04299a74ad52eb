/*
 * Draws a short touch-feedback animation over the fingerprint sensor area in its own overlay
 * window. A bitmap is drawn twice, growing, rotating and fading for 700 ms, and the finger's
 * contact area is cut out of the drawing. start() attaches the view with a size taken from the
 * sensor position file and the display rotation, then records the start time. Each onDraw frame
 * reads a 14x17 bit map from the touch-panel file, keeps only the blob joined to a seed cell,
 * turns it to match the display, and traces and smooths its outline. That outline becomes a clip
 * path. When the time is up, onDraw calls the listener and stop() detaches the view.
 */
package com.android.server.fingerprint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.SemWindowManagerLayoutParams;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class SemVisualEffectView extends View {
    private static final String TAG = "FingerprintService";
    private static final boolean OPTION_WAIT_NEXT_TOUCH = false;
    private static final boolean OPTION_SHOW_RAW_TOUCH_MAP = false;
    private static final boolean OPTION_NOT_USE_BEZIER_CURVE = false;
    private static final boolean OPTION_NOT_USE_ALPHA_BLENDING = false;

    /**
     * Both sysfs paths are read with the "program.root" system property prepended, which defaults
     * to an empty prefix.
     */
    private static final String TOUCH_MAP_PATH = "/sys/class/sec/tsp/fod_pos";
    private static final String SENSOR_INFO_PATH = "/sys/class/fingerprint/fingerprint/position";

    /**
     * The touch map is MAP_HEIGHT rows of MAP_WIDTH cells. readTouchMap fills it in that shape,
     * and getRotationMap assumes it, though it writes the height as a literal 14.
     */
    private static final int MAP_WIDTH = 17;
    private static final int MAP_HEIGHT = 14;
    /**
     * getOuterPathFromMap relies on this cyclic order. A blocked try advances to (dir + 1) % 4,
     * and a successful step turns back to (dir + 3) % 4.
     */
    private static final int DIR_UP = 0;
    private static final int DIR_LEFT = 1;
    private static final int DIR_DOWN = 2;
    private static final int DIR_RIGHT = 3;

    /**
     * onDraw compares against the literal 700, which must stay equal to this value for the fade
     * and the finish to line up.
     */
    private static final long TARGET_DURATION = 700L;
    private static final int MAX_EFFECT_SIZE_DP = 400;

    private WindowManager mWindowManager = null;
    private int[][] mTouchMap = null;
    /**
     * Holds the outline points in view pixels. It is cleared and rebuilt each frame, and each
     * smoothing pass swaps in a new list object.
     */
    ArrayList<float[]> mTouchAreaList = new ArrayList<>();
    private Bitmap mBtmEffect = null;
    private Path mEffectPath = new Path();
    private Matrix mRotateMatrix = new Matrix();
    /**
     * Eased animation progress from 0 to 1 that drives rotation, scale and alpha. start() resets
     * it to 0 and stop() sets it to 1.
     */
    private float mBitmapScale = 1.0f;
    /**
     * Translation added to both bitmap draws. addToWindowManager sets it so that, for some
     * rotations, the effect shifts back toward the sensor.
     */
    private float mViewOffsetX = 0.0f;
    private float mViewOffsetY = 0.0f;
    private long mStartTimeMilli = 0L;
    /**
     * Cap on the drawn effect size, 400 dp converted to pixels at first layout. It stays 0 until
     * then.
     */
    private int mEffectSizePixel = 0;
    private String mLastRawStr = null;
    private Paint mPntBitmap = null;
    private boolean mIsStarted = false;
    /**
     * When false, onDraw skips the touch map and draws without a clip. start() always sets it to
     * true.
     */
    private boolean mNeedToReadTouchMap = false;
    private IVisualEffectViewListener mListener = null;

    /**
     * Called once from onDraw when the duration has elapsed, just before stop() detaches the view.
     */
    public interface IVisualEffectViewListener {
        void onEffectFinished(SemVisualEffectView view);
    }

    public SemVisualEffectView(Context context) {
        super(context);
        // "window" is the string value of Context.WINDOW_SERVICE.
        mWindowManager = (WindowManager) context.getSystemService("window");
        init();
    }

    /**
     * Sizes and places the overlay window, then attaches this view. It returns false only when
     * addView throws IllegalStateException, and in that case start() leaves the view unstarted.
     * The default sensor sizes of 10 are used when the position file is missing or does not hold
     * exactly eight comma-separated fields.
     */
    private boolean addToWindowManager() {
        Log.i(TAG, "createVisualEffectView");
        float sensisorVerticalSizeDp = 10;
        float sensisorHorizontalSizeDp = 10;

        File file = new File(System.getProperty("program.root", "") + SENSOR_INFO_PATH);
        byte[] data = readFile(file);

        if (data != null) {
            // Field 3 is read as the vertical size and field 0 as the horizontal size. A
            // non-numeric field makes parseFloat throw NumberFormatException, which is not caught
            // here.
            String[] split = (new String(data)).trim().split(",");
            if (split.length == 8) {
                sensisorVerticalSizeDp = Float.parseFloat(split[3]);
                sensisorHorizontalSizeDp = Float.parseFloat(split[0]);
            }
        } else {
            Log.e(TAG, "No sensor position");
        }

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Unit 5 is TypedValue.COMPLEX_UNIT_MM, so both sizes are read as millimetres and
        // converted to pixels.
        int sensisorVerticalSizePixel = (int) TypedValue.applyDimension(5, sensisorVerticalSizeDp, displayMetrics);
        int sensisorHorizontalSizePixel = (int) TypedValue.applyDimension(5, sensisorHorizontalSizeDp, displayMetrics);
        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int width = point.x;
        // The window covers half the screen width plus the sensor offsets. For example, width 1080
        // with a horizontal size of 60 px and a vertical size of 40 px gives 540 + 60 + 20 = 620
        // px.
        int height = (int) (point.x / 2 + (float) sensisorHorizontalSizePixel + ((float) sensisorVerticalSizePixel) / 2.0f);
        int gravity = 81;
        mViewOffsetX = 0.0f;
        mViewOffsetY = 0.0f;
        // Display rotation: 1 = 90, 2 = 180, 3 = 270 degrees
        switch (getDisplayRotation()) {
            // For the quarter-turn rotations the window takes the full screen height, and the same
            // formula is applied to point.y to give the width.
            case 1:
                gravity = 8388629;
                height = point.y;
                width = (int) (point.y / 2 + (float) sensisorHorizontalSizePixel + ((float) sensisorVerticalSizePixel) / 2.0f);
                break;
            case 2:
                // For rotations 2 and 3 the bitmaps are shifted back by the same half-vertical
                // plus horizontal amount added to the window size, on the Y axis and the X axis
                // respectively.
                mViewOffsetY = -(((float) sensisorVerticalSizePixel) / 2.0f + ((float) sensisorHorizontalSizePixel));
                gravity = 49;
                break;
            case 3:
                mViewOffsetX = -(((float) sensisorVerticalSizePixel) / 2.0f + ((float) sensisorHorizontalSizePixel));
                gravity = 8388627;
                height = point.y;
                width = (int) (point.y / 2 + (float) sensisorHorizontalSizePixel + ((float) sensisorVerticalSizePixel) / 2.0f);
                break;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, height, 2227, 134220824, -3);
        layoutParams.gravity = gravity;
        SemWindowManagerLayoutParams.semAddExtensionFlags(layoutParams, 262144);

        try {
            mWindowManager.addView(this, layoutParams);
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Turns each cell into a 2x2 block of the same value, so a 14x17 map becomes 28x34. A touched
     * cell therefore always spans at least two rows and two columns.
     */
    private int[][] get2xMagnificationMap(int[][] inMap, int width, int height) {
        int[][] outMap = new int[(height * 2)][(width * 2)];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                outMap[y * 2][x * 2] = inMap[y][x];
                outMap[y * 2][(x * 2) + 1] = inMap[y][x];
                outMap[(y * 2) + 1][x * 2] = inMap[y][x];
                outMap[(y * 2) + 1][(x * 2) + 1] = inMap[y][x];
            }
        }

        return outMap;
    }

    /**
     * Returns the Display rotation constant, 0 to 3 for 0, 90, 180 and 270 degrees. It falls back
     * to 0 when no WindowManager is available.
     */
    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
        if (windowManager != null) {
            return windowManager.getDefaultDisplay().getRotation();
        }
        Log.e(TAG, "No WindowManager");
        return 0;
    }

    /**
     * Fills mTouchAreaList with a smoothed outline of the touched region, scaled to width by
     * height pixels. It works on the doubled map: it finds the first set cell, records a direction
     * for each boundary step, turns those steps into corner points, and averages them three times.
     * On a null map or an aborted trace the list is left empty, and onDraw then draws no clip.
     */
    private void getOuterPathFromMap(int[][] inMap, float width, float height) {
        mTouchAreaList.clear();

        if (inMap == null) {
            Log.e(TAG, "map is null");
            return;
        }

        // Assumes the map has at least one row.
        int mapWidth = inMap[0].length;
        int mapHeight = inMap.length;
        ArrayList<Integer> directionList = new ArrayList<>();

        int[][] map2x = get2xMagnificationMap(inMap, mapWidth, mapHeight);

        if (map2x == null) {
            Log.e(TAG, "Failed to create a magnification map");
            return;
        }

        int mapWidth2x = mapWidth * 2;
        int mapHeight2x = mapHeight * 2;

        int startX = 0;
        int startY = 0;
        int dir = DIR_DOWN;

        // Find the first touched cell in row-major order
        while (true) {
            if (map2x[startY][startX] == 1) {
                break;
            } else {
                startX++;
                if (startX == mapWidth2x) {
                    startY++;
                    startX = 0;
                }
                if (startX >= mapWidth2x || startY >= mapHeight2x) {
                    break;
                }
            }
        }

        if (startX == mapWidth2x && startY == mapHeight2x) {
            return;
        }

        int x = startX;
        int y = startY;

        // The trace starts with one DIR_DOWN already recorded. This extra step covers the start
        // cell's own height, and it means the first corner-conversion step never reads
        // lastAddedPoint while it is still null.
        directionList.add(DIR_DOWN);

        // Trace the outline of the touched area, recording each step direction
        int checkCount = 0;
        // The loop walks the boundary cell by cell. For a single touched cell, doubled into a
        // block at (0,0)-(1,1), the moves are DOWN, RIGHT, UP, LEFT, ending back at the start. A
        // continue jumps straight to the while test, so the loop stops on the move that returns to
        // the start cell.
        do {
            switch (dir) {
                case DIR_UP:
                    if (y > 0 && map2x[y - 1][x] == 1) {
                        directionList.add(dir);
                        y--;
                        dir = DIR_RIGHT;
                        continue;
                    }
                    break;
                case DIR_LEFT:
                    if (x > 0 && map2x[y][x - 1] == 1) {
                        directionList.add(dir);
                        x--;
                        dir = DIR_UP;
                        continue;
                    }
                    break;
                case DIR_DOWN:
                    if (y < mapHeight2x - 1 && map2x[y + 1][x] == 1) {
                        directionList.add(dir);
                        y++;
                        dir = DIR_LEFT;
                        continue;
                    }
                    break;
                case DIR_RIGHT:
                    if (x < mapWidth2x - 1 && map2x[y][x + 1] == 1) {
                        directionList.add(dir);
                        x++;
                        dir = DIR_DOWN;
                        continue;
                    }
                    break;
            }
            // Only blocked tries are counted. Past 10000 the trace is abandoned and mTouchAreaList
            // stays empty.
            checkCount++;

            if (checkCount > 10000) {
                Log.e(TAG, "Failed to parse.");
                return;
            }

            dir = ((dir + 1) % 4);
        } while (x != startX || y != startY);

        // Size of one doubled-map cell in view pixels. For example, a 1080 px width over 34
        // columns gives about 31.8 px.
        float mapGridWidth = width / mapWidth2x;
        float mapGridHeight = height / mapHeight2x;

        // The outline begins at the top-left corner of the start cell.
        float lastAddedPointX = startX * mapGridWidth;
        float lastAddedPointY = startY * mapGridHeight;
        mTouchAreaList.add(new float[]{lastAddedPointX, lastAddedPointY});
        float[] lastAddedPoint = null;
        float pointX = lastAddedPointX;
        float pointY = lastAddedPointY;
        int lastDirection = -1;

        // Convert the step directions into corner points, merging straight runs
        Iterator<Integer> iterator = directionList.iterator();
        while (iterator.hasNext()) {
            int direction = iterator.next();
            // Each direction moves one cell from the previous point. A turn also pushes the point,
            // and sometimes the previous corner, one extra cell so that corners land on the outer
            // edge of the cells. In the single-cell example with a cell size of 1, the directions
            // DOWN, DOWN, RIGHT, UP, LEFT give the points (0,0), (0,2), (2,2), (2,0), (0,0), which
            // is the block's square.
            switch (direction) {
                case DIR_UP:
                    pointX = lastAddedPointX;
                    pointY = lastAddedPointY + (-mapGridHeight);
                    switch (lastDirection) {
                        case DIR_LEFT:
                            lastAddedPoint[0] += mapGridWidth;
                            pointX = lastAddedPointX + mapGridWidth;
                            break;
                        case DIR_RIGHT:
                            pointY = pointY + (-mapGridHeight);
                            break;
                    }
                    break;
                case DIR_LEFT:
                    pointX = lastAddedPointX + (-mapGridWidth);
                    pointY = lastAddedPointY;
                    switch (lastDirection) {
                        case DIR_UP:
                            pointX = pointX + (-mapGridWidth);
                            break;
                        case DIR_DOWN:
                            lastAddedPoint[1] -= mapGridHeight;
                            pointY = lastAddedPointY - mapGridHeight;
                            break;
                    }
                    break;
                case DIR_DOWN:
                    pointX = lastAddedPointX;
                    pointY = lastAddedPointY + mapGridHeight;
                    switch (lastDirection) {
                        case DIR_LEFT:
                            pointY = pointY + mapGridHeight;
                            break;
                        case DIR_RIGHT:
                            lastAddedPoint[0] -= mapGridWidth;
                            pointX = lastAddedPointX - mapGridWidth;
                            break;
                    }
                    break;
                case DIR_RIGHT:
                    pointX = lastAddedPointX + mapGridWidth;
                    pointY = lastAddedPointY;
                    switch (lastDirection) {
                        case DIR_DOWN:
                            pointX = pointX + mapGridWidth;
                            break;
                        case DIR_UP:
                            lastAddedPoint[1] += mapGridHeight;
                            pointY = lastAddedPointY + mapGridHeight;
                            break;
                    }
                    break;
            }

            // Consecutive steps in the same direction overwrite the last point instead of adding a
            // new one, so a straight run becomes a single segment.
            if (direction == lastDirection) {
                lastAddedPoint[0] = pointX;
                lastAddedPoint[1] = pointY;
            } else {
                lastAddedPoint = new float[2];
                lastAddedPoint[0] = pointX;
                lastAddedPoint[1] = pointY;
                mTouchAreaList.add(lastAddedPoint);
            }

            lastDirection = direction;
            lastAddedPointX = pointX;
            lastAddedPointY = pointY;
        }

        // Smooth the outline by repeatedly replacing points with edge midpoints
        for (int i = 0; i < 3; i++) {
            // Each pass replaces every point with the midpoint of it and the next point, wrapping
            // around, so the point count never changes. The first pass turns the square's corners
            // into its edge midpoints.
            ArrayList<float[]> smoothPoints = new ArrayList<>();
            for (int j = 0; j < mTouchAreaList.size(); j++) {
                float[] firstPoint = mTouchAreaList.get(j);
                float[] secondPoint = mTouchAreaList.get((j + 1) % mTouchAreaList.size());
                smoothPoints.add(new float[]{(firstPoint[0] + secondPoint[0]) / 2.0f, (firstPoint[1] + secondPoint[1]) / 2.0f});
            }
            mTouchAreaList = smoothPoints;
        }
    }

    /**
     * Reindexes a 14x17 map for the display rotation. Case 1 produces 17x14 with outMap[16 -
     * i][i2] = inMap[i2][i], so inMap[0][0] goes to outMap[16][0]. Case 2 reverses the row order.
     * Case 3 produces 17x14 with inMap[0][0] going to outMap[0][13]. Rotation 0 returns the input
     * unchanged.
     */
    private int[][] getRotationMap(int[][] inMap, int displayRotation) {
        int[][] outMap = null;
        int i = 0;
        int i2 = 0;
        switch (displayRotation) {
            case 1:
                outMap = new int[17][14];
                while (i2 < 14) {
                    while (i < MAP_WIDTH) {
                        outMap[(MAP_WIDTH - i) - 1][i2] = inMap[i2][i];
                        i++;
                    }
                    i2++;
                    i = 0;
                }
                break;
            case 2:
                outMap = new int[14][17];
                while (i < 14) {
                    System.arraycopy(inMap[i], 0, outMap[(14 - i) - 1], 0, MAP_WIDTH);
                    i++;
                }
                break;
            case 3:
                outMap = new int[17][14];
                while (i < 14) {
                    while (i2 < MAP_WIDTH) {
                        outMap[i2][(14 - i) - 1] = inMap[i][i2];
                        i2++;
                    }
                    i++;
                    i2 = 0;
                }
                break;
        }
        if (outMap != null) {
            return outMap;
        }
        return inMap;
    }

    /**
     * Loads the effect bitmap from another package's resources. Any failure leaves it null, and
     * onDraw then draws nothing.
     */
    private void init() {
        try {
            Resources resourcesForApplication = getContext().getPackageManager().getResourcesForApplication("com.samsung.android.biometrics.app.setting");
            mBtmEffect = BitmapFactory.decodeResource(resourcesForApplication, resourcesForApplication.getIdentifier("beyond_touch_feedback", "drawable", "com.samsung.android.biometrics.app.setting"));
        } catch (Exception e) {
            mBtmEffect = null;
            Log.e(TAG, "SemResourceManager.getDrawable : ", e);
        }
        // Runs once: the listener removes itself on its first call. Because the Paint is created
        // only here, onDraw draws nothing before the first layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                StringBuilder sb = new StringBuilder();
                sb.append("onGlobalLayout(");
                sb.append(SemVisualEffectView.this.getWidth());
                sb.append(", ");
                sb.append(SemVisualEffectView.this.getHeight());
                sb.append(")");
                Log.i(TAG, sb.toString());

                SemVisualEffectView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SemVisualEffectView.this.mPntBitmap = new Paint();
                DisplayMetrics displayMetrics = SemVisualEffectView.this.getContext().getResources().getDisplayMetrics();
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. At a density of 3.0 this gives 1200 px,
                // and a 1080x620 view then scales the bitmap to a 1080 px square.
                SemVisualEffectView.this.mEffectSizePixel = (int) TypedValue.applyDimension(1, (float) SemVisualEffectView.MAX_EFFECT_SIZE_DP, displayMetrics);
                int min = Math.min(Math.max(SemVisualEffectView.this.getWidth(), SemVisualEffectView.this.getHeight()), SemVisualEffectView.this.mEffectSizePixel);
                if (SemVisualEffectView.this.mBtmEffect != null) {
                    SemVisualEffectView.this.mBtmEffect = Bitmap.createScaledBitmap(SemVisualEffectView.this.mBtmEffect, min, min, true);
                }
            }
        });
    }

    /**
     * Returns null if the file is missing or the single read reports end of stream. An exception
     * is printed and then ignored, so the method returns whatever buffer was allocated, or null if
     * allocation never happened.
     */
    private static byte[] readFile(File file) {
        byte[] data = null;
        FileInputStream fileInputStream = null;
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            fileInputStream = new FileInputStream(file);
            // The buffer is sized from File.length() and filled by one read call.
            data = new byte[((int) file.length())];
            if (fileInputStream.read(data) < 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {
                }
            }
        }
        return data;
    }

    /**
     * Decodes the touch-panel file into a 14x17 grid of 0 and 1. On missing, empty, wrongly sized
     * or non-hex data it returns null, and onDraw then draws without a clip.
     */
    private int[][] readTouchMap() {
        String str;
        byte[] readFile = readFile(new File(System.getProperty("program.root", "") + TOUCH_MAP_PATH));
        boolean isDebuggable = FingerprintService.DEBUG;
        if (readFile == null || readFile.length == 0) {
            if (isDebuggable) {
                StringBuilder sb = new StringBuilder();
                sb.append("raw data ");
                if (readFile == null) {
                    str = "is null";
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("has ");
                    sb2.append(readFile.length);
                    str = sb2.toString();
                }
                sb.append(str);
                Log.e(TAG, sb.toString());
            }
            return null;
        }
        String trim = new String(readFile).trim();
        // Sixty hex characters give 30 bytes, or 240 bits, which covers the 238 cells. The logged
        // length is the raw byte count, not the trimmed length.
        if (trim.length() != 60) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("raw data has ");
            sb3.append(readFile.length);
            Log.e(TAG, sb3.toString());
            return null;
        }
        int[][] map = new int[14][17];
        int x = 0;
        int y = 0;
        // Each hex byte holds 8 cells, least significant bit first, filled row by row
        for (int i3 = 0; i3 < trim.length(); i3 += 2) {
            try {
                int parseInt = Integer.parseInt(trim.substring(i3, i3 + 2), 16);
                for (int i4 = 0; i4 < 8; i4++) {
                    // Bits are taken from least significant upward. For example, the first pair
                    // "03" sets the first two cells of row 0.
                    map[y][x] = ((parseInt >> i4) & 1) == 1 ? 1 : 0;
                    x++;
                    if (x == MAP_WIDTH) {
                        y++;
                        // The method returns as soon as the 238th cell is written, so the last two
                        // bits of the final byte are never read.
                        if (y == MAP_HEIGHT) {
                            return map;
                        }
                        x = 0;
                    }
                }
            } catch (NumberFormatException e) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("invalid data format (");
                sb4.append(trim.substring(i3, i3 + 1));
                sb4.append(")");
                Log.e(TAG, sb4.toString());
                return null;
            }
        }
        StringBuilder sb5 = new StringBuilder();
        sb5.append("invalid data(");
        sb5.append(x);
        sb5.append(", ");
        sb5.append(y);
        sb5.append(")");
        Log.e(TAG, sb5.toString());
        return null;
    }

    /**
     * Recursive four-way flood fill that changes each reachable 1 to 2. The recursion depth can
     * grow to the number of touched cells.
     */
    private void removeSeparatedArea(int[][] map, int x, int y) {
        if (map[y][x] == 1) {
            map[y][x] = 2;
            if (x > 0 && map[y][x - 1] == 1) {
                removeSeparatedArea(map, x - 1, y);
            }
            if (x < map[y].length - 1 && map[y][x + 1] == 1) {
                removeSeparatedArea(map, x + 1, y);
            }
            if (y > 0 && map[y - 1][x] == 1) {
                removeSeparatedArea(map, x, y - 1);
            }
            if (y < map.length - 1 && map[y + 1][x] == 1) {
                removeSeparatedArea(map, x, y + 1);
            }
        }
    }

    private int[][] removeSeparatedArea(int[][] map) {
        // clone() on a 2D array copies only the outer array, so the fill marks map's own rows.
        // Each cell is read before it is rewritten, which keeps the in-place pass correct.
        int[][] tempMap = map.clone();
        // The seed is the middle column, two-thirds of the way down; for 14x17 that is cell (8,
        // 9). If that cell is not 1, every cell ends up 0.
        removeSeparatedArea(tempMap, map[0].length / 2, (map.length * 2) / 3);

        for (int y = 0; y < map.length; y++) {
            for (int x = 0; x < map[y].length; x++) {
                int[] row = map[y];
                int value = 1;
                if (tempMap[y][x] != 2) {
                    value = 0;
                }
                row[x] = value;
            }
        }
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsStarted && mBtmEffect != null && mPntBitmap != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // The listener is notified before stop() detaches the view, so it can still see the
            // view attached.
            if (currentTimeMillis - mStartTimeMilli >= 700) {
                if (mListener != null) {
                    mListener.onEffectFinished(this);
                }
                stop();
                return;
            }

            // The effect is drawn at most mEffectSizePixel wide. Any excess of the larger view
            // side is split in half and used as an offset on both axes.
            int bitmapSize = Math.max(getWidth(), getHeight());
            int offset = 0;
            if (bitmapSize > mEffectSizePixel) {
                offset = (bitmapSize - mEffectSizePixel) / 2;
                bitmapSize = mEffectSizePixel;
            }

            mEffectPath.reset();
            // The touch map is read again on every frame, so the clip follows the finger while the
            // animation runs.
            if (mNeedToReadTouchMap) {
                mTouchMap = readTouchMap();
            }
            else {
                mTouchMap = null;
            }

            if (mTouchMap != null) {
                if (bitmapSize > 0) {
                    mTouchMap = removeSeparatedArea(mTouchMap);
                    mTouchMap = getRotationMap(mTouchMap, getDisplayRotation());
                    getOuterPathFromMap(mTouchMap, (float) getWidth(), (float) getHeight());
                    if (mTouchAreaList.size() >= 3) {
                        int size = mTouchAreaList.size();
                        boolean isFirstPoint = true;
                        // Builds a closed curve from the midpoint of one edge to the midpoint of
                        // the next. Each segment uses that first midpoint and the shared point as
                        // control points, so the joins are smooth. At least three points are
                        // needed.
                        for (int j = 0; j < size; j++) {
                            float[] first = mTouchAreaList.get(j % size);
                            float[] second = mTouchAreaList.get((j + 1) % size);
                            float[] third = mTouchAreaList.get((j + 2) % size);
                            if (isFirstPoint) {
                                mEffectPath.moveTo((first[0] + second[0]) / 2.0f, (first[1] + second[1]) / 2.0f);
                                isFirstPoint = false;
                            }
                            mEffectPath.cubicTo((first[0] + second[0]) / 2.0f, (first[1] + second[1]) / 2.0f, second[0], second[1], (second[0] + third[0]) / 2.0f, (second[1] + third[1]) / 2.0f);
                        }
                        // Prevents the bitmaps from drawing inside the finger outline.
                        canvas.clipOutPath(mEffectPath);
                    }
                }
            }

            // Progress t runs from 0 to 1 over 700 ms and is eased to 2t / (t + 1). For example, t
            // = 0.5 gives about 0.667, and t = 1/3 gives exactly 0.5.
            mBitmapScale = Math.min(1.0f, (currentTimeMillis - mStartTimeMilli) / (float) TARGET_DURATION);
            mBitmapScale = (1.0f - 1.0f / (mBitmapScale + 1.0f)) * 2.0f;

            // Alpha stays at 76 until the eased value reaches 0.5, at about 233 ms. It then falls
            // linearly from 76 at 0.5 to 0 at 1.
            if (mBitmapScale < 0.5f) {
                mPntBitmap.setAlpha(76);
            }
            else {
                mPntBitmap.setAlpha((int) ((255.0f - (mBitmapScale - 0.5f) * 2.0f * 255.0f) * 0.3));
            }

            // Rotation and scale pivot on the bitmap centre, using half the width for both
            // coordinates, which relies on the bitmap having been scaled to a square.
            int width = mBtmEffect.getWidth() / 2;
            mRotateMatrix.reset();
            mRotateMatrix.postRotate(20.0f * mBitmapScale, (float) width, (float) width);
            mRotateMatrix.postScale(mBitmapScale, mBitmapScale, (float) width, (float) width);
            mRotateMatrix.postTranslate(((float) offset) + mViewOffsetX, ((float) offset) + mViewOffsetY);
            canvas.drawBitmap(mBtmEffect, mRotateMatrix, mPntBitmap);

            // The second layer uses the same pivot, turns 150 degrees over the run and reaches 0.7
            // of full size.
            mRotateMatrix.reset();
            mRotateMatrix.postRotate(150.0f * mBitmapScale, (float) width, (float) width);
            mRotateMatrix.postScale(0.7f * mBitmapScale, 0.7f * mBitmapScale, (float) width, (float) width);
            mRotateMatrix.postTranslate(((float) offset) + mViewOffsetX, ((float) offset) + mViewOffsetY);
            canvas.drawBitmap(mBtmEffect, mRotateMatrix, mPntBitmap);

            invalidate();
        }
    }

    /**
     * Only affects frames drawn after the call. A later start() sets the flag back to true.
     */
    public void setReadTouchMap(boolean needToReadTouchMap) {
        mNeedToReadTouchMap = needToReadTouchMap;
    }

    /**
     * Attaching is tried only when the view has no window token and is not already started. A call
     * while the effect is running restarts the timer and replaces the listener.
     */
    public void start(IVisualEffectViewListener listener) {
        Log.i(TAG, "start()");
        if (getWindowToken() != null || mIsStarted || addToWindowManager()) {
            mListener = listener;
            mBitmapScale = 0.0f;
            mStartTimeMilli = System.currentTimeMillis();
            mIsStarted = true;
            mNeedToReadTouchMap = true;
            invalidate();
        }
    }

    /**
     * Detaches only if the view is attached, but always clears the started state so onDraw stops
     * drawing.
     */
    public void stop() {
        Log.i(TAG, "stop");
        if (getWindowToken() != null) {
            mWindowManager.removeView(this);
        }
        mBitmapScale = 1.0f;
        mIsStarted = false;
    }
}
