/*
 * Robolectric tests for the ECP app widget: setUp gives the ServerStandIn one user with two ECP
 * tasks and logs that user in. The first test builds the list rows through EcpWidgetSetService's
 * RemoteViewsFactory, reads their text and checks that the widget's list is visible. It then hands
 * EcpAppWidget a tap broadcast and checks which activity starts and with what extra. The second
 * test resets the server and expects no rows.
 */
package com.ixvelor.sfim.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.WelcomeActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcpWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = TestApp.serverWithUser("13800000053", "secret53", "Gus");
        // The first test expects this task's row before the row for 合同会签.
        server.services().addEcpTask("13800000053", "报销审批", 15, false);
        server.services().addEcpTask("13800000053", "合同会签", -1, true);
        TestApp.logIn("13800000053", "secret53");
    }

    /**
     * A missing id makes findViewById give null and so a NullPointerException; a view that is not
     * a TextView gives a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetListsThePendingTasksAndATapOpensTheApp() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers a widget inflated from appwidgetlayout with the shadow manager, so
        // getViewFor(widgetId) can later give its view for the visibility check.
        int widgetId = widgets.createWidget(EcpAppWidget.class, R.layout.appwidgetlayout);
        // the launcher binds the list to the widget's RemoteViewsService and asks it for its rows
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(EcpWidgetSetService.class)
                .onGetViewFactory(new Intent(app, EcpWidgetSetService.class));
        // Called in the order a host uses, onCreate then onDataSetChanged, before getCount is
        // read.
        rows.onCreate();
        rows.onDataSetChanged();

        List<String> subjects = new ArrayList<>();
        View first = null;
        for (int i = 0; i < rows.getCount(); i++) {
            // apply inflates the row's RemoteViews under a throwaway FrameLayout so that its
            // TextViews can be read.
            View row = rows.getViewAt(i).apply(app, new FrameLayout(app));
            subjects.add(text(row, R.id.widget_list_item_tv));
            first = first == null ? row : first;
        }
        // the normal ECP server's tasks, then the commercial one's
        assertEquals(Arrays.asList("报销审批", "合同会签"), subjects);
        assertEquals("沟通", text(first, R.id.widget_list_item_desc));
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.listview).getVisibility());

        // a row's fill-in extra goes with the template broadcast to the widget, which opens the app on that task
        Intent tap = new Intent("com.ixvelor.fslinker.action.APPWIDGET_UPDATE")
                .putExtra("com.ixvelor.sfim.ECP_WIDGET", "{\"taskid\":\"T1\",\"serviceType\":\"ecp\"}");
        // onReceive is called on a new instance instead of sending the broadcast, and the activity
        // it starts is read from the application's shadow.
        new EcpAppWidget().onReceive(app, tap);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"taskid\":\"T1\",\"serviceType\":\"ecp\"}", started.getStringExtra("com.ixvelor.sfim.ECP_WIDGET"));
    }

    @Test
    public void accountTheEcpServerDoesNotKnowGetsAnEmptyList() {
        // Here onDataSetChanged is called without onCreate and must still give zero rows.
        server.reset();
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(EcpWidgetSetService.class)
                .onGetViewFactory(new Intent(app, EcpWidgetSetService.class));
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());
    }
}
