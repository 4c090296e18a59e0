/*
 * Shows a portrait list of video titles read from a string-array resource and, when a row is
 * tapped, asks the system to view the link at the same position in a second string array.
 */
package co.branetec.barcodeterminal.Activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import co.branetec.barcodeterminal.R;

public class VideoList extends ListActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // VideoTitles and VideoLinks run in parallel: each title opens the link at its position.
        final String[] videoLinks=getResources().getStringArray(R.array.VideoLinks);
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.VideoTitles));
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped position past the end of VideoLinks would throw
				// ArrayIndexOutOfBoundsException, so that array needs at least as many entries as
				// VideoTitles.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoLinks[position])));
			}
		});
	}
}
