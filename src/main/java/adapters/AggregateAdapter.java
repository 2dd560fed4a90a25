/*
 * Shows Reproducible items as two-line rows (name above, resource-built sum text below) and lets
 * the user reorder them with move-up and move-down buttons in each row. setItems copies the given
 * items into a list the adapter owns, so getItems returns the order after any moves. getView
 * inflates or reuses a row, fills both texts, then wires the buttons to swap the row's item with
 * its neighbour and call notifyDataSetChanged to redraw.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.Reproducible;

public class AggregateAdapter extends BaseAdapter {

	protected ArrayList<Reproducible> mItems = new ArrayList<Reproducible>();
	
    protected LayoutInflater mInflater;
    protected Resources res;
    
    public AggregateAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();
	}

    public AggregateAdapter(Context context, ArrayList<Reproducible> items) {
    	this(context);
    	setItems(items);
    }
    
    public ArrayList<Reproducible> getItems() {
    	return mItems;
    }
    
    /**
     * Replaces the current list of items with the specified list of items.
     * 
     * @param items The list of items to be set to this adapter.
     */
    public void setItems(ArrayList<Reproducible> items) {
    	// A fresh list is built on every call, so later changes to the caller's list do not reach
    	// the adapter; null or empty input leaves it empty.
    	mItems = new ArrayList<Reproducible>();
    	if(items == null || items.size() == 0) {
    		return;
    	}
    	for(Reproducible item : items) {
    		mItems.add(item);
    	}
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when it is moved.
        return position;
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToUse = null;
        // A recycled row keeps its old texts and listeners until both are reset below for the new
        // position.
        if (convertView == null) {
            viewToUse  = mInflater.inflate(R.layout.list_item_aggregable, parent, false);
        } else {
            viewToUse = convertView;
        }
        ((TextView) viewToUse.findViewById(android.R.id.text1)).setText(mItems.get(position).getName());
        ((TextView) viewToUse.findViewById(android.R.id.text2)).setText(mItems.get(position).getSum(res));
        setListeners(position, viewToUse);
        return viewToUse;
    }

    /**
     * The listener captures the position at bind time; after a move, notifyDataSetChanged rebinds
     * rows so each one gets its new position.
     */
    protected void setListeners(final int position, View view) {
    	View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.move_up:
					// Example: at position 2, move up removes index 2 and reinserts the item at 1,
					// swapping it with the item above; the first item cannot move up and the last
					// cannot move down.
					if(position > 0) {
						Reproducible item = mItems.get(position);
						mItems.remove(position);
						mItems.add(position - 1, item);
					}
					break;
				case R.id.move_down:
					if(position < mItems.size() - 1) {
						Reproducible item = mItems.get(position);
						mItems.remove(position);
						mItems.add(position + 1, item);
					}
					break; 
				}
				// Runs even when a move was refused at either end of the list.
				notifyDataSetChanged();
			}
		};
		view.findViewById(R.id.move_up).setOnClickListener(ocl);
		view.findViewById(R.id.move_down).setOnClickListener(ocl);
    }
}
