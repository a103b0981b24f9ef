// Stand-in for the YLH SDK's bidding report (see com.qq.e.comm.managers.GDTAdSdk).
package com.qq.e.comm.pi;

import java.util.Map;

public interface IBidding {
    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);
}
