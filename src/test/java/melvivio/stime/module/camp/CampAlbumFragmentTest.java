package melvivio.stime.module.camp;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melvivio.stime.module.R;
import melvivio.stime.module.camp.adapter.CampAlbumAdapter;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CampAlbumFragmentTest extends CampTestSupport {

    @Test
    public void browsesThePhotoAlbum() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        RecyclerView grid = tab(main, CampMainActivity.Album_F).findViewById(R.id.photoGridView);
        CampAlbumAdapter album = (CampAlbumAdapter) grid.getAdapter();
        waitFor(() -> album.getItemCount() > 0 && album.getItem(0) != null);
        assertEquals("welcome.jpg", album.getItem(0).first);
        assertNotNull(item(grid, 0).findViewById(R.id.photo));
    }

    @Test
    public void browsesTheVideoAlbum() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        RecyclerView list = tab(main, CampMainActivity.Video_F).findViewById(R.id.photoGridView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        TextView title = item(list, 0).findViewById(R.id.videoTitle);
        assertEquals("Last week's final round", title.getText().toString());
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.videoThumbImg).getVisibility());
    }
}
