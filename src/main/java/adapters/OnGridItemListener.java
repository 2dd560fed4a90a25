/*
 * Callbacks a grid adapter uses to report cell control presses and data changes, each press
 * carrying the cell position.
 */
package adapters;

public interface OnGridItemListener {
	public void onAddBeforeClick(int position);
	public void onSumClick(int position);
	public void onSumLongClick(int position);
	public void onOverflowMenuItemClick(int item, int position);
	public void notifyDataSetChanged();
}
