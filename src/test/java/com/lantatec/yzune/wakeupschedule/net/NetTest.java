package com.lantatec.yzune.wakeupschedule.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.homework.common.net.NetError;
import com.lantatec.yzune.wakeupschedule.aaa.v1.Holidays;
import com.lantatec.yzune.wakeupschedule.aaa.calendar.model.CalendarDeleted;
import com.lantatec.yzune.wakeupschedule.aaa.calendar.model.CalendarSynchronize;
import com.lantatec.yzune.wakeupschedule.aaa.v1.Saas_submit_logout;
import com.lantatec.yzune.wakeupschedule.aaa.v1.TokenLoginToken;
import com.lantatec.yzune.wakeupschedule.aaa.v1.Tokenloginv2;
import com.lantatec.yzune.wakeupschedule.aaa.v1.Update;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void holidaysRequestComesBackParsed() throws Exception {
        backend.server.setHolidays(2026, 1, 40, List.of(
                Map.of("desc", "National Day", "enable", 1, "start", 20261001, "end", 20261007)));

        Backend.Reply<Holidays> reply = Backend.call(Holidays.HolidaysRequest.create());

        assertNull(reply.error);
        assertEquals(2026, reply.response.year);
        assertEquals(40, reply.response.grayDegree);
        assertEquals(1, reply.response.holidays.size());
        Holidays.HolidaysItem item = reply.response.holidays.get(0);
        assertEquals("National Day", item.desc);
        assertEquals(20261001, item.start);
        assertEquals(20261007, item.end);
    }

    @Test
    public void holidaysUpdateIsReadBack() throws Exception {
        String list = "[{\"desc\":\"Spring\",\"enable\":0,\"start\":20260215,\"end\":20260222}]";
        assertNull(Backend.call(Update.UpdateRequest.create("0", "60", list)).error);

        Backend.Reply<Holidays> reply = Backend.call(Holidays.HolidaysRequest.create());

        assertEquals(0, reply.response.dndSwitch);
        assertEquals(60, reply.response.grayDegree);
        assertEquals("Spring", reply.response.holidays.get(0).desc);
        assertEquals(0, reply.response.holidays.get(0).enable);
    }

    @Test
    public void loginCodeIsIssuedAndChecked() throws Exception {
        assertNull(Backend.call(TokenLoginToken.Request.build("p1")).error);
        String code = backend.server.issuedCode("p1");

        // A wrong code is refused: errNo != 0 reaches the error listener with the server's message.
        Backend.Reply<Tokenloginv2> wrong = Backend.call(Tokenloginv2.Request.build("p1", code.equals("000000") ? "111111" : "000000"));
        assertNull(wrong.response);
        assertEquals(BackendServer.ERR_WRONG_CODE, wrong.error.getErrorCode().getCode());
        assertEquals("wrong code", wrong.error.getErrorCode().getErrorInfo());

        Backend.Reply<Tokenloginv2> right = Backend.call(Tokenloginv2.Request.build("p1", code));
        assertNull(right.error);
        assertTrue(backend.server.isLoggedIn(right.response.zybuss));

        assertNull(Backend.call(Saas_submit_logout.LogoutRequest.create(right.response.zybuss)).error);
        assertFalse(backend.server.isLoggedIn(right.response.zybuss));
    }

    @Test
    public void calendarSynchronizeAndDelete() throws Exception {
        String list = "[{\"calendarId\":\"c1\",\"name\":\"Exam\"},{\"calendarId\":\"c2\",\"name\":\"Trip\"}]";
        assertNull(Backend.call(CalendarSynchronize.SynchronizeRequest.create(list, "0")).error);
        assertNull(Backend.call(CalendarDeleted.DeletedRequest.create("c1")).error);

        assertEquals(List.of("c2"), backend.server.calendarIds());
    }

    @Test
    public void noServerReachesErrorListener() throws Exception {
        backend.server.stop();
        System.setProperty("wakeup.host", backend.server.url());

        Backend.Reply<Holidays> reply = Backend.call(Holidays.HolidaysRequest.create());

        assertNull(reply.response);
        assertEquals(NetError.NETWORK_ERROR, reply.error.getErrorCode().getCode());
    }
}
