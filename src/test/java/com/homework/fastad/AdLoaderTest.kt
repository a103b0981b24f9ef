/*
 * Checks that AdLoader turns the server's creative for a code position into a RenderModel, or else
 * into an error code. Each test sets a creative on the Backend rule's server for a code position
 * id. It then calls load, which builds an AdSlot for the api network, starts AdLoader.load with a
 * Result callback and idles until one of Result's two fields is set.
 */
package com.homework.fastad

import adloader.AdLoadCallback
import adloader.AdLoader
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.lantatec.yzune.wakeupschedule.net.Backend
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {

    @get:Rule
    val backend = Backend()

    /**
     * Records whichever callback arrives; load treats a non-null model or a non-null code as the
     * end of the load.
     */
    private class Result : AdLoadCallback {
        var model: RenderModel? = null
        var code: Int? = null
        override fun onLoaded(apiAdModel: RenderModel) {
            model = apiAdModel
        }

        override fun onError(code: Int, desc: String?) {
            this.code = code
        }
    }

    private fun load(codePosId: String): Result {
        // The ad position id is fixed at 3001 and the network id at api; only the code position id
        // changes between tests.
        val slot = AdSlot(CodePos().apply { this.codePosId = codePosId; adnId = "api" }, AdPos().apply { adId = "3001" })
        val result = Result()
        AdLoader.load(slot, FastAdType.FLOW.adType, null, result)
        // AdLoader.load reports through the callback rather than a return value, so without this
        // wait the asserts would run before any result exists.
        Backend.idleUntil { result.model != null || result.code != null }
        return result
    }

    @Test
    fun materialOfTheCodePositionComesFromTheServer() {
        backend.server.setAdCreative("api-1", AdBackend.imageCreative("Spring sale"))

        val result = load("api-1")

        assertNull(result.code)
        assertEquals("Spring sale", result.model!!.adMaterial.title)
        assertEquals(1, result.model!!.adMaterial.fileList[0].fileType)
        assertEquals("api-1", result.model!!.codePosId)
    }

    @Test
    fun noCreativeAndNoFileAreErrors() {
        // A code position with no creative on the server gives the server's not-found code, while
        // a creative whose fileList is empty gives AdLoader's own no-material code.
        assertEquals(BackendServer.ERR_NOT_FOUND, load("api-none").code)

        backend.server.setAdCreative("api-2", mapOf("adMaterial" to mapOf("title" to "empty", "fileList" to emptyList<Any>())))
        assertEquals(AdLoader.ERROR_NO_MATERIAL, load("api-2").code)
    }
}
