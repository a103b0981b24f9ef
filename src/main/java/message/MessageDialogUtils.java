package message;

import android.content.Context;
import android.widget.Toast;

import toast.ToastUtils;

/** Short messages to the user. */
public final class MessageDialogUtils {
    private MessageDialogUtils() {
    }

    /** Shows the string resource as a toast, a short one when {@code shortDuration}. */
    public static void showMessage(Context context, int resId, boolean shortDuration) {
        // When shortDuration is false the toast uses LENGTH_LONG, and resId must name a string
        // resource.
        ToastUtils.makeText(context, resId, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
