/*
 * Shows a notice dialog whose only handled control is a confirm button that dismisses it, using a
 * theme chosen by the caller. onCreate removes the window's decor padding and sets the window to
 * full width and to the height of its content.
 */
package com.fentedex.flashlight.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.flashlightfk.R;

public final class HuaweiPermissionDialog extends Dialog implements View.OnClickListener {


    private Context context;

    public HuaweiPermissionDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // Clicks with any other id fall through the switch with no effect.
            case R.id.btn_confirm:
                dismiss();
                break;

        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_huawei_permission);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Zero decor padding together with a MATCH_PARENT width lets the dialog span the full
            // screen width instead of the inset set by the theme.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        ((TextView) findViewById(R.id.btn_confirm)).setOnClickListener(this);
    }

}
