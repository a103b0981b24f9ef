package com.lantatec.yzune.wakeupschedule

/**
 * Robolectric gives each test a new app and data folder: the database singleton must follow (reset
 * before a test too, in case an earlier test left one open on its own folder).
 */
object TestDatabase {
    fun reset() {
        // Reads the private static field "instance" by name; renaming it makes this throw
        // NoSuchFieldException.
        val field = AppDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        // Removing the file makes the next open build a new database with its default table.
        context.deleteDatabase("wakeup")
        // Opened here on this test's app: code that still holds an earlier test's context (statics outlive
        // Robolectric's per-test app) would otherwise open the singleton in that test's data folder.
        AppDatabase.getDatabase(context)
    }
}

/** Runs the main looper until [condition] holds (the database answers on its own threads). */
fun waitUntil(condition: () -> Boolean) = com.lantatec.yzune.wakeupschedule.net.Backend.idleUntil { condition() }
