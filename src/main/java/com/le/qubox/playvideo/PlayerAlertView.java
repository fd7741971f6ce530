package com.le.qubox.playvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * @describe The player's alert; a null text leaves a button out
 */
public class PlayerAlertView extends AlertDialog {

    public PlayerAlertView(Context context) {
        super(context);
    }

    public void setBtn_cancel(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }
}
