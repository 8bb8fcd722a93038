/*
 * Shared helpers for the Robolectric tests: they start the stub server once, write the library's
 * config file, reset the cached Libs and drive the main looper. Tests call serve or configure
 * before libs(), because the reset makes Libs.obtain build a new instance that reads the file just
 * written.
 */
package net.sky.doc.unzip

import android.Manifest
import android.os.Environment
import android.os.Looper
import com.quamevo.libs.Libs
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/** stubs/server.py, started once for the test run. */
val stubHost: String by lazy {
    // Binds port 0 to learn a free port and frees it for the server. readLine blocks until the
    // server writes a line or exits.
    val port = ServerSocket(0).use { it.localPort }
    val server = ProcessBuilder("python3", "stubs/server.py", "$port").redirectErrorStream(true).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
    server.inputStream.bufferedReader().readLine()
    "http://127.0.0.1:$port"
}

/** A local port that nothing listens on. */
val downHost: String get() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"

/** Writes DADDIES.txt, lets the app read it, and drops the Libs of an earlier test so that the next obtain reads it. */
fun configure(vararg lines: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    File(Environment.getExternalStorageDirectory(), "DADDIES.txt").writeText(lines.joinToString("\n"))
    // Clears Libs' static instance field by reflection.
    Libs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

fun serve(host: String = stubHost) = configure("SWITCH_HOST=$host", "API_HOST=$host")

fun libs() = Libs.obtain(RuntimeEnvironment.getApplication())

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until done holds, for network answers that arrive from other threads. */
fun waitFor(done: () -> Boolean) {
    // Ten seconds of wall time. Each round drains the looper and sleeps 10 ms so that other
    // threads can post their answers.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
        Thread.sleep(10)
    }
}
