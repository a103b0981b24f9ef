/*
 * One-method callback that hands a VerifyResult to its implementer.
 */
package com.dradenor.approve;

import com.baidu.homework.common.utils.INoProguard;

public interface JiguangCallback extends INoProguard {

    public void loginResult(VerifyResult res);
}
