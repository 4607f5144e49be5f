/*
 * Activity that asks the user for permission to write external storage and shows a toast with the
 * outcome. requestStoragePermission prompts only when the permission is not yet granted, and the
 * answer arrives in onRequestPermissionsResult under request code 1.
 */
package com.calnevia.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoragePermissionActivity extends Activity {

    private final Context context;
    private static final int REQUEST_CODE = 1;

    /**
     * The platform instantiates activities through the no-argument constructor; this one takes the
     * SDK's stored context.
     */
    public StoragePermissionActivity() {
        this.context = PureInternal.getContext();
    }

    public StoragePermissionActivity(Context context) {
        this.context = context;
    }

    /**
     * The context is cast to Activity for requestPermissions, so it must be an Activity whenever
     * the permission is still missing.
     */
    public void requestStoragePermission() {
        if(ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != (PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions((Activity)context,
                    new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for other request codes are ignored; an empty grantResults, as when the prompt
        // is cancelled, counts as denied.
        switch (requestCode) {
            case REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
