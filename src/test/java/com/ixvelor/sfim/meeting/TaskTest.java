package com.ixvelor.sfim.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private ServerStandIn server;

    @Before
    public void setUp() {
        server = Screens.colleagues("138000003", "Ann", "Bob");
        TestApp.logIn("13800000301", "pw");
    }

    @Test
    public void taskCreatedFromTheScheduleOpensItsDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("type", "3").putExtra("isStartFromCreate", true);
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.et_mission_title)).setText("Send the report");
        Screens.tap(create.getWindow().getDecorView(), create.getString(R.string.complete));
        TestApp.idle(2000);

        List<JSONObject> tasks = server.schedule().tasksOf("13800000301");
        assertEquals(1, tasks.size());
        assertEquals("Send the report", tasks.get(0).getString("taskTitle"));
        Intent detail = TestApp.nextStarted(create);
        assertEquals(TaskDetailActivity.class.getName(), TestApp.target(detail));

        TaskDetailActivity shown = Robolectric.buildActivity(TaskDetailActivity.class, detail).setup().get();
        TestApp.idle(2000);
        assertTrue(Screens.shows(shown.getWindow().getDecorView(), "Send the report"));
    }

    @Test
    public void taskWithoutTitleIsRefusedBeforeAnyRequest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("type", "3").putExtra("isStartFromCreate", true);
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class, intent).setup().get();
        Screens.tap(create.getWindow().getDecorView(), create.getString(R.string.complete));
        TestApp.idle(1000);

        assertEquals(create.getString(R.string.task_title_null), ShadowToast.getTextOfLatestToast());
        assertTrue(server.schedule().tasksOf("13800000301").isEmpty());
        assertEquals(null, TestApp.nextStarted(create));
    }
}
