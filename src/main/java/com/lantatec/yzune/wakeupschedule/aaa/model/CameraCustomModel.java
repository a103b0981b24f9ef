/*
 * A serializable holder for a single flag that starts false.
 */
package com.lantatec.yzune.wakeupschedule.aaa.model;

import java.io.Serializable;

public class CameraCustomModel implements Serializable {
    public boolean isFromAction = false;

}
