// Stands in for the QR camera reader plugin: a plain dialog asks for the scanned text instead of the camera.
package com.obvanix.plugin.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;

public class QrcodeAccessImpl {
    public static void callQrcodeReader(Activity activity, final QrcodeCallback callback) {
        final EditText input = new EditText(activity);
        input.setHint("QR code text");
        new AlertDialog.Builder(activity).setTitle("Scan QR code").setView(input).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess(input.getText().toString().trim(), 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel("", 0);
                    }
                }).show();
    }
}
