package com.ixvelor.sfim.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestApp.serverWithUser("13800000001", "secret1", "Ada");
    }

    @Test
    public void rightPasswordOpensMainScreen() {
        assertEquals(MainActivity.class.getName(), TestApp.target(TestApp.logIn("13800000001", "secret1")));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        assertNull(TestApp.logIn("13800000001", "nope"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_num)).setText("13800000001");
        login.findViewById(R.id.login).performClick();
        TestApp.idle(500);
        assertEquals(login.getString(R.string.accountorpsdisempity), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.nextStarted(login));
    }
}
