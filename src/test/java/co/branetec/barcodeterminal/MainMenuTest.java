/*
 * Checks that the main menu shows its five captions in order and that rows 1 to 4 each start their
 * screen, which can then be built from that intent. Also checks that a tapped video title opens
 * the link at the same index.
 */
package co.branetec.barcodeterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.barcodeterminal.Activities.DataExchanger;
import co.branetec.barcodeterminal.Activities.DataPreview;
import co.branetec.barcodeterminal.Activities.MainMenu;
import co.branetec.barcodeterminal.Activities.VideoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void menuShowsFiveRowsAndEachRowOpensItsScreen() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ListView list = menu.findViewById(R.id.MainListView);
        String[] captions = {"Scan", "Data preview", "Data exchange", "Video", "Settings"};
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            TextView caption = list.getAdapter().getView(i, null, list).findViewById(R.id.TextView02);
            assertEquals(captions[i], caption.getText().toString());
        }
        Class<?>[] screens = {DataPreview.class, DataExchanger.class, VideoList.class, Preferences.class};
        // Row 0 is skipped because it starts the external scanner rather than a screen of this
        // app; screens[i - 1] lines the array up with rows 1 to 4.
        for (int i = 1; i < 5; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i - 1].getName(), started.getComponent().getClassName());
            // Building each activity from the exact intent the menu sent checks that the screen
            // starts with the extras it is given.
            assertNotNull(Robolectric.buildActivity((Class<? extends Activity>) screens[i - 1], started).setup().get());
        }
    }

    @Test
    public void videoTitleOpensItsLink() {
        VideoList videos = Robolectric.buildActivity(VideoList.class).setup().get();
        String[] links = videos.getResources().getStringArray(R.array.VideoLinks);
        // Tapping row 1 needs at least two titles, and the expected link is VideoLinks[1], the
        // same index.
        videos.getListView().performItemClick(videos.getListView().getAdapter().getView(1, null, videos.getListView()), 1, 1);
        Intent started = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(links[1]), started.getData());
    }
}
