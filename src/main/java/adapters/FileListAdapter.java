/*
 * A multi-choice file browser list: setRoot lists the entries of a directory whose names do not
 * start with '.', sorts folders before files by case-insensitive name, and, unless the directory
 * is the external storage root, puts its parent first as a ".." entry. setFields then labels each
 * row and picks one of four icons from the position, the file type and
 * FileManager.getImportableType, while selected rows turn blue. setRoot returns whether any listed
 * entry is importable.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import utils.FileManager;

public class FileListAdapter extends MultiChoiceAdapter<File> {
	
	private Drawable[] icons;
	private boolean canNavigateUp;
	
	public FileListAdapter(Context context) {
		super(context);
		Resources res = context.getResources();
		// Index order is read by setFields: 0 parent link, 1 folder, 2 importable file, 3 other
		// file.
		icons = new Drawable[4];
		icons[0] = res.getDrawable(R.drawable.ic_nav_back);
		icons[1] = res.getDrawable(R.drawable.ic_folder);
		icons[2] = res.getDrawable(R.drawable.ic_file_ok);
		icons[3] = res.getDrawable(R.drawable.ic_file);
	}
	
	public boolean setRoot(File root) {
		// Filter for files that do not start with '.'
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.getName().startsWith(".");
			}
		};
		
		mItems = new ArrayList<File>(Arrays.asList(root.listFiles(filter)));
		// Sort 
		int size = mItems.size();
		boolean resta;
		// Bubble sort using compare: each pass moves an out-of-order item one step later,
		// repeating until a pass moves nothing. Example: [b.txt, Adir] gives compare 1 because
		// only the second is a directory, so they swap to [Adir, b.txt].
		do { 
		    resta = false; 
		    for (int i=0; i < size-1; i++) { 
		        if (compare(getItem(i), getItem(i+1)) > 0) {
		            resta=true;  
		            File temp = mItems.remove(i);     
		            mItems.add(i+1, temp); 
		        } 
		    } 
		} while (resta);
		
		// test if root is the base storage directory
		if (root.equals(Environment.getExternalStorageDirectory())) {
			canNavigateUp = false;
		} else {
			canNavigateUp = true;
			mItems.add(0, root.getParentFile());
		}
		
		notifyDataSetChanged();
		
		// The parent entry is included in this check.
		for (File f : mItems) {
			if (FileManager.getImportableType(f) != -1) return true;
		}
		return false;
	}
	
	/**
	 * Two directories or two files compare by lower-cased name in the default locale; a directory
	 * always sorts before a file.
	 */
	private static int compare(File f1, File f2) {
		return (f1.isDirectory() && f2.isDirectory() ?
						f1.getName().toLowerCase(Locale.getDefault()).compareTo(
							f2.getName().toLowerCase(Locale.getDefault())) :
						(f1.isDirectory()? -1 :
							(f2.isDirectory() ? 1 :
							 	f1.getName().toLowerCase(Locale.getDefault()).compareTo(
									f2.getName().toLowerCase(Locale.getDefault())))));
	}
	
	@Override
	protected int getLayoutId() {
		return android.R.layout.simple_list_item_1;
	}
	
	@Override
	protected void setFields(int position, View view) {
		File file = getItem(position);
		TextView tv = (TextView)view;
		String text;
		int iconIndex;
		
		// Position 0 is the ".." entry only while canNavigateUp is true; otherwise it is an
		// ordinary file.
		if (position == 0 && canNavigateUp) {
			text = "..";
		} else {
			text = file.getName();
		}
		
		if (position == 0 && canNavigateUp) {
			iconIndex = 0;
		} else if (file.isDirectory()) {
			iconIndex = 1;
		} else if (FileManager.getImportableType(mItems.get(position)) != -1) {
			iconIndex = 2;
		} else {
			iconIndex = 3;
		}
		
		tv.setText(text);
		tv.setCompoundDrawablesWithIntrinsicBounds(icons[iconIndex], null, null, null);
		tv.setCompoundDrawablePadding(10);
	}

	@Override
	protected void setBackgroundForSelection(View view, int position) {
		if (isSelected(position)) {
			view.setBackgroundResource(R.color.blue);
		} else {
			view.setBackgroundResource(R.drawable.clickable_view_background);
		}
	}

}
