package com.ixvelor.sfim.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh server holding this one user.
        TestApp.serverWithUser("13800000001", "secret1", "Ada");
    }

    @Test
    public void rightPasswordOpensMainScreen() {
        assertEquals(MainActivity.class.getName(), TestApp.target(TestApp.logIn("13800000001", "secret1")));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        assertNull(TestApp.logIn("13800000001", "nope"));
        // The toast carries the server's message text as sent, not a local string resource.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_num)).setText("13800000001");
        // No password is typed, so the form refuses locally: a toast shows and no activity starts.
        login.findViewById(R.id.login).performClick();
        TestApp.idle(500);
        assertEquals(login.getString(R.string.accountorpsdisempity), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.nextStarted(login));
    }

    /** The keyboard's Next on the password (a null key event) leaves the form up; its Done then logs in. */
    @Test
    public void keyboardActionsOnPasswordKeepTheFormAndDoneLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_num)).setText("13800000001");
        EditText password = login.findViewById(R.id.password);
        password.setText("secret1");
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TestApp.idle(500);
        assertNull(TestApp.nextStarted(login));
        assertFalse(login.isFinishing());
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A longer wait, since the login request and the main screen's start both follow Done.
        TestApp.idle(3000);
        assertEquals(MainActivity.class.getName(), TestApp.target(TestApp.nextStarted(login)));
    }

    /** Login → register → area code: the list draws the server's codes, and the one tapped comes back to the form. */
    @Test
    public void registerFormTakesTheAreaCodeTappedInTheList() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        VerificationCodeActivity register = Robolectric.buildActivity(VerificationCodeActivity.class,
                TestApp.nextStarted(login)).setup().get();
        register.findViewById(R.id.area_code).performClick();
        // The area screen is started for a result; its intent is kept so the result can later be
        // returned against it.
        ShadowActivity.IntentForResult toAreas = shadowOf(register).getNextStartedActivityForResult();
        SelectAreaCodeActivity areas = Robolectric.buildActivity(SelectAreaCodeActivity.class, toAreas.intent).setup().get();
        TestApp.idle(1500);

        ListView list = (ListView) areas.findViewById(R.id.listview);
        // getChildAt(0) is the first laid-out row, which must show the "+1" entry from the
        // server's codes.
        View row = list.getChildAt(0);
        assertEquals("美国", ((TextView) row.findViewById(R.id.area)).getText().toString());
        assertEquals("+1", ((TextView) row.findViewById(R.id.code)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Robolectric does not pass results between activities, so the area screen's result code
        // and intent are handed to the register screen by hand.
        shadowOf(register).receiveResult(toAreas.intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("+1", ((TextView) register.findViewById(R.id.area_code)).getText().toString());
    }
}
