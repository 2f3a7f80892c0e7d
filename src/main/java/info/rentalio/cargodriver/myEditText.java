/*
 * An edit text that, when inflated from XML through the two-argument constructor, gets a rounded
 * background, elevation 8 on API 21 and up, padding of 30/0/20/0, centred text on API 17 and up,
 * and text size 15. The other two constructors keep the library defaults.
 */
package info.rentalio.cargodriver;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

public class myEditText extends MaterialEditText  {

    public myEditText(Context context) {
        super(context);
    }

    public myEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rounded));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.setElevation(8);
        }

        // setPaddings comes from MaterialEditText and takes left, top, right and bottom, in that
        // order.
        this.setPaddings(30,0,20,0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        this.setTextSize(15);

    }

    public myEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }



}
