// Stand-in for the LovelyDialog library, which no registry here serves: a small working
// replacement of the members this app calls. A coloured top with the icon, the title, the
// message, and the buttons, each of which runs its listener and closes the dialog.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {
    private final Dialog dialog;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttons;
    private int buttonsColor;

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        messageView = new TextView(context);
        buttons = new LinearLayout(context);
        buttons.setOrientation(buttonLayout == ButtonLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.addView(iconView);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    /**
     * Colours only the icon's background here, not the whole top band as the library does.
     */
    public LovelyStandardDialog setTopColorRes(int colorRes) {
        iconView.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), colorRes));
        return this;
    }

    /**
     * The colour reaches only buttons added after this call, and a colour of 0 is never applied;
     * the library recolours its buttons whichever order is used.
     */
    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = ContextCompat.getColor(dialog.getContext(), colorRes);
        return this;
    }

    public LovelyStandardDialog setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    public LovelyStandardDialog setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public LovelyStandardDialog setMessage(int messageRes) {
        messageView.setText(messageRes);
        return this;
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Positive and negative buttons are built alike and appended in call order, unlike the
     * library's fixed places for each.
     */
    public LovelyStandardDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        return addButton(text, listener);
    }

    public LovelyStandardDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return addButton(text, listener);
    }

    private LovelyStandardDialog addButton(CharSequence text, final View.OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        if (buttonsColor != 0) {
            button.setTextColor(buttonsColor);
        }
        button.setOnClickListener(v -> {
            listener.onClick(v);
            dialog.dismiss();
        });
        buttons.addView(button);
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public enum ButtonLayout {
        HORIZONTAL, VERTICAL
    }
}
