/*
 * Lists packages in a BaseAdapter, each row showing an image, a name, a sale price and, depending
 * on the package's fields, a struck-through original price, a validity line, an expiry line and a
 * checked, disabled state. getView recycles rows through a ViewHolder kept in the view tag, first
 * resets every view the branches toggle, then applies the promo, validity and ordered/paid rules
 * in turn. The add button inserts a row into the ESQShoppingChartModel URI through the
 * ContentResolver and then calls BeliPaketInterface. The detail image reports the package id
 * through the same interface. The model is created once in the constructor for the current user,
 * and setData swaps the list and refreshes the view.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.model.ESQPackageNew;
import esq165.co.id.base.addons.esqpremium.model.ESQShoppingChartModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import esq165.co.id.core.utils.StringUtils;

import java.util.List;

public class ESQNewPackageAdapter extends BaseAdapter {
    public final String TAG = ESQNewPackageAdapter.class.getSimpleName();
    private Context mContext;
    private List<ESQPackageNew> mData;
    /**
     * Created once for the current user; its uri() is the target of every insert made by the add
     * button.
     */
    private ESQModel mModel;
    private BeliPaketInterface mBeliPaketInterface;

    public ESQNewPackageAdapter(Context context,
                                List<ESQPackageNew> data,
                                BeliPaketInterface beliPaketInterface) {
        this.mContext = context;
        this.mData = data;
        mModel = new ESQModel(mContext, null, ESQUser.current(mContext)).createInstance(ESQShoppingChartModel.class);
        mBeliPaketInterface = beliPaketInterface;
    }

    public void setData(List<ESQPackageNew> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        final SimpleDraweeView ivPackage;
        final TextView tvPackageName;
        final TextView tvPrice;
        final TextView tvOriginalPrice;
        final Button btnAddToChart;
        final RelativeLayout bgCheck;
        final RelativeLayout bgPromo;
        final TextView tvExpired;
        final ImageView ivImageDetail;
        final TextView tvMasaBerlaku;

        public ViewHolder(View rootView) {
            this.ivPackage = (SimpleDraweeView) rootView.findViewById(R.id.ivPackage);
            this.tvPackageName = (TextView) rootView.findViewById(R.id.tvPackageName);
            this.tvPrice = (TextView) rootView.findViewById(R.id.tvPrice);
            this.tvOriginalPrice = (TextView) rootView.findViewById(R.id.tvOriginalPrice);
            this.btnAddToChart = (Button) rootView.findViewById(R.id.btnAddToChart);
            this.bgCheck = (RelativeLayout) rootView.findViewById(R.id.bgCheck);
            this.bgPromo = (RelativeLayout) rootView.findViewById(R.id.bgPromo);
            this.tvExpired = (TextView) rootView.findViewById(R.id.tvExpired);
            this.ivImageDetail = (ImageView) rootView.findViewById(R.id.ivImageDetail);
            this.tvMasaBerlaku = (TextView) rootView.findViewById(R.id.tvMasaBerlaku);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for rows until setData provides a
        // list.
        return mData == null ? 0 : mData.size();

   }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids describe places in the list and not
        // particular packages.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // getView reads mData without a null check; it relies on being asked only for positions
        // below getCount().
        final ESQPackageNew packageNew = mData.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_esq_progress_item, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set again on every call so a recycled row reports the package it now shows, which the
        // listener captures through the final packageNew.
        viewHolder.ivImageDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBeliPaketInterface != null) {
                    mBeliPaketInterface.onClickDetailPackage(packageNew.getId());
                }

            }
        });

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(packageNew.getThumbnail()))
                .setResizeOptions(new ResizeOptions(
                        viewHolder.ivPackage.getLayoutParams().width,
                        viewHolder.ivPackage.getLayoutParams().height)
                ).build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(viewHolder.ivPackage.getController())
                .setImageRequest(imageRequest).build();

        viewHolder.ivPackage.setController(controller);
        viewHolder.tvPackageName.setText(packageNew.getNama());
        viewHolder.tvPrice.setText(StringUtils.formatCurrencyRupiah(packageNew.getSalePrice()));

        // A recycled row first goes back to the layout's state; the branches below show what differs.
        viewHolder.tvOriginalPrice.setVisibility(View.GONE);
        viewHolder.bgPromo.setVisibility(View.GONE);
        viewHolder.tvMasaBerlaku.setVisibility(View.GONE);
        viewHolder.tvExpired.setVisibility(View.GONE);
        viewHolder.bgCheck.setVisibility(View.GONE);
        viewHolder.btnAddToChart.setEnabled(true);
        viewHolder.ivImageDetail.setEnabled(true);

        // diskon promo
        int promo_diskon = packageNew.getPromoDiskon();
        // With a positive discount, the original price is shown struck through beside the sale
        // price, and the promo badge appears; OR-ing the flag keeps the TextView's other paint
        // flags.
        if (promo_diskon > 0) {
            viewHolder.tvOriginalPrice.setVisibility(View.VISIBLE);
            viewHolder.tvOriginalPrice.setText(StringUtils.formatCurrencyRupiah(packageNew.getPrice()));

            // The strike-through flag is not cleared by the reset above, but the reset hides this
            // view whenever there is no promo.
            viewHolder.tvOriginalPrice.setPaintFlags(viewHolder.tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.bgPromo.setVisibility(View.VISIBLE);
        }


        // add to chart query field
        int is_ordered = packageNew.getIsOrdered();
        int is_paid = packageNew.getIsPaid();
        int qty_bln_berlaku = packageNew.getBerlaku();

        Log.d(TAG, packageNew.getNama() + " is_ordered :" + is_ordered + ", is_paid :" + is_paid);

        // A positive value is put into the masa_berlaku string; zero or less leaves the line
        // hidden after the reset.
        if (qty_bln_berlaku > 0) {
            viewHolder.tvMasaBerlaku.setVisibility(View.VISIBLE);
            String berlaku = String.format(mContext.getString(R.string.masa_berlaku),qty_bln_berlaku);
            viewHolder.tvMasaBerlaku.setText(berlaku);
        }


        // Each pair of flags leads to one outcome: (0,0) stays buyable; (1,0) is locked with the
        // check shown; (0,1) and any other pair, such as (1,1), show the expiry line when
        // qty_bln_berlaku is positive and are locked otherwise. For example, is_ordered 0, is_paid
        // 1 and qty_bln_berlaku 12 show the expiry and keep the button enabled.
        if (is_ordered == 0 && is_paid == 0) {
            viewHolder.btnAddToChart.setEnabled(true);
            viewHolder.bgCheck.setVisibility(View.GONE);
            viewHolder.ivImageDetail.setEnabled(true);
        } else {
            if (is_ordered == 0 && is_paid == 1) {
                if (qty_bln_berlaku > 0) {
                    viewHolder.tvExpired.setVisibility(View.VISIBLE);
                    // getExpired() is put into the expired_at string as it stands.
                    String exp = String.format(mContext.getString(R.string.expired_at), packageNew.getExpired());
                    viewHolder.tvExpired.setText(exp);
                } else {
                    viewHolder.btnAddToChart.setEnabled(false);
                    viewHolder.bgCheck.setVisibility(View.VISIBLE);
                    viewHolder.ivImageDetail.setEnabled(false);
                }
            } else {
                if (is_ordered == 1 && is_paid == 0) {
                    viewHolder.btnAddToChart.setEnabled(false);
                    viewHolder.bgCheck.setVisibility(View.VISIBLE);
                    viewHolder.ivImageDetail.setEnabled(false);
                } else {
                    if (qty_bln_berlaku > 0) {
                        viewHolder.tvExpired.setVisibility(View.VISIBLE);
                        String exp = String.format(mContext.getString(R.string.expired_at), packageNew.getExpired());
                        viewHolder.tvExpired.setText(exp);
                    } else {
                        viewHolder.btnAddToChart.setEnabled(false);
                        viewHolder.bgCheck.setVisibility(View.VISIBLE);
                        viewHolder.ivImageDetail.setEnabled(false);

                    }
                }
            }
        }

        // Both paket_program_id and _id are set to the package id and id is set to the constant 1;
        // the callback runs only after the insert call returns.
        viewHolder.btnAddToChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();
                values.put("paket_program_id", packageNew.getId());
                values.put("_id", packageNew.getId());
                values.put("id", 1);
                mContext.getContentResolver().insert(mModel.uri(), values);

                if (mBeliPaketInterface != null) {
                    mBeliPaketInterface.onClickBeliPaketButton();
                }
            }
        });

        return convertView;
    }

    /**
     * The host gets two events: a tap on the add button, after its insert, and a tap on the detail
     * image, which carries the package id.
     */
    public interface BeliPaketInterface {
        public void onClickBeliPaketButton();

        public void onClickDetailPackage(int idPackage);
    }
}
