package dev.sollarel.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import dev.sollarel.MainActivity
import dev.sollarel.data.ApiEndpoints
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the host's part of running the app here. It brings up both stub servers,
 * points the app's endpoints at them, starts MainActivity under Robolectric, lets it load for a
 * few seconds and writes what it shows to target/app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        StubServer.catalog().use { catalog ->
            StubServer.github().use { github ->
                RuntimeEnvironment.getApplication().getSharedPreferences(ApiEndpoints.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(ApiEndpoints.CATALOG_KEY, catalog.baseUrl)
                    .putString(ApiEndpoints.GITHUB_KEY, github.baseUrl)
                    .commit()
                val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                repeat(40) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(100)
                }
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val out = File("target/app.png").apply { parentFile?.mkdirs() }
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("The app's screen: ${out.absolutePath}")
            }
        }
    }
}
