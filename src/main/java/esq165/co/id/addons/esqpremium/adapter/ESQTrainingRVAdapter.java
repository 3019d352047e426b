/*
 * Shows course programs in a list where each item has a title, a nested list of that program's
 * courses and a "see more" button. The button appears only when the courses outnumber
 * ESQHorizontalRVAdapter.MAX_DISPLAY_RECORD. Both the program list and the listener are static, so
 * every instance shares them and the latest constructor or setData call wins. "See more" opens
 * ESQCourseActivity with the program's content URI and its title as an extra.
 */
package esq165.co.id.addons.esqpremium.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import esq165.co.id.R;
import esq165.co.id.addons.esqpremium.ESQCourseActivity;
import esq165.co.id.addons.esqpremium.model.ESQCourseProgram;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.orm.ESQModel;

import java.util.ArrayList;
import java.util.List;

public class ESQTrainingRVAdapter extends RecyclerView.Adapter<ESQTrainingRVAdapter.SimpleViewHolder> {

    /**
     * Static, and read in the SimpleViewHolder constructor, so each holder's nested adapter gets
     * whichever listener the most recent adapter constructor stored.
     */
    private static ESQHorizontalRVAdapter.ProgramListInterface mProgramListInterface;
    /**
     * Static, so it is shared by all instances of this adapter.
     */
    private static List<ESQCourseProgram> mPrograms = new ArrayList<>();
    private final Context mContext;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        protected final TextView tvTitle;
        protected final TextView btnSeeMore;

        ESQHorizontalRVAdapter horizontalRVAdapter;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvTitle = (TextView) itemView.findViewById(R.id.trainingTitle);
            btnSeeMore = (TextView) itemView.findViewById(R.id.btnSeeMore);

            RecyclerView horizontalList = (RecyclerView) itemView.findViewById(R.id.horizontal_list);
            // The nested list is laid out vertically, with nested scrolling off, so it moves with
            // the outer list instead of scrolling by itself.
            horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            horizontalList.setNestedScrollingEnabled(false);

            // Each holder creates its nested adapter once; onBindViewHolder only gives it new
            // data.
            horizontalRVAdapter = new ESQHorizontalRVAdapter(context,mProgramListInterface);
            horizontalList.setAdapter(horizontalRVAdapter);
        }
    }

    public ESQTrainingRVAdapter(Context context, List<ESQCourseProgram> programs,
                                ESQHorizontalRVAdapter.ProgramListInterface listInterface) {
        mContext = context;
        // A null list becomes an empty one so getItemCount and binding start from a list.
        if(programs != null) {
            mPrograms = programs;
        }else{
            mPrograms = new ArrayList<>();
        }

        mProgramListInterface = listInterface;
    }

    /**
     * Unlike the constructor, a null here is kept as is; getItemCount then reports 0.
     */
    public void setData(List<ESQCourseProgram> programs){
        mPrograms = programs;
        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.esq_course_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Hidden first because holders are reused; a holder that last showed a long program would
        // otherwise keep the button visible.
        holder.btnSeeMore.setVisibility(View.GONE);

        holder.tvTitle.setText(mPrograms.get(position).getProgram());
        holder.horizontalRVAdapter.setData(mPrograms.get(position).getCourses());
        // The count must be strictly greater than MAX_DISPLAY_RECORD; a program with a null course
        // list never shows the button.
        if(mPrograms.get(position).getCourses() != null
                && mPrograms.get(position).getCourses().size() > ESQHorizontalRVAdapter.MAX_DISPLAY_RECORD){
            holder.btnSeeMore.setVisibility(View.VISIBLE);
        }

        holder.btnSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A model is built for the active user on each tap, only to get its base content
                // URI.
                ESQModel model = new ESQModel(mContext, null, ESQAccountManager.getActiveUser(mContext))
                        .createInstance(ESQCourseModel.class);
                // The program's id is appended to the course model's URI to form the activity's
                // data URI.
                Uri uri = ContentUris.withAppendedId(model.uri(), mPrograms.get(position).getId());
                Intent intent = new Intent(mContext, ESQCourseActivity.class);
                intent.putExtra("title", mPrograms.get(position).getProgram());
                intent.setData(uri);
                mContext.startActivity(intent);
            }
        });

        // Tells the nested adapter which outer row it is bound to.
        holder.horizontalRVAdapter.setRowIndex(position);
    }

    @Override
    public int getItemCount() {
        return mPrograms == null ? 0 : mPrograms.size();
    }
}
