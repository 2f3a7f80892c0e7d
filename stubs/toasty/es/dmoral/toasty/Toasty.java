/*
 * Stand-in for es.dmoral.toasty.Toasty (GrenderG's Toasty), which no registry here serves:
 * only the call that categoryPage makes, shown as a plain toast with the warning's text.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
