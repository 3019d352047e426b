/*
 * Base RecyclerView adapter that places an optional header row before a list of items and an
 * optional footer row after it. getItemCount adds one slot for each enabled extra, and
 * getItemViewType maps a position to header, item or footer. onCreateViewHolder hands each type to
 * the matching abstract factory that a subclass supplies. getItem shifts positions past the header
 * so subclasses index the list directly, and both setters replace their data and refresh the whole
 * view.
 */
package esq165.co.id.widget.custom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * NRecyclerViewAdapter
 *
 */
public abstract class NRecyclerViewAdapter<T1, T2> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_FOOTER = 2;
	protected boolean mWithFooter;
	protected boolean mWithHeader;
	protected List<T1> data;
	protected T2 dataHeader;

	public NRecyclerViewAdapter(T2 objHeader, List<T1> data, boolean withHeader, boolean withFooter)
	{
		super();
		this.data = data;
		this.dataHeader = objHeader;
		mWithHeader = withHeader;
		mWithFooter = withFooter;
	}

	public void setHeader(T2 header)
	{
		this.dataHeader = header;
		notifyDataSetChanged();
	}

	public void setItems(List<T1> items)
	{
		this.data = items;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		if ( viewType == TYPE_ITEM ) {
			holder = getItemView(inflater, parent);
		}
		else if ( viewType == TYPE_HEADER ) {
			holder = getHeaderView(inflater, parent);
		}
		else if ( viewType == TYPE_FOOTER ) {
			holder = getFooterView(inflater, parent);
		}
		else {
			throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
		}
		
		return holder;
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as empty, so with header and footer enabled the count is 2; with a
		// 3-item list it is 5.
		int count = (data == null) ? 0 : data.size();
		if ( mWithHeader ) {
			count++;
		}
		
		if ( mWithFooter ) {
			count++;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		if ( mWithHeader && isPositionHeader(position) ) {
			return TYPE_HEADER;
		}
		if ( mWithFooter && isPositionFooter(position) ) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	protected abstract RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent);

	/**
	 * getItemView.
	 *
	 * @param inflater
	 * @param parent
	 * @return RecyclerView.ViewHolder
	 */
	protected abstract RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent);

	protected abstract RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent);

	/**
	 * isPositionHeader.
	 *
	 * @param position
	 * @return boolean
	 */
	private boolean isPositionHeader(int position)
	{
		return position == 0;
	}

	private boolean isPositionFooter(int position)
	{
		// The footer is the last slot, e.g. position 4 of a count of 5 from a 3-item list plus
		// header and footer.
		return position == getItemCount() - 1;
	}

	protected T1 getItem(int position)
	{
		// With a header, adapter position 1 maps to list index 0; call this only for item
		// positions, since header or footer positions fall outside the list.
		return mWithHeader ? data.get(position - 1) : data.get(position);
	}
}
