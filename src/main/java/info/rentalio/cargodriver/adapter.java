/*
 * Builds each ViewPager page's text once, when add is called, by joining localized labels and
 * values into one string. A page view is inflated from that string only when the pager asks for
 * its position. Labels are read from the context's resources at add time, so a later locale change
 * does not relabel pages already added. isEnable is read in instantiateItem, so it must be set
 * before the pages are created for it to apply.
 */
package info.rentalio.cargodriver;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of secondPage: one available order a page, its values under their labels.
 * isEnable is false for a deactivated driver, whose pages are shown disabled.
 */
public class adapter extends PagerAdapter {
    /**
     * The constructor does not set this field, so it stays false until the owner assigns it.
     */
    public boolean isEnable;
    private Context context;
    private List<String> pages = new ArrayList<>();

    public adapter(Context context) {
        this.context = context;
    }

    public void add(String nameOfCargo, String kg, String m3, String packaging, String loadingmethod,
                    String SpecialConditions, String payment, String sender, String receiver,
                    String sendtime, String receivetime, String extrainfo, String key, String id) {
        // For id "o1" the text starts "№ o1" on its own line, followed by one "Label: value" line
        // per field. Weight and volume share a single line, e.g. "5000 / 5" for kg "5000" and m3
        // "5".
        pages.add("№ " + id
                + "\n" + label(R.string.nameOfShipment, nameOfCargo)
                + label(R.string.kgm3, kg + " / " + m3)
                + label(R.string.packaging, packaging)
                + label(R.string.loadingmethod, loadingmethod)
                + label(R.string.SpecialConditions, SpecialConditions)
                + label(R.string.payment, payment)
                + label(R.string.sender, sender)
                + label(R.string.receiver, receiver)
                + label(R.string.sendtime, sendtime)
                + label(R.string.receivetime, receivetime)
                + label(R.string.extrainfo, extrainfo));
    }

    private String label(int resourceId, String value) {
        // Every label line ends with a newline, so each page's text ends with one trailing
        // newline.
        return context.getString(resourceId) + ": " + value + "\n";
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.page, container, false);
        TextView order = page.findViewById(R.id.order);
        order.setText(pages.get(position));
        // Both the page and its text view are disabled, so a deactivated driver's page looks and
        // acts disabled throughout.
        page.setEnabled(isEnable);
        order.setEnabled(isEnable);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view undoes the addView made in instantiateItem.
        container.removeView((View) object);
    }
}
