/*
 * Checks, under Robolectric, what TaskRunnable does for kinds 0 to 14, mostly by running one task
 * against real or small test objects and asserting on their state or on the shared results list.
 * The capture tests depend on order: a request's capture future is completed before kind 5 or 6
 * runs. Results posted to the main thread appear only after idle drains the main looper. Delivery
 * through the callback's executor is visible because that executor first records the word
 * "executor".
 */
package app.task

import android.graphics.Bitmap
import app.webview.ChannelError
import android.net.Uri
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import capture.CameraController
import capture.CaptureRequest
import capture.CaptureSession
import capture.SessionTracker
import channels.ResultSink
import core.Cache
import core.Entry
import core.ListenerHolder
import core.Loader
import core.Pool
import events.Dispatcher
import operations.OpsHost
import operations.OpsManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stream.Event
import support.LiveBridge
import webview.DefaultInstanceBridge
import webview.JsChannel
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val results = ArrayList<Any?>()

    /**
     * Records each outcome in results; its executor logs "executor" and then runs the command
     * inline, so a test can tell which deliveries went through it.
     */
    private val callback = object : CaptureRequest.Callback {
        override fun executor() = java.util.concurrent.Executor { results.add("executor"); it.run() }
        override fun onCaptured(image: Bitmap) { results.add(image) }
        override fun onSaved(output: Uri?) { results.add(output) }
        override fun onError(error: TaskException) { results.add(error) }
    }

    /**
     * Runs everything queued on the main looper; kind 5 posts its results there.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun kind0HandsTheRequestToItsListener() {
        val request = NativeRequest()
        TaskRunnable(0, request, core.RequestSink.Listener { results.add(it) }).run()
        assertSame(request, results.single())
    }

    @Test
    fun kind1ShutsDownSchedulerPoolAndThread() {
        val thread = HandlerThread("camera").apply { start() }
        val pool = Executors.newSingleThreadExecutor()
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        // The holder gets a scheduler, a handler thread and a wrapped pool; all three are shut
        // down, and the callback receives null.
        TaskRunnable(1, ThreadHolder(scheduler, thread, LockedExecutor(pool)), futures.Completer.Callback { results.add(it) }).run()
        // Waits up to 5 seconds, since the thread may still be ending when run returns.
        thread.join(5000)
        assertTrue(scheduler.isShutdown && pool.isShutdown && !thread.isAlive)
        assertEquals(listOf(null), results)

        val running = Executors.newSingleThreadExecutor()
        val idleScheduler = Executors.newSingleThreadScheduledExecutor()
        TaskRunnable(1, ThreadHolder(idleScheduler, null, LockedExecutor(running)), futures.Completer.Callback { results.add(it) }).run()
        assertTrue(idleScheduler.isShutdown)
        // Without a handler thread the scheduler is still shut down but this pool keeps running,
        // and the callback still receives null.
        assertFalse(running.isShutdown)
        assertEquals(listOf(null, null), results)
        running.shutdown()
    }

    @Test
    fun kind2TellsTheConsumerItsSurfaceWasNotUsed() {
        val surface = Surface(android.graphics.SurfaceTexture(0))
        TaskRunnable(2, consumers.SurfaceConsumer { results.add(it) }, surface).run()
        val event = results.single() as SurfaceEvent
        // The consumer receives one event that has code 3 and carries the same surface.
        assertEquals(3, event.code)
        assertSame(surface, event.surface)
    }

    @Test
    fun kind3PostsTheMessageOnlyForAKnownChannel() {
        val sent = ArrayList<Pair<String, Any?>>()
        lateinit var bridge: DefaultInstanceBridge
        // The messenger decodes each outgoing message into a (name, value) pair in sent, and
        // always replies with an encoded three-element error list, so the registered channel's
        // call ends in a logged error with code "code".
        bridge = DefaultInstanceBridge { name, message, reply ->
            sent.add(name to bridge.decode(message))
            reply(bridge.encode(listOf("code", "failed", null)))
        }
        val unknown = JsChannel(JsChannel.Api(bridge))
        // The channel was never registered, so nothing is sent; the first logged code below,
        // missing-instance-error, comes from this run.
        TaskRunnable(3, unknown, "lost").run()
        assertTrue(sent.isEmpty())

        val channel = JsChannel(JsChannel.Api(bridge))
        // Registering gives the channel an identifier, which lets the codec encode it and decode
        // it back to the same object.
        bridge.instanceManager.addInstance(channel)
        TaskRunnable(3, channel, "hello").run()
        // The message carries the channel itself and the text as a two-item list.
        assertEquals(listOf("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage" to listOf(channel, "hello")), sent)
        val logged = ShadowLog.getLogsForTag("ReplyHandler").map { (it.throwable as ChannelError).code }
        // Each failure reaches ReplyHandler's log as a ChannelError, in run order.
        assertEquals(listOf("missing-instance-error", "code"), logged)
    }

    @Test
    fun kind4DispatchesTheEvent() {
        val dispatcher = Dispatcher()
        dispatcher.listeners.add { results.add(it) }
        val event = Event()
        TaskRunnable(4, dispatcher, event).run()
        assertSame(event, results.single())
    }

    /**
     * Completes the request's capture future first, then runs kind 5 with bytes 1, 2, 3 against a
     * controller whose config lists outputs 0 to outputs-1; controller lets a test supply a
     * subclass that fails.
     */
    private fun capture(file: File?, outputs: Int, controller: ((CameraController.Config) -> CameraController)? = null): CaptureRequest {
        val request = CaptureRequest(null, file, callback)
        request.captureProcessor.capture.future.complete(null)
        val config = CameraController.Config(List(outputs) { it })
        TaskRunnable(5, (controller ?: ::CameraController)(config), CameraController.Request(request, byteArrayOf(1, 2, 3))).run()
        return request
    }

    @Test
    fun kind5DeliversTheImageOrTheSavedOutputOnTheMainThread() {
        capture(null, 1)
        // Nothing is delivered until the main looper runs.
        assertTrue(results.isEmpty())
        idle()
        // With no file, the result is the captured bitmap.
        assertTrue(results.single() is Bitmap)

        val file = folder.newFile()
        capture(file, 1)
        idle()
        assertEquals(Uri.fromFile(file), results[1])
        // With a file, the saved Uri is delivered and the bytes are written to that file.
        assertArrayEquals(byteArrayOf(1, 2, 3), file.readBytes())

        val both = capture(folder.newFile(), 2)
        idle()
        // With two outputs, one run delivers nothing, so the count stays at the two earlier
        // results.
        assertEquals(2, results.size)
        TaskRunnable(5, CameraController(CameraController.Config(listOf(0, 1))), CameraController.Request(both, byteArrayOf(4))).run()
        idle()
        // A second run on the same request then delivers the saved Uri.
        assertEquals(Uri.fromFile(both.file), results[2])
    }

    @Test
    fun kind5ReportsProcessingFailures() {
        val failure = TaskException(1, "write", null)
        for (thrown in listOf(failure, IllegalStateException("x"), OutOfMemoryError())) {
            capture(null, 1) { config ->
                object : CameraController(config) {
                    // Each controller throws one of the three failures from process.
                    override fun process(request: Request): Bitmap = throw thrown
                }
            }
        }
        idle()
        val errors = results.filterIsInstance<TaskException>()
        assertSame(failure, errors[0])
        // A TaskException is passed on as it is, while an IllegalStateException and an
        // OutOfMemoryError are wrapped with the messages shown, in the order thrown.
        assertEquals(listOf("Processing failed.", "Processing failed due to low memory."), errors.drop(1).map { it.message })
    }

    @Test
    fun kind6ReportsAnErrorOnceOnTheCallbacksExecutor() {
        val request = CaptureRequest(null, null, callback)
        val error = TaskException(0, "boom", null)
        // Kind 6 refuses to report before the capture future has completed.
        val notCaptured = assertThrows(IllegalStateException::class.java) { TaskRunnable(6, request, error).run() }
        assertEquals("onImageCaptured() must be called before onFinalResult()", notCaptured.message)

        request.captureProcessor.capture.future.complete(null)
        TaskRunnable(6, request, error).run()
        TaskRunnable(6, request, error).run()
        // Two runs give one report, delivered through the callback's executor.
        assertEquals(listOf("executor", error), results)
    }

    @Test
    fun kind7ForgetsTheSession() {
        val tracker = SessionTracker()
        val session = CaptureSession()
        tracker.sessions.add(session)
        TaskRunnable(7, tracker, session).run()
        assertTrue(tracker.sessions.isEmpty())
    }

    @Test
    fun kind8ClosesTheSessionWithTheLastEntry() {
        val pool = Pool()
        val session = Pool.Session()
        val first = Entry()
        val last = Entry()
        pool.pending.addAll(listOf(first, last))
        pool.session = session
        pool.app = Any()
        TaskRunnable(8, pool, first).run()
        // Finishing an entry that is not the last one leaves the session open.
        assertFalse(session.closed)
        TaskRunnable(8, pool, last).run()
        assertTrue(session.closed)
        assertNull(pool.session)
        // Finishing the last entry closes the session and clears both session and app.
        assertNull(pool.app)
    }

    @Test
    fun kinds9And10DeliverLoadedAndCachedValues() {
        val listener = object : ListenerHolder.Callback {
            override fun onSuccess(value: Any?) { results.add(value) }
            override fun onError(error: Throwable) { results.add(error) }
        }
        val failed = ExecutionException(null)
        val interrupted = InterruptedException()
        TaskRunnable(9, Loader(lazy { "loaded" }), listener).run()
        // A failing loader hands the thrown ExecutionException itself to onError, not its null
        // cause.
        TaskRunnable(9, Loader(lazy { throw failed }), listener).run()
        TaskRunnable(9, Loader(lazy { throw interrupted }), listener).run()
        val cache = Cache()
        // An empty cache delivers nothing; after a snapshot is pushed, the same call delivers its
        // value.
        TaskRunnable(10, cache, listener).run()
        cache.source.push(Cache.Snapshot("cached"))
        TaskRunnable(10, cache, listener).run()
        assertEquals(listOf("loaded", failed, interrupted, "cached"), results)
    }

    @Test
    fun kind11DropsTheSinksIllegalStateException() {
        TaskRunnable(11, ResultSink { results.add(it) }, "value").run()
        // The sink's IllegalStateException is caught, so run returns normally and nothing is
        // recorded.
        TaskRunnable(11, ResultSink { throw IllegalStateException() }, "value").run()
        assertEquals(listOf("value"), results)
    }

    @Test
    fun kind12AddsASourceAndAttachesItWhileTheBridgeIsActive() {
        val bridge = LiveBridge()
        val source = MutableLiveData<Any?>()
        TaskRunnable(12, bridge, source).run()
        // The source is added to the bridge's map but is not observed while the bridge has no
        // observers.
        assertEquals(1, bridge.map.size)
        assertFalse(source.hasActiveObservers())
        // An observer makes the bridge active, which attaches the sources already added.
        bridge.observeForever { }
        source.value = "first"
        assertEquals("first", bridge.value)

        val active = MutableLiveData<Any?>()
        // A source added while the bridge is active is attached at once.
        TaskRunnable(12, bridge, active).run()
        active.value = "second"
        assertEquals("second", bridge.value)

        // Adding the same source a second time throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { TaskRunnable(12, bridge, active).run() }
        val missing = assertThrows(NullPointerException::class.java) { TaskRunnable(12, bridge, null).run() }
        assertEquals("source cannot be null", missing.message)
    }

    @Test
    fun kinds13And14RunOperationsAndApplyPendingChanges() {
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        val manager = OpsManager(container)
        TaskRunnable(13, manager, OpsHost.Operation { results.add(it) }).run()
        assertSame(manager, results.single())

        val view = View(container.context)
        val change = OpsHost.Change(OpsHost.Fragment(view), OpsHost.Effects.INVISIBLE)
        TaskRunnable(14, manager, change).run()
        // A change that is not pending is ignored, so no view is added.
        assertEquals(0, container.childCount)
        manager.pending.add(change)
        TaskRunnable(14, manager, change).run()
        assertSame(container, view.parent)
        // Once pending, the change adds the fragment's view to the container and applies its
        // INVISIBLE effect.
        assertEquals(View.INVISIBLE, view.visibility)
    }
}
