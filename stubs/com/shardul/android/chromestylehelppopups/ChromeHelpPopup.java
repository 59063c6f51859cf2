package com.shardul.android.chromestylehelppopups;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the Chrome-style help popup library, which no registry serves: a popup that shows
 * its text by an anchor view and tells its ShowListener when it shows and goes.
 */
public class ChromeHelpPopup {

    public interface ShowListener {
        void onPreShow();

        void onDismiss();

        void onShow();
    }

    private final PopupWindow window;
    private ShowListener listener;

    public ChromeHelpPopup(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(16, 16, 16, 16);
        view.setBackgroundColor(0xff333333);
        view.setTextColor(0xffffffff);
        window = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setShowListener(ShowListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        if (listener != null)
            listener.onPreShow();
        window.showAsDropDown(anchor);
        if (listener != null)
            listener.onShow();
    }

    public void dismiss() {
        window.dismiss();
        if (listener != null)
            listener.onDismiss();
    }
}
