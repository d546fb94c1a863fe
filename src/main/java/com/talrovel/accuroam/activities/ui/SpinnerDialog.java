package com.talrovel.accuroam.activities.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talrovel.accuroam.R;

/**
 * Simple dialog window with loading spinner.
 * <p>
 * For dialog with text use {@link LoadingDialog}
 * 
 * 
 */
public final class SpinnerDialog extends Dialog {

    /**
     * Constructor.
     * 
     * @param context The context of the application that will own the dialog.
     */
    public SpinnerDialog(Context context) {

        super(context, R.style.loading_dialog);

        addContentView(new ProgressBar(context), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Places the spinner in the top-right corner. Margins are fractions of the container, so
        // on a 1000 px tall screen the vertical margin is 200 px.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.verticalMargin = 0.2f;
        params.horizontalMargin = 0.02f;
        getWindow().setAttributes(params);
    }
}
