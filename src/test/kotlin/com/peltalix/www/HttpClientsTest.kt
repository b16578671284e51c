/*
 * Logs in twice through AppTest.logIn. A wrong password must leave no stored user, and the right
 * one must store the account name with a non-empty token.
 */
package com.peltalix.www

import com.peltalix.www.app.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpClientsTest : AppTest() {
    @Test
    fun loginThroughApiFailsOnWrongPasswordAndGivesTokenOnRightOne() {
        logIn(password = "wrong")
        assertNull(AppInfo.getUser())
        logIn()
        assertEquals("demo", AppInfo.getUser()!!.loginName)
        assertTrue(AppInfo.getToken().isNotEmpty())
    }
}
