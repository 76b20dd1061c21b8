/*
 * Turns each HistoryInfo into a row with month name and year, the donated amount and the
 * comma-joined organisation names, reusing recycled row views.
 */
package co.welralio.simswipe.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.fragment.HistoryFragment;
import co.welralio.simswipe.common.Util;
import co.welralio.simswipe.model.HistoryInfo;

import java.util.ArrayList;

/**
 * Rows of the user's past donations, one per month
 */
public class HistoryAdapter extends ArrayAdapter<HistoryInfo> {

    public HistoryAdapter(HistoryFragment fragment, ArrayList<HistoryInfo> list) {
        // Resource id 0 is unused because getView inflates item_history itself.
        super(fragment.getActivity(), 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_history, parent, false);
        }
        // For month 3, year 2020, amountDonated 12.5 and orgs A and B the row reads "March 2020",
        // "$12.50" and "A, B". Month 0 throws in getMonthString, and the amount uses the default
        // locale's decimal separator.
        HistoryInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(Util.getMonthString(info.month) + " " + info.year);
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText("$" + String.format("%.2f", info.amountDonated));
        ((TextView) convertView.findViewById(R.id.tv_orgs)).setText(TextUtils.join(", ", info.orgs));
        return convertView;
    }
}
