package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.router.FragmentType;
import ru.vellanix.apps.ultima.router.ScreenSwitcher;
import ru.vellanix.apps.ultima.screen.PlayerActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FavScratchTest {

    private static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void screen() throws Exception {
        Intent intent = ScreenSwitcher.createFragmentIntent(RuntimeEnvironment.application, PlayerActivity.class, FragmentType.FAVOURITES);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity a = c.get();
        idle(1500);
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("FRAGMENT " + f);
        View v = f.getView();
        System.out.println("empty vis " + v.findViewById(R.id.favourites_empty).getVisibility() + " progress " + v.findViewById(R.id.favourites_progress).getVisibility());
        FavouritesProvider p = UltimaProvidersFactory.getInstance(a.getApplicationContext()).getFavouritesProvider();
        p.addItem(new RadioPlaylistItem(1L, new Date(System.currentTimeMillis() - 600000), new Song("Artist A", "Title A"))).blockingAwait();
        Thread.sleep(5);
        p.addItem(new RadioPlaylistItem(2L, new Date(System.currentTimeMillis() - 300000), new Song("Artist B", "Title B"))).blockingAwait();
        idle(1500);
        RecyclerView rv = v.findViewById(R.id.favourites_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        System.out.println("rv vis " + rv.getVisibility() + " count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            System.out.println("ROW " + ((TextView) row.findViewById(R.id.title)).getText() + " / " + ((TextView) row.findViewById(R.id.subtitle)).getText() + " / " + ((TextView) row.findViewById(R.id.status)).getText() + " liked " + row.findViewById(R.id.like_button).isActivated());
        }
        rv.getChildAt(0).findViewById(R.id.like_button).performClick();
        idle(1500);
        System.out.println("after unlike count " + rv.getAdapter().getItemCount() + " db " + p.items().blockingFirst().size());
        v.findViewById(R.id.play_button).performClick();
        idle(1000);
        System.out.println("play activated " + v.findViewById(R.id.play_button).isActivated());
        System.out.println("title " + ((TextView) v.findViewById(R.id.current_track_title)).getText());
        c.pause().stop().destroy();
    }
}
