/*
 * Drives the boss online column end to end against the server double. The enabled member publishes
 * a text-and-photo moment and then sees it listed, with the delete control and the full-size
 * viewer, while a colleague in the same company sees the column without the publish button. setUp
 * puts two accounts into one company, enables the column for the first, and registers the native
 * service "lbzx". openColumn logs in, refreshes CarouselStore, and opens the column through
 * ServiceUtils from a blank activity. find walks view trees to reach widgets that are located by
 * type and text rather than by id.
 */
package com.ixvelor.sfim.bossonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.moment.activity.MomentPic;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BossOnlineTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.server();
        server.addAccount("13800000055", "secret55", "Ida");
        server.addAccount("13800000056", "secret56", "Jon");
        long company = server.addCompany("Ixvelor");
        server.addMember(company, "13800000055", "Office", "J001");
        server.addMember(company, "13800000056", "Office", "J002");
        // Only the first member is enabled, which is what separates the two tests' outcomes on
        // publish_edit.
        server.services().enableBossOnline("13800000055", "老板在线");
        server.services().addService("lbzx", "老板在线", "3", "", true);
    }

    /** Logs in and opens the boss online column the way the services tab does (native service "lbzx"). */
    private GenericFragmnetActivity openColumn(String mobile, String password) {
        TestApp.logIn(mobile, password);
        // The store is refreshed, and idled on, before openServiceByCode looks the code up.
        CarouselStore.refresh(true);
        TestApp.idle(1000);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceUtils.openServiceByCode(from, "lbzx");
        // The column is built from the intent that openServiceByCode started, so it receives the
        // same extras it would on a device.
        GenericFragmnetActivity column = Robolectric.buildActivity(GenericFragmnetActivity.class,
                TestApp.nextStarted(from)).setup().get();
        TestApp.idle(2000);
        return column;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first search. With text null, it returns the first view of the type. With non-null
        // text, the view is cast to TextView, so type must be TextView or a subclass.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // A leaf fails the instanceof check and never enters the loop. A null result means the
        // subtree holds no match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void editorPublishesAMomentThatTheColumnShows() throws Exception {
        GenericFragmnetActivity column = openColumn("13800000055", "secret55");
        View publish = column.findViewById(R.id.publish_edit);
        assertEquals(View.VISIBLE, publish.getVisibility());

        publish.performClick();
        // The intent is kept so that it can be handed back as the request when the column receives
        // the result.
        Intent request = TestApp.nextStarted(column);
        GenericFragmnetActivity editor = Robolectric.buildActivity(GenericFragmnetActivity.class, request).setup().get();
        View page = editor.getWindow().getDecorView();
        // The editor's first EditText in tree order takes the moment's text.
        find(page, EditText.class, null).setText("季度目标已达成");
        find(page, TextView.class, editor.getString(R.string.dickonline_localphoto)).performClick();
        File photo = new File(editor.getCacheDir(), "goal.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 40 by 30 size is checked again in the viewer, which proves the picture
            // round-trips at full size.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the request that the local-photo button started with the file's Uri, as a picker
        // would.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        find(page, TextView.class, editor.getString(R.string.dickonline_publish)).performClick();
        TestApp.idle(1500);
        assertEquals(Collections.singletonList("季度目标已达成"), server.services().bossMomentTexts("13800000055"));
        assertTrue(editor.isFinishing());

        // Delivers RESULT_OK for the publish request. After that, the column is expected to list
        // the new moment.
        shadowOf(column).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.idle(1500);
        assertNotNull(find(column.getWindow().getDecorView(), TextView.class, "季度目标已达成"));
        assertEquals(View.VISIBLE, column.findViewById(R.id.delete).getVisibility()); // the editor may delete it
        assertEquals(View.VISIBLE, column.findViewById(R.id.one_pic).getVisibility());
        column.findViewById(R.id.one_pic).performClick(); // the picture opens full size, from its address
        MomentPic viewer = Robolectric.buildActivity(MomentPic.class, TestApp.nextStarted(column)).setup().get();
        TestApp.idle(1500);
        // The viewer's ImageView must hold a BitmapDrawable, whose size must match the photo
        // written above.
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void colleagueSeesTheColumnButCannotPublish() {
        GenericFragmnetActivity column = openColumn("13800000056", "secret56");
        // GONE, not merely invisible, for a member the column is not enabled for.
        assertEquals(View.GONE, column.findViewById(R.id.publish_edit).getVisibility());
    }
}
