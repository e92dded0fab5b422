package ru.vellanix.apps.ultima.screen.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.screen.PlayerActivity;

@RunWith(AppTestRunner.class)
public class PlayerScratchTest {

    private static String rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            b.append(((TextView) c.findViewById(R.id.title)).getText()).append(" | ")
                    .append(((TextView) c.findViewById(R.id.subtitle)).getText()).append(" | ")
                    .append(((TextView) c.findViewById(R.id.status)).getText()).append(" | liked=")
                    .append(c.findViewById(R.id.like_button).isActivated()).append('\n');
        }
        return b.toString();
    }

    @Test
    public void scratch() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.standIns();
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        PlayerFragment f = (PlayerFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rv = f.getView().findViewById(R.id.playlist_recycler_view);
        Host.waitUntil(() -> rv.getAdapter().getItemCount() > 0, 10000);
        Host.runFor(3000);
        System.out.println("ROWS count=" + rv.getAdapter().getItemCount() + "\n" + rows(rv));
        try {
            java.lang.reflect.Field fa = ColorizationHelper.class.getDeclaredField("mArtUri");
            fa.setAccessible(true);
            Object art = fa.get(f.mColorizationHelper);
            java.lang.reflect.Field fi = ColorizationHelper.class.getDeclaredField("mImageUri");
            fi.setAccessible(true);
            System.out.println("ART " + (art == null ? null : ((ru.vellanix.apps.ultima.providers.art.ArtUri) art).getUri(100)) + " image=" + fi.get(f.mColorizationHelper));
        } catch (Exception e) { throw new RuntimeException(e); }

        View play = f.getView().findViewById(R.id.play_button);
        System.out.println("PLAY before " + play.isActivated());
        play.performClick();
        boolean on = Host.waitUntil(play::isActivated, 10000);
        System.out.println("PLAY after tap " + on);
        android.support.v4.media.session.MediaControllerCompat mc = android.support.v4.media.session.MediaControllerCompat.getMediaController(a);
        System.out.println("CONTROLLER " + mc + " state=" + (mc == null ? null : mc.getPlaybackState()) + " meta=" + (mc == null || mc.getMetadata() == null ? null : mc.getMetadata().getDescription()));
        mc.getTransportControls().playFromMediaId("ID_LIVE_STREAM", null);
        Host.runFor(5000);
        System.out.println("DIRECT state=" + mc.getPlaybackState() + " meta=" + (mc.getMetadata() == null ? null : mc.getMetadata().getDescription()) + " btn=" + play.isActivated());
        play.performClick();
        boolean off = Host.waitUntil(() -> !play.isActivated(), 10000);
        System.out.println("PLAY after 2nd tap paused=" + off);

        rv.getChildAt(1).findViewById(R.id.like_button).performClick();
        Host.waitUntil(() -> rows(rv).split("\n")[1].endsWith("true"), 5000);
        System.out.println("AFTER LIKE\n" + rows(rv));
        rv.getChildAt(1).findViewById(R.id.like_button).performClick();
        Host.waitUntil(() -> rows(rv).split("\n")[1].endsWith("false"), 5000);
        System.out.println("AFTER UNLIKE\n" + rows(rv));

        f.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Host.runFor(500);
        Intent share = shadowOf(a).getNextStartedActivity();
        System.out.println("SHARE " + share + " " + ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        f.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("SHEET " + d + " items=" + d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(1);
        System.out.println("INFO " + shadowOf(a).getNextStartedActivity());

        rv.getChildAt(0).findViewById(R.id.actions_button).performClick();
        Host.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent actions = shadowOf(a).getNextStartedActivity();
        System.out.println("ACTIONS " + actions + " " + actions.getExtras());
        android.os.Parcelable[] init = actions.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        System.out.println("ACTIONS initial " + (init == null ? null : init[0]));
    }
}
