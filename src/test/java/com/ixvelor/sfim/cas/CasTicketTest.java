/*
 * Checks CAS tickets against the server double. The right password yields a ticket-granting ticket
 * stored in preferences "SFEXP", a service ticket is granted from it, and SessionExpiryTask
 * exchanges it once its stored expiry is near. A wrong password yields no SUCCESS status. Each
 * test registers and logs in the user first.
 */
package com.ixvelor.sfim.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.cas.auth.CasUtils;
import com.ixvelor.sfim.cas.model.GrantServiceResp;
import com.ixvelor.sfim.cas.model.LoginResp;
import com.ixvelor.sfim.cas.model.LoginStatus;
import com.ixvelor.sfim.cas.model.TicketStatus;
import com.ixvelor.sfim.common.task2.SessionExpiryTask;
import com.ixvelor.sfim.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CasTicketTest {

    private static final String MOBILE = "13800000005";

    private String tgt() {
        // Reads the stored ticket-granting ticket. Comparing the value before and after the task
        // shows whether it was exchanged.
        return PreferenceUtil.getString(NimApplication.getInstance(), "SFEXP", "TGT");
    }

    /** A logged-in user gets a ticket-granting ticket, service tickets from it, and a new one near its expiry. */
    @Test
    public void ticketsAreGrantedAndRenewedBeforeExpiry() {
        TestApp.serverWithUser(MOBILE, "secret5", "Eve");
        TestApp.logIn(MOBILE, "secret5");

        // Called directly after the app login, so the TGT read next comes from this call.
        LoginResp login = CasUtils.login(MOBILE, "secret5");
        assertEquals(LoginStatus.SUCCESS, login.getStatus());
        String first = tgt();
        assertNotNull(first);

        // Only the status and a non-empty ticket are checked, not its value.
        GrantServiceResp service = CasUtils.getTicketBySystemUrl("http://127.0.0.1:18080/app");
        assertEquals(TicketStatus.SUCCESS, service.getStatus());
        assertFalse(service.getSt() == null || service.getSt().isEmpty());

        // An expiry under three days away makes the 5-minute task exchange the ticket.
        PreferenceUtil.putString(NimApplication.getInstance(), "SFEXP", "expiredTime",
                String.valueOf(System.currentTimeMillis() + 60_000));
        // The assertion right after execute requires the exchange to be finished when the call
        // returns.
        new SessionExpiryTask().execute();
        assertNotEquals(first, tgt());
    }

    @Test
    public void wrongPasswordGetsNoTicket() {
        TestApp.serverWithUser(MOBILE, "secret5", "Eve");
        TestApp.logIn(MOBILE, "secret5");
        // Only "not SUCCESS" is asserted, so any failure status passes.
        assertNotEquals(LoginStatus.SUCCESS, CasUtils.login(MOBILE, "wrong9").getStatus());
    }
}
