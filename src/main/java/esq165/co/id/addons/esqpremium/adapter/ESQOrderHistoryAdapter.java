/*
 * Binds each order row from a cursor into an order-history list item that shows the order number,
 * the package name and a status label. newView inflates the item layout and stores a ViewHolder in
 * the view's tag, and bindView takes that holder back on every reuse, so each view looks up its
 * children only once. The payment date is shown only for paid orders.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import esq165.co.id.R;

public class ESQOrderHistoryAdapter extends CursorAdapter {
    /**
     * Status codes as stored in the order_status column; they do not follow the order of the
     * labels: 3 is cancelled and 4 is pending.
     */
    private final int ORDER_CREATED = 1;
    private final int ORDER_PAID = 2;
    private final int ORDER_PENDING = 4;
    private final int ORDER_CANCELLED = 3;
    private final int ORDER_FAILED = 5;

    public ESQOrderHistoryAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.esq_order_history_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, which runs before the first bindView for any view.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.tvOrderNumber.setText(cursor.getString(cursor.getColumnIndex("nomor")));
        viewHolder.tvPackageName.setText(cursor.getString(cursor.getColumnIndex("nama")));
        // Hidden first because list views are reused; a view that last showed a paid order would
        // otherwise keep that order's date.
        viewHolder.tvPayDate.setVisibility(View.GONE);
        String strStatus = null;
        // A code outside 1 to 5 matches no case, so strStatus stays null and no payment date is
        // shown.
        int status = cursor.getInt(cursor.getColumnIndex("order_status"));
        switch (status){
            case ORDER_CREATED:
                strStatus = "CREATED";
                break;
            case ORDER_PAID:
                strStatus = "PAID";
                viewHolder.tvPayDate.setVisibility(View.VISIBLE);
                viewHolder.tvPayDate.setText(cursor.getString(cursor.getColumnIndex("payment_date")));
                break;
            case ORDER_CANCELLED:
                strStatus = "CANCELLED";
                break;
            case ORDER_PENDING:
                strStatus = "ON PROCESS";
                break;
            case ORDER_FAILED:
                strStatus = "FAILED";
                break;

        }
        viewHolder.tvPaidstatus.setText(strStatus);
    }

    /**
     * Holds the child views of one inflated item so bindView does not search the layout again.
     */
    public class ViewHolder{
        final TextView tvOrderNumber;
        final TextView tvPackageName;
        final TextView tvPaidstatus;
        final TextView tvPayDate;
        final TextView tvDetail;

        public ViewHolder(View view){
            tvOrderNumber = (TextView) view.findViewById(R.id.tvOrderNumber);
            tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
            tvPaidstatus = (TextView) view.findViewById(R.id.tvPaidStatus);
            tvPayDate = (TextView) view.findViewById(R.id.tvPayDate);
            tvDetail = (TextView) view.findViewById(R.id.tvDetail);
        }
    }
}
