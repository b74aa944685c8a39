/*
 * Checks, under Robolectric, what TaskRunnable does for kinds 15 to 28 and for one kind outside
 * that range. Each test builds the kind's target objects, calls run once or a few times, and
 * asserts on the side effects. Replies, scan results and delegate calls are collected in the
 * shared results list, so most tests compare that list in order. Kinds 20 and 21 act on a thread
 * of their own, which is why awaitHeld polls instead of asserting at once.
 */
package app.task

import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.metrics.IMediaMetricsManager
import android.media.metrics.MediaMetricsManager
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Parcel
import audio.AudioHolder
import bluetooth.Bluetooth
import channels.ResultHolder
import channels.ResultSink
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import futures.Completer
import metrics.Reporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import playback.AudioInit
import playback.ConnectivityMonitor
import playback.RefCounter
import playback.WakeLockHolder
import playback.WifiLockHolder
import player.Status
import routing.AudioRouter
import routing.Bridge
import routing.Formats
import routing.Router
import scanner.BarcodeHandler
import scanner.Scanner
import threads.Threads
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class TaskRunnablePlaybackTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Gathers every reply, event and status in arrival order; each test starts with an empty list
     * because JUnit creates a new test object per method.
     */
    private val results = ArrayList<Any?>()

    /**
     * Records a success as "success:<result>" and an error as "code:message:details", so a single
     * string comparison checks both the path taken and its values.
     */
    private val reply = object : ResultHolder.Reply {
        override fun success(result: Any?) { results.add("success:$result") }
        override fun error(code: String, message: String?, details: Any?) { results.add("$code:$message:$details") }
    }

    @Test
    fun kind15CompletesThenCancelsWithInterruption() {
        TaskRunnable(15, Completer.Callback { results.add("complete:$it") }, Completer.Task { results.add("cancel:$it") }).run()
        assertEquals(listOf("complete:null", "cancel:true"), results)
    }

    @Test
    fun kind16GetsTheAudioManagerThenStartsInit() {
        val init = AudioInit()
        TaskRunnable(16, context, init).run()
        assertSame(context.getSystemService(Context.AUDIO_SERVICE), AudioHolder.audioManager)
        // After the audio manager is stored, the init's ready signal must already be open.
        assertTrue(init.ready.block(0))
    }

    @Test
    fun kind17OpensBluetoothSettingsThenReplies() {
        val bluetooth = Bluetooth()
        // With no activity reference the run throws NullPointerException before any reply is sent.
        assertThrows(NullPointerException::class.java) { TaskRunnable(17, bluetooth, reply).run() }
        assertTrue(results.isEmpty())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        bluetooth.activityRef = Bluetooth.ActivityRef(activity)
        TaskRunnable(17, bluetooth, reply).run()
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).nextStartedActivity.action)
        // The settings screen is launched first, and only then is success replied with null.
        assertEquals(listOf("success:null"), results)
    }

    @Test
    fun kind18AcquiresOnlyWhenNothingHoldsAReference() {
        val counter = RefCounter()
        TaskRunnable(18, counter, "first").run()
        TaskRunnable(18, counter, "second").run()
        // The second acquire is skipped because the count is already 1, so the first tag stays
        // held.
        assertEquals(1, counter.refCount)
        assertEquals("first", counter.held)
    }

    @Test
    fun kind19RegistersAReceiverThatUpdatesTheMonitor() {
        val monitor = ConnectivityMonitor()
        // Receivers already registered are counted so that the later check measures only what
        // these runs add.
        val before = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.size
        TaskRunnable(19, monitor, context).run()
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        // Broadcasts reach the receiver only once the main looper runs its queue.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(monitor.connected)
        TaskRunnable(19, monitor, context).run()
        // Each run registers a new receiver; a second run does not reuse the first one.
        assertEquals(before + 2, shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.size)
    }

    /**
     * Polls every 10 ms for up to 5 seconds and returns the final reading, because kinds 20 and 21
     * change the lock from a thread they start.
     */
    private fun awaitHeld(held: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (!held() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        return held()
    }

    @Test
    fun kinds20And21UpdateTheLocksOnTheirOwnThreadWhileTheFlagIsSet() {
        val wake = WakeLockHolder(context)
        val wifi = WifiLockHolder(context)
        TaskRunnable(20, wake, AtomicBoolean(true)).run()
        TaskRunnable(21, wifi, AtomicBoolean(true)).run()
        assertTrue(awaitHeld { wake.manager.lock.isHeld } && awaitHeld { wifi.manager.lock.isHeld })

        // With the flag cleared no thread starts, so the locks stay as they are.
        TaskRunnable(20, wake, AtomicBoolean(false)).run()
        TaskRunnable(21, wifi, AtomicBoolean(false)).run()
        // Gives any thread that might have started time to change the locks before they are
        // checked.
        Thread.sleep(100)
        assertTrue(wake.manager.lock.isHeld && wifi.manager.lock.isHeld)
    }

    @Test
    fun kind22FinishesTheJobWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        // An empty parcel only supplies some JobParameters instance; its contents are not checked.
        TaskRunnable(22, service, JobParameters.CREATOR.createFromParcel(Parcel.obtain())).run()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun kinds23And24ForwardScanEventsAndFailThePendingRequest() {
        val scanner = Scanner()
        // With no sink set, this scan event is dropped, so only "scan" later reaches results.
        TaskRunnable(23, scanner, "dropped").run()
        scanner.sink = ResultSink { results.add(it) }
        TaskRunnable(23, scanner, "scan").run()

        val handler = BarcodeHandler()
        handler.pendingResult = reply
        TaskRunnable(24, handler, "no camera").run()
        // Kind 24 replies the error to the pending request and clears it, so the second call below
        // has nothing to fail.
        assertNull(handler.pendingResult)
        TaskRunnable(24, handler, "again").run()
        assertEquals(listOf("scan", "MOBILE_SCANNER_BARCODE_ERROR:no camera:null"), results)
    }

    @Test
    fun kinds25And26ReportToTheMetricsSession() {
        // The proxy answers getPlaybackSessionId with a fixed id and records the second argument
        // of every other call, which the assertion below shows to be the reported event.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaMetricsManager::class.java)) { _, method, args ->
            if (method.name == "getPlaybackSessionId") "session" else results.add(args[1]).let { null }
        } as IMediaMetricsManager
        val reporter = Reporter(MediaMetricsManager(service, 0).createPlaybackSession())
        val track = TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO).build()
        val state = PlaybackStateEvent.Builder().setState(PlaybackStateEvent.STATE_PLAYING).build()
        TaskRunnable(25, reporter, track).run()
        TaskRunnable(26, reporter, state).run()
        // The track change and the playback state reach the service in the order they were run.
        assertEquals(listOf(track, state), results)
    }

    @Test
    fun kinds27And28PassEventsToTheDelegate() {
        val bridge = Bridge(object : Bridge.Delegate {
            override fun onEvent(thread: Threads) { results.add(thread) }
            override fun onStatus(status: Status) { results.add(status) }
        })
        val thread = Threads()
        val status = Status()
        TaskRunnable(27, bridge, thread).run()
        TaskRunnable(28, bridge, status).run()
        // Kind 27 passes the thread object to onEvent and kind 28 passes the status to onStatus,
        // both unchanged.
        assertEquals(listOf(thread, status), results)
    }

    @Test
    fun otherKindsRepublishTheRouteWhenTheDeviceChanges() {
        val manager = context.getSystemService(AudioManager::class.java)
        val router = Router()
        val callback = AudioRouter.Callback(manager, router.Callback())
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        // This run happens before any router state is set; the empty results checked below show
        // that it publishes nothing.
        TaskRunnable(99, callback, speaker).run()

        val state = Router.State(2, 6) { results.add(it) }
        router.state = state
        // A callback without an audio manager publishes nothing, even though a state is now set.
        TaskRunnable(99, AudioRouter.Callback(null, router.Callback()), speaker).run()
        assertTrue(results.isEmpty())
        TaskRunnable(99, callback, speaker).run()
        // Two runs with the same speaker yield exactly one published Formats, in line with
        // publishing only when the device changes.
        TaskRunnable(99, callback, speaker).run()
        assertSame(speaker, state.device)
        val formats = results.single() as Formats
        // The published formats copy the state's format 2 and channel count 6, together with the
        // new device.
        assertEquals(listOf(2, 6), listOf(formats.format, formats.channels))
        assertSame(speaker, formats.device)
    }
}
