package melvivio.stime.module.camp;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melvivio.stime.module.R;
import melvivio.stime.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static melvivio.stime.module.event.EventTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampPostSearchActivityTest extends CampTestSupport {

    private static void search(CampPostSearchActivity screen, String keyword) {
        EditText field = screen.findViewById(R.id.postSearchField);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchesThePostsOfACamp() {
        signIn("carol@stime.example", "carol1234");
        MainActivity main = openCamp("1", "Quiz Lovers");
        shadowOf(main).clickMenuItem(R.id.campPostSearch);
        Intent intent = shadowOf(main).getNextStartedActivity();
        CampPostSearchActivity screen = Robolectric.buildActivity(CampPostSearchActivity.class, intent).setup().get();

        search(screen, "quiz");
        RecyclerView results = screen.findViewById(R.id.searchPostListView);
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() >= 2);
        assertEquals("We need a quiz host", ((TextView) item(results, 0).findViewById(R.id.text)).getText().toString());
        assertEquals("Practice page for the next quiz", ((TextView) item(results, 1).findViewById(R.id.text)).getText().toString());

        search(screen, "nothing like this");
        waitFor(() -> screen.findViewById(R.id.emptyTextArea).getVisibility() == View.VISIBLE);
    }
}
