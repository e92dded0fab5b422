package ru.vellanix.apps.ultima.screen.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.screen.PlayerActivity;

@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PlayerScratch2Test {

    private static String row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View c = rv.getChildAt(i);
        return ((TextView) c.findViewById(R.id.title)).getText() + " | " + ((TextView) c.findViewById(R.id.status)).getText() + " | liked=" + c.findViewById(R.id.like_button).isActivated();
    }

    @Test
    public void scratch() throws Exception {
        Host.standIns();
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        PlayerFragment f = (PlayerFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rv = f.getView().findViewById(R.id.playlist_recycler_view);
        Host.waitUntil(() -> rv.getAdapter().getItemCount() > 0, 10000);
        Host.runFor(4000);
        System.out.println("R0 " + row(rv, 0) + "\nR1 " + row(rv, 1) + " count=" + rv.getAdapter().getItemCount());
        java.lang.reflect.Field fa = ColorizationHelper.class.getDeclaredField("mArtUri");
        fa.setAccessible(true);
        Object art = fa.get(f.mColorizationHelper);
        System.out.println("ART " + (art == null ? null : ((ru.vellanix.apps.ultima.providers.art.ArtUri) art).getUri(100)));
        rv.getChildAt(1).findViewById(R.id.like_button).performClick();
        Host.waitUntil(() -> row(rv, 1).endsWith("true"), 5000);
        System.out.println("LIKE " + row(rv, 1));
        rv.getChildAt(1).findViewById(R.id.like_button).performClick();
        Host.waitUntil(() -> row(rv, 1).endsWith("false"), 5000);
        System.out.println("UNLIKE " + row(rv, 1));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Host.runFor(500);
        Intent share = shadowOf(a).getNextStartedActivity();
        System.out.println("SHARE " + ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        rv.getChildAt(0).findViewById(R.id.actions_button).performClick();
        Host.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent actions = shadowOf(a).getNextStartedActivity();
        System.out.println("ACTIONS " + actions.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]);
        View play = f.getView().findViewById(R.id.play_button);
        play.performClick();
        boolean on = Host.waitUntil(play::isActivated, 10000);
        System.out.println("PLAY " + on);
        play.performClick();
        boolean off = Host.waitUntil(() -> !play.isActivated(), 10000);
        System.out.println("PAUSE " + off);
    }
}
