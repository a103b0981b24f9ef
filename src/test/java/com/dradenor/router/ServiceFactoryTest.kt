/*
 * Checks that ServiceFactory finds the providers the app registers during its launcher start. It
 * looks them up by interface, expects the app's own implementations back, and expects null for an
 * interface with no provider.
 */
package com.dradenor.router

import com.dradenor.util.ChannelServiceImpl
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.aaa.launch.main_task.RLogInitImpl
import com.syronix.nlog.api.IChannelService
import com.syronix.rlog.logger.IRLogInit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceFactoryTest {

    @Test
    fun providersRegisteredByTheAppAreFoundByTheirInterface() {
        // Providers are only found after the app's start, so each test launches it first.
        AppStart.launchLauncher()

        val channel = ServiceFactory.get(IChannelService::class.java)
        assertTrue(channel is ChannelServiceImpl)
        // get and getService must hand back the same instance for one interface.
        assertSame(channel, ServiceFactory.getService(IChannelService::class.java))

        val rlog = ServiceFactory.get(IRLogInit::class.java)
        assertTrue(rlog is RLogInitImpl)
        // Logging stays off until the intro has been shown.
        assertFalse(rlog.isLogEnabled)
    }

    @Test
    fun anInterfaceWithoutProviderGivesNull() {
        AppStart.launchLauncher()

        // ArouterService has no registered provider, so getService gives null instead of throwing.
        assertNull(ServiceFactory.getService(ArouterService::class.java))
    }
}
