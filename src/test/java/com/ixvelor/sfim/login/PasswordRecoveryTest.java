/*
 * Drives password recovery through the real screens and checks the result on the server object
 * that TestApp seeds. One test starts from the login screen's forgot-password link. The other
 * starts from sign-up with a mobile that is already registered. Each screen is built by
 * Robolectric from the intent the previous screen started, so the steps must run in order. After
 * each click that reaches the server, TestApp.idle lets the queued work finish before the next
 * intent or value is read.
 */
package com.ixvelor.sfim.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    /**
     * Both tests use this one account number, and each seeds its own user with it through
     * serverWithUser.
     */
    private static final String MOBILE = "13800000004";

    /** Login → forgot password → SMS code → new password → log in with it. */
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ServerStandIn server = TestApp.serverWithUser(MOBILE, "oldpass1", "Di");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_num)).setText(MOBILE);
        login.findViewById(R.id.forget_pwd).performClick();
        Intent toCode = TestApp.nextStarted(login);
        assertEquals(VerificationCodeActivity.class.getName(), TestApp.target(toCode));

        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, toCode).setup().get();
        ((EditText) code.findViewById(R.id.phone_num)).setText(MOBILE);
        code.findViewById(R.id.auth_code_btn).performClick();
        TestApp.idle(1500);
        ((EditText) code.findViewById(R.id.verification_code)).setText(server.smsCode(MOBILE, "forget"));
        // The code typed before this click is read back from the server under the "forget" kind,
        // the same kind the register path below uses for a known mobile.
        code.findViewById(R.id.next_action).performClick();
        TestApp.idle(1500);
        Intent toPassword = TestApp.nextStarted(code);
        assertEquals(SetPwdActivity.class.getName(), TestApp.target(toPassword));

        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, toPassword).setup().get();
        ((EditText) setPwd.findViewById(R.id.password)).setText("newpass123");
        setPwd.findViewById(R.id.submit).performClick();
        TestApp.idle(1500);

        assertEquals("newpass123", server.password(MOBILE));
        // This proves the reset end to end: a fresh login with the new password must land on
        // MainActivity, not just change the stored value.
        assertEquals(MainActivity.class.getName(), TestApp.target(TestApp.logIn(MOBILE, "newpass123")));
    }

    /** Login → register with a mobile already registered → the reset code sent to it → new password. */
    @Test
    public void registeringAKnownMobileResetsItsPasswordWithTheCodeSent() {
        ServerStandIn server = TestApp.serverWithUser(MOBILE, "oldpass1", "Di");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class,
                TestApp.nextStarted(login)).setup().get();
        ((EditText) code.findViewById(R.id.phone_num)).setText(MOBILE);
        code.findViewById(R.id.auth_code_btn).performClick();
        TestApp.idle(1500);
        ((EditText) code.findViewById(R.id.verification_code)).setText(server.smsCode(MOBILE, "forget"));
        ((CheckBox) code.findViewById(R.id.usage_protocol)).setChecked(true);
        // Only the register path ticks the usage agreement box before Next; the forgot-password
        // test never touches it.
        code.findViewById(R.id.next_action).performClick();
        TestApp.idle(1500);

        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, TestApp.nextStarted(code)).setup().get();
        ((EditText) setPwd.findViewById(R.id.password)).setText("newpass123");
        setPwd.findViewById(R.id.submit).performClick();
        TestApp.idle(1500);
        // Only the stored password is checked here, since the first test already covers logging in
        // with it.
        assertEquals("newpass123", server.password(MOBILE));
    }
}
