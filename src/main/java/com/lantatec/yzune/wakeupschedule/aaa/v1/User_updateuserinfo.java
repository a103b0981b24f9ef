/*
 * Holds one boolean, res, which starts false until it is set.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;

public class User_updateuserinfo implements Serializable {

    public boolean res = false;
}
