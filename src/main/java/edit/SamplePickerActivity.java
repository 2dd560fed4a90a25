/*
 * Lets the user pick one sample from a list of groups and children, plays each sample as it is
 * chosen, and returns the choice as two indices in the result intent. A SoundPool loads a sample
 * on its first selection, and soundIds caches the returned ids so later picks play at once.
 * currentLoading marks the single load in progress. The selection is restored from the saved-state
 * bundle on recreation, or taken from the intent extras on first start.
 */
package edit;

import adapters.BeatsListAdapter;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.misopeth.progressivemetronome.R;

import metronome.Samples;

public class SamplePickerActivity extends ExpandableListActivity
        implements SoundPool.OnLoadCompleteListener {

    BeatsListAdapter mAdapter;
    SoundPool sp;
    /**
     * Pool sound id for each sample, laid out like Samples.samplesIds. A value of 0 means not
     * loaded yet.
     */
    int[][] soundIds;
    /**
     * Group and child of the sample being loaded. A -1 in the first slot means no load is in
     * progress.
     */
    int[] currentLoading = { -1, -1 };
    /**
     * Selected group and child indices, 0 and 0 unless restored or passed in.
     */
    int[] selItem = new int[2];

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sample_index_1", selItem[0]);
        outState.putInt("sample_index_2", selItem[1]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // One row for each of the eight groups, each as long as the matching group in
        // Samples.samplesIds.
        soundIds =
                new int[][] { new int[Samples.samplesIds[0].length],
                        new int[Samples.samplesIds[1].length],
                        new int[Samples.samplesIds[2].length],
                        new int[Samples.samplesIds[3].length],
                        new int[Samples.samplesIds[4].length],
                        new int[Samples.samplesIds[5].length],
                        new int[Samples.samplesIds[6].length],
                        new int[Samples.samplesIds[7].length] };
        // At most one stream plays at a time. Load results arrive through onLoadComplete.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        sp.setOnLoadCompleteListener(this);
        if (savedInstanceState != null) {
            selItem[0] = savedInstanceState.getInt("sample_index_1");
            selItem[1] = savedInstanceState.getInt("sample_index_2");
        } else {
            Bundle args = getIntent().getExtras();
            if (args.containsKey("sample_index_1")
                    && args.containsKey("sample_index_2")) {
                selItem[0] = args.getInt("sample_index_1");
                selItem[1] = args.getInt("sample_index_2");
            }
        }
        mAdapter = new BeatsListAdapter(this);
        setListAdapter(mAdapter);
        getActionBar().setSubtitle(mAdapter.getLabel(selItem[0], selItem[1]));
        // Expands the selected sample's group so the current choice is visible on open.
        getExpandableListView().expandGroup(selItem[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_sample_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.done:
                // Writes the choice back into the launching intent, under the same keys it was
                // read from, as the result.
                getIntent().putExtra("sample_index_1", selItem[0]);
                getIntent().putExtra("sample_index_2", selItem[1]);
                setResult(Activity.RESULT_OK, getIntent());
                // Falls through to finish
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        selItem[0] = groupPosition;
        selItem[1] = childPosition;
        getActionBar().setSubtitle(mAdapter.getLabel(selItem[0], selItem[1]));
        // While a load runs, further clicks only change the selection. When the load finishes, the
        // sample of the click that started it plays.
        if (currentLoading[0] == -1)// No sound is loading
            if (soundIds[groupPosition][childPosition] == 0) {
                currentLoading[0] = groupPosition;
                currentLoading[1] = childPosition;
                sp.load(this, Samples.samplesIds[groupPosition][childPosition],
                        Integer.MAX_VALUE);
            } else
                sp.play(soundIds[groupPosition][childPosition], 1, 1, Integer.MAX_VALUE, 0,
                        1);
        return true;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Stores the id at the position recorded when the load began, frees the slot for the next
        // load, then plays the sound.
        soundIds[currentLoading[0]][currentLoading[1]] = sampleId;
        currentLoading[0] = -1;
        sp.play(sampleId, 1F, 1F, 0, 0, 1F);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pool's loaded sounds when the activity ends.
        sp.release();
        sp = null;
    }
}
