/*
 * Shows the help content as an expandable list whose groups and children come from a
 * HelpListAdaper built on this activity.
 */
package main;

import adapters.HelpListAdaper;

import android.app.ExpandableListActivity;
import android.os.Bundle;

public class HelpActivity extends ExpandableListActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new HelpListAdaper(this));
    }
}
