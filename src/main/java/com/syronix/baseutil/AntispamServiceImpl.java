/*
 * Exposes antispam checks, signing, key lookup and time recording as a routed service, passing
 * each call on to AntispamUtil.
 */
package com.syronix.baseutil;

import timeutil.TimeParser;

import android.content.Context;
import android.os.SystemClock;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.baseutil.api.IAntispamService;

import java.util.List;
import java.util.Map;

@Route(path = "/baseutil/baseutilService")
public class AntispamServiceImpl implements IAntispamService {
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isAntispamEnabled() {
        return AntispamUtil.isEnabled();
    }

    @Override
    public String buildAntispamSignature(List items) {
        return AntispamUtil.buildSignature(items);
    }

    @Override
    public String getAntispamKey() {
        return AntispamUtil.getKey();
    }

    @Override
    public void recordAntispamTime(Map antispamTimeRecords) {
        // The recorded time defaults to time since boot. When the map is non-null and holds the
        // fixed key, that key's string value is parsed and recorded instead, so a null map falls
        // back to the default.
        long antispam_time = SystemClock.elapsedRealtime();
        if (antispamTimeRecords != null && antispamTimeRecords.containsKey("kakorrhaphiophobia")) {
            antispam_time = TimeParser.parseTime(((String) antispamTimeRecords.get("kakorrhaphiophobia")));
        }
        AntispamUtil.recordTime(antispam_time);
    }
}
