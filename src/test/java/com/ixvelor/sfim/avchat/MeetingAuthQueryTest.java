package com.ixvelor.sfim.avchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.avchat.meeting.MeetingAuthQuery;
import com.ixvelor.sfim.avchat.model.MeetingAuthBean;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class MeetingAuthQueryTest {

    private final List<Object> answers = new ArrayList<>();

    @Test
    public void authorisationsOfTheUserComePageByPage() {
        ServerStandIn server = TestApp.serverWithUser("13800000501", "pw", "Ann");
        String room = server.schedule().addVideoAuth("13800000501", "Board room");
        server.schedule().addVideoAuth("13800000501", "Training room");
        TestApp.logIn("13800000501", "pw");

        query(1, 1);
        query(2, 1);

        BaseEntity<List<MeetingAuthBean>> first = entity(0);
        assertTrue(first.success);
        assertEquals(1, first.obj.size());
        assertEquals("Board room", first.obj.get(0).authName);
        assertEquals(room, first.obj.get(0).authCode);
        assertEquals("Training room", entity(1).obj.get(0).authName);
    }

    private void query(Integer page, Integer size) {
        new MeetingAuthQuery().queryAuth(page, size, new ResultCallback<BaseEntity<List<MeetingAuthBean>>>() {
            @Override
            public void onSuccess(BaseEntity<List<MeetingAuthBean>> value) {
                answers.add(value);
            }

            @Override
            public void onError(Throwable error) {
                answers.add(error);
            }
        });
        TestApp.idle(1500);
    }

    @SuppressWarnings("unchecked")
    private BaseEntity<List<MeetingAuthBean>> entity(int i) {
        return (BaseEntity<List<MeetingAuthBean>>) answers.get(i);
    }
}
