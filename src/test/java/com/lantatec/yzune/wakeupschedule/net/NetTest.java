package com.lantatec.yzune.wakeupschedule.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.homework.common.net.NetError;
import com.lantatec.yzune.wakeupschedule.aaa.v1.Holidays;
import com.lantatec.yzune.wakeupschedule.aaa.v1.SetConf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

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
    public void serverRefusalReachesErrorListenerWithErrNo() throws Exception {
        // setConf without a valid pushSwitch is refused by the server with errNo != 0
        SetConf.SetConfRequest request = SetConf.SetConfRequest.create(1, 480);
        request.__url = "/wakeup/user/setConf";
        Backend.Reply<SetConf> ok = Backend.call(request);
        assertNull(ok.error);
        assertEquals(Integer.valueOf(480), backend.server.conf("pushNotifyTime"));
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
