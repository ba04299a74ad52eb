/*
 * Asks the user for the phone-state and external-storage permissions, then finishes once the
 * outcome is known. On the first run onCreate requests whatever is missing straight away, and the
 * result handler finishes in both outcomes; when something is still denied it first records in
 * shared preferences that the first query has happened. On later runs onCreate finishes if
 * everything is granted, shows a dialog leading to the app's settings page when no missing
 * permission may show a rationale, or else shows an explanation dialog whose OK button repeats the
 * request. The static context field is set in onCreate and read by the dialog and result
 * callbacks, so those callbacks rely on onCreate having run first.
 */
package com.ralneza.PowerMonitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ralneza.Utils.PwlUtils;

public class PermissionDialogActivity extends Activity{

    private static final String TAG = PermissionDialogActivity.class.getSimpleName();
    private static final int REQUEST_CODE_PERMISSIONS = 100;
    /**
     * Static, so the anonymous settings listener and the result callback can reach it; onDestroy
     * clears it only while it still refers to the instance being destroyed.
     */
    private static Context mContext;

    /**
     * Used when a permission is missing and cannot show a rationale. The settings button opens
     * this app's details page with request code 3200, and onActivityResult finishes the activity
     * when that page returns; the cancel button finishes at once.
     */
    private void alawaysDenyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.permission_request_msg, getResources().getString(R.string.app_name)));
        builder.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.parse("package:" + mContext.getPackageName()));

                startActivityForResult(intent, 3200);
            }
        });
        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionDialogActivity.this.finish();
            }
        });

        AlertDialog dialog = builder.create();
        // Touch-outside and back-key dismissal are both disabled, so the dialog closes only
        // through one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Sizes the array to the number of missing permissions and fills it in a fixed order. With
     * phone state granted and storage missing, the count is 1, p stays 0 and storage takes slot 0;
     * with both missing, phone takes slot 0 and storage slot 1. With a count of zero nothing is
     * requested.
     */
    private void buildPermissionsRequest(Context context) {
        int permissionCount = getRequestPermissionCnt(context);
        boolean p1 = PwlUtils.permissionCheck(context, Manifest.permission.READ_PHONE_STATE);
        boolean p2 = PwlUtils.permissionCheck(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        //Add permission if the permission is not be accept
        //example, if p1, p2 not accept the count is 2
        if (permissionCount != 0) {
            String permissions[] = new String[permissionCount];

            int p = 0;

            if (!p1) {
                permissions[p] = Manifest.permission.READ_PHONE_STATE;
                p++;
            }

            // Storage is the last possible slot, so p is not advanced after it.
            if (!p2) {
                permissions[p] = Manifest.permission.READ_EXTERNAL_STORAGE;
            }

            Log.v(TAG, "requestPermissions count: " + permissions.length);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);

        }
    }

    /**
     * Returns true as soon as any missing permission may show a rationale; granted permissions are
     * skipped because the rationale check matters only for missing ones.
     */
    private boolean checkRequestPermissionRationale(Context context){
        if(!PwlUtils.permissionCheck(context, Manifest.permission.READ_PHONE_STATE)){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)){
                return true;
            }
        }
        if(!PwlUtils.permissionCheck(context, Manifest.permission.READ_EXTERNAL_STORAGE)){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                return true;
            }
        }
        return false;
    }

    /**
     * The result ranges from 0 to 2, one for each of the two checked permissions not yet granted.
     */
    private int getRequestPermissionCnt(Context context) {
        int permissionCount = 0;
        boolean p1 = PwlUtils.permissionCheck(context, Manifest.permission.READ_PHONE_STATE);
        boolean p2 = PwlUtils.permissionCheck(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!p1) {
            permissionCount++;
        }
        if (!p2) {
            permissionCount++;
        }

        return permissionCount;
    }

    /**
     * The parameter shadows the static field of the same name. OK repeats the request, whose
     * answer arrives in onRequestPermissionsResult.
     */
    private void handlePermissionsDeny(final Context mContext){

        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionDialogActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.permission_first_time_or_always_deny));
        builder.setPositiveButton(R.string.permission_button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                buildPermissionsRequest(mContext);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * True when some permission is missing and no missing permission may show a rationale.
     */
    boolean isNeverAskAgainRationale(Context context){
        boolean neverAskAgain = false;
        boolean p1 = false;
        boolean p2 = false;

        if(!PwlUtils.permissionCheck(context, android.Manifest.permission.READ_PHONE_STATE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)){
            Log.v(TAG, "Phone permission accept never ask again");
            p1 = true;
        }
        if(!PwlUtils.permissionCheck(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)){
            Log.v(TAG, "Storage permission accept never ask again");
            p2 = true;
        }
        // A missing permission without a rationale is not enough on its own. If phone state is
        // missing without a rationale but storage is missing with one, p1 is true, the rationale
        // check returns true, and the result is false, so onCreate shows the explanation dialog
        // instead.
        if((p1 || p2) && !checkRequestPermissionRationale(context)){
            neverAskAgain = true;
        }
        return neverAskAgain;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "RequestCode: " + requestCode + " , resultCode: " + resultCode);

        switch (requestCode){
            // Matches the request code used for the settings page; the activity finishes whatever
            // resultCode is, without rechecking permissions.
            case 3200:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        mContext = this;

        SharedPreferences spref = getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);

        // The default of true makes a missing key count as the first run.
        if(spref.getBoolean("is_first_query_permission", true)){
            Log.i(TAG, "first time query permission");
            buildPermissionsRequest(mContext);
        }else{
            Log.i(TAG, "second or more time query permission");
            boolean isAllPermissionsAccept = PwlUtils.totalPermissionsCheck(mContext);
            if(isAllPermissionsAccept){
                PermissionDialogActivity.this.finish();
            }else{
                // The never-ask case is checked first and returns, so the settings dialog takes
                // priority over the explanation dialog.
                boolean neverAsk = isNeverAskAgainRationale(mContext);
                if(neverAsk){
                    alawaysDenyDialog();
                    return;
                }
                if(checkRequestPermissionRationale(mContext)) {
                    handlePermissionsDeny(mContext);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        if (mContext == this) {
            mContext = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "Request Permissions Result, requestCode: " + requestCode);
        switch (requestCode){
            case REQUEST_CODE_PERMISSIONS:
                // Decides from a fresh check of all permissions rather than from grantResults.
                boolean isAllPermissionsAccept = PwlUtils.totalPermissionsCheck(mContext);
                if(isAllPermissionsAccept){
                    Log.i(TAG, "READ_PHONE_STATE and STORAGE permission pass");
                    PermissionDialogActivity.this.finish();
                }else{
                    Log.i(TAG, "READ_PHONE_STATE or STORAGE permission fail");
                    SharedPreferences.Editor spEditor = getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).edit();
                    // Written only when a permission is still denied; commit saves it
                    // synchronously, so the next onCreate takes the later-run branch.
                    spEditor.putBoolean("is_first_query_permission", false);
                    spEditor.commit();
                    PermissionDialogActivity.this.finish();
                }
                break;
            default:
                // Any other request code goes to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Only logs; no permission state or preference changes on stop.
        Log.i(TAG, "onStop()");
    }
}
