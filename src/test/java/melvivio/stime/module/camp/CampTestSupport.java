package melvivio.stime.module.camp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import melvivio.stime.bonihaniapp.AppTestSupport;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.main.MainActivity;

import org.junit.After;

import static melvivio.stime.module.event.EventTestSupport.*;

/**
 * Shared steps of the camp tests: a camp's home opened the way the app's callers open it
 * (MainActivity with targetCls and a Camp that holds only its number), its tabs, and laid-out
 * lists whose rows can be tapped. After each test the app's sockets are closed, so the next
 * sign-in of the same member is not taken over by this test's reconnecting client.
 */
abstract class CampTestSupport {

    @After
    public void closeApp() {
        AppTestSupport.closeApp();
    }

    /** Opens the camp's home and waits until cafe.action has answered with the camp. */
    static MainActivity openCamp(String no, String name) {
        Bundle args = new Bundle();
        args.putSerializable("camp", new Camp(no, null));
        MainActivity main = openPage(CampMainActivity.class, args);
        TextView title = main.findViewById(R.id.toolbarTitle);
        waitFor(() -> name.equals(title.getText().toString()));
        return main;
    }

    static CampMainActivity home(MainActivity main) {
        return (CampMainActivity) main.getFragment(CampMainActivity.class);
    }

    /** Selects a tab of the camp's home and returns the view of its fragment. */
    static View tab(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.tabPager)).setCurrentItem(index);
        idle();
        return home(main).getFragment(index).getView();
    }

    /** The view of the screen on top of MainActivity, once it is of the given class. */
    static View top(MainActivity main, Class<?> cls) {
        waitFor(() -> cls.isInstance(main.getTopFragment()));
        return main.getTopFragment().getView();
    }

    /** The row view of the adapter position in a laid-out RecyclerView. */
    static View item(RecyclerView list, int position) {
        waitFor(() -> layOut(list).findViewHolderForAdapterPosition(position) != null);
        return layOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Measures and lays out a list so that its rows exist, and returns its n-th child. */
    static View row(View list, int n) {
        waitFor(() -> ((ViewGroup) layOut(list)).getChildCount() > n);
        return ((ViewGroup) layOut(list)).getChildAt(n);
    }

    private static <T extends View> T layOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 40000);
        return list;
    }
}
