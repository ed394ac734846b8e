/*
 * Builds a two-button dialog whose title, optional icon, content, button labels and listener are
 * stored by setters and applied to the layout only in onCreate, so they must be set before the
 * dialog is first shown. Either button reports which side was pressed to the ButtonListener and
 * then dismisses. A cancel by back key or outside touch reports onCancel instead.
 */
package com.fentedex.flashlight.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlightfk.R;

public final class GenericDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    Context context;
    private String title;
    /**
     * A value of -1 means no icon was set; the icon view is then left in its layout default state.
     */
    private int iconRes = -1;
    private boolean headerHidden = false;
    private String content;
    private String leftButtonText;
    private String rightButtonText;

    private ButtonListener listener;

    private boolean leftButtonHidden = false;

    public GenericDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        this.context = context;
    }

    public final void hideLeftBtn() {
        leftButtonHidden = true;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null listener makes every callback a no-op, and closing on cancel is left to the
        // platform's own cancel handling.
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (listener != null) {
                    listener.onBtnClicked(true);
                }
                // dismiss does not trigger the cancel listener, so a button press produces
                // onBtnClicked but never onCancel.
                dismiss();
                break;
            case R.id.btn_right:
                if (listener != null) {
                    listener.onBtnClicked(false);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_generic_dialog);
        if (iconRes != -1) {
            findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.iv_icon)).setImageResource(iconRes);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        if (headerHidden) {
            findViewById(R.id.layout_header).setVisibility(View.GONE);
        }
        // hideLeftBtn takes effect only if it is called before the first show; nothing in this
        // class hides the right button.
        if (leftButtonHidden) {
            findViewById(R.id.btn_left).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        // A null or empty label leaves the button text that layout_generic_dialog defines.
        if (!TextUtils.isEmpty(leftButtonText)) {
            final Button button = (Button) findViewById(R.id.btn_left);
            button.setText(leftButtonText);
        }
        if (!TextUtils.isEmpty(rightButtonText)) {
            final Button button = (Button) findViewById(R.id.btn_right);
            button.setText(rightButtonText);
        }
        // A listener is attached even to a hidden left button, which cannot receive clicks while
        // it is GONE.
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        setOnCancelListener(this);
    }

    public final void setContent(String contentToSet) {
        content = contentToSet;
    }

    public final void setIcon(int res) {
        iconRes = res;
    }

    public final void setLeftBtnText(String text) {
        leftButtonText = text;
    }

    public final void setListener(ButtonListener listenerToSet) {
        listener = listenerToSet;
    }

    public final void setRightBtnText(String text) {
        rightButtonText = text;
    }

    public final void setTitle(String titleToSet) {
        title = titleToSet;
    }

    public interface ButtonListener {
        public void onBtnClicked(boolean isLeft);

        public void onCancel();
    }
}
