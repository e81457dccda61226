package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnolix.pos.R;

import java.util.ArrayList;

/**
 * Rows of the history totals: operation type, then how many operations and their amount.
 */
public class SummaryAdapter extends BaseAdapter {
    public ArrayList<Summary> summaries;
    public Context context;

    public SummaryAdapter(ArrayList<Summary> summaries, Context context) {
        this.summaries = summaries;
        this.context = context;
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public Object getItem(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Summary s = summaries.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                context.getString(R.string.history_type) + " " + s.operationType + " (" + s.count + ")");
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                context.getString(R.string.history_totals) + " " + s.amount + " " + s.currency);
        return row;
    }
}
