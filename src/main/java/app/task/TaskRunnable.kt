/*
 * Runs one of thirty small deferred actions, chosen by kind, after casting target and argument to
 * the types that branch expects, so a kind paired with the wrong objects fails with
 * ClassCastException when run() executes. Any kind other than 0 through 28 falls to the
 * audio-device branch at the end. Most branches forward to a listener, channel, executor or system
 * service, and several hand follow-up work to other Runnable types, to the main thread or to a new
 * thread. Kinds 5 and 6 work as a pair: a failure while processing a capture in kind 5 is posted
 * to the main thread as a kind 6 instance, which passes it to the capture callback only while the
 * processor is not yet completed.
 */
package app.task

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.view.Surface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorSource
import audio.AudioHolder
import bluetooth.Bluetooth
import callbacks.Completion
import capture.CameraController
import capture.CaptureRequest
import capture.CaptureSession
import capture.SessionTracker
import channels.ChannelCall
import channels.ResultHolder
import channels.ResultSink
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import consumers.SurfaceConsumer
import core.Cache
import core.Entry
import core.ListenerHolder
import core.Loader
import core.Observer
import core.Pool
import core.RequestSink
import events.Dispatcher
import futures.Completer
import guards.Preconditions
import lists.MessageWrap
import maps.SafeMap
import metrics.Reporter
import operations.OpsHost
import operations.OpsManager
import playback.AudioInit
import playback.ConnectivityMonitor
import playback.RefCounter
import playback.WakeLockHolder
import playback.WifiLockHolder
import player.Status
import reply.ReplyAdapter
import routing.AudioRouter
import routing.Bridge
import routing.Formats
import routing.Router
import scanner.BarcodeHandler
import scanner.Scanner
import stream.Event
import support.Checks
import support.Gate
import support.LiveBridge
import threads.Threads
import webview.JsChannel
import webview.ReplyHandler
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean

// Runs one deferred action, selected by kind, on target with argument.
class TaskRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val request = target as NativeRequest
                val listener = argument as RequestSink.Listener
                listener.onResult(request)
            }

            1 -> {
                val threadHolder = target as ThreadHolder
                val completer = argument as Completer.Callback
                // The scheduler must be non-null here, or !! throws before anything else is
                // stopped and before the completer is called.
                threadHolder.scheduler!!.shutdown()
                // With no thread, neither the executor nor the thread is touched, and only the
                // scheduler has been shut down.
                if (threadHolder.thread != null) {
                    val executor = threadHolder.executor
                    // Only a LockedExecutor has its pool shut down, and the isShutdown check and
                    // the shutdown run under the executor's lock as one step.
                    if (executor is LockedExecutor) {
                        synchronized(executor.lock) {
                            if (!executor.pool.isShutdown) {
                                executor.pool.shutdown()
                            }
                        }
                    }
                    threadHolder.thread!!.quit()
                }
                // The completer gets null only after every shutdown step has returned, so whoever
                // waits on it sees the thread already told to quit.
                completer.complete(null)
            }

            2 -> {
                val surfaceConsumer = target as SurfaceConsumer
                val surface = argument as Surface
                // The consumer receives a SurfaceEvent built with code 3 around the surface, not
                // the bare surface.
                surfaceConsumer.accept(SurfaceEvent(3, surface))
            }

            3 -> {
                val javaScriptChannel = target as JsChannel
                val message = argument as String
                val api = javaScriptChannel.api
                // This one handler receives the reply either way: directly as a failure below, or
                // through ReplyAdapter after the channel answers.
                val callback = ReplyHandler(0)
                val registrar = api.registrar
                // The message is sent over the channel only when this channel is registered with
                // the instance manager. Otherwise no call is made and the callback gets a failure.
                if (!registrar.instanceManager.containsInstance(javaScriptChannel)) {
                    callback.handle(Failures.create(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        ""
                    ))
                } else {
                    val messenger = registrar.messenger
                    val codec = registrar.codec()
                    // The channel instance and the message go out together as a two-element array
                    // wrapped by MessageWrap.
                    ChannelCall(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null)
                        .send(MessageWrap.wrap(arrayOf(javaScriptChannel, message)), ReplyAdapter(callback, 5))
                }
            }

            4 -> {
                val dispatcher = target as Dispatcher
                val event = argument as Event
                dispatcher.dispatch(event)
            }

            5 -> {
                val controller = target as CameraController
                val captureRequestInternal = argument as CameraController.Request
                val captureRequest = captureRequestInternal.request()
                try {
                    // More than one configured output means a postview is expected, so the final
                    // result is held back until the request's status reports complete.
                    val isPostviewRequested = controller.config.outputs.size > 1
                    // With neither surface nor file, process() yields an image that Completion(6)
                    // delivers on the main thread; otherwise result() produces the output reported
                    // as ResultTask(3).
                    if (captureRequest.surface == null && captureRequest.file == null) {
                        val image = controller.process(captureRequestInternal)
                        Threads.main().execute(Completion(6, captureRequest, image))
                    } else {
                        val output = controller.result(captureRequestInternal)
                        // For example, with two outputs and an incomplete status nothing is posted
                        // here, while with a single output the result is posted whatever the
                        // status.
                        if (!isPostviewRequested || captureRequest.status.isComplete()) {
                            Threads.main().execute(ResultTask(3, captureRequest, output))
                        }
                    }
                } catch (e: TaskException) {
                    // Every handled failure reaches the main thread as kind 6: a TaskException
                    // passes unchanged, while out-of-memory and runtime errors are wrapped with
                    // code 0 and a message. Other Error types are not caught and leave run().
                    Threads.main().execute(TaskRunnable(6, captureRequest, e))
                } catch (e: OutOfMemoryError) {
                    Threads.main().execute(TaskRunnable(6, captureRequest, TaskException(0, "Processing failed due to low memory.", e)))
                } catch (e: RuntimeException) {
                    Threads.main().execute(TaskRunnable(6, captureRequest, TaskException(0, "Processing failed.", e)))
                }
            }

            6 -> {
                val captureRequest = target as CaptureRequest
                val exception = argument as TaskException
                val captureProcessor = captureRequest.captureProcessor
                // Must run on the main thread, which kind 5 arranges by posting this work there.
                Checks.assertMainThread()
                // An already completed processor gets nothing further. Otherwise the state check
                // requires the capture future to be done, and a failing check throws before
                // markDone runs.
                if (!captureProcessor.completed) {
                    Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", captureProcessor.capture.future.isDone)
                    captureProcessor.markDone()
                    Checks.assertMainThread()
                    val callback = captureProcessor.callback
                    // The failure goes out on the callback's own executor as ResultTask(4), not on
                    // the current thread.
                    callback.executor().execute(ResultTask(4, callback, exception))
                }
            }

            7 -> {
                val session = target as SessionTracker
                val captureSession = argument as CaptureSession
                session.sessions.remove(captureSession)
            }

            8 -> {
                val pool = target as Pool
                val entry = argument as Entry
                synchronized(pool.lock) {
                    // Removal and the empty check share pool.lock, so no entry can slip in between
                    // them; once the last pending entry leaves, the session is closed with null
                    // and both session and app are cleared.
                    pool.pending.remove(entry)
                    if (pool.pending.isEmpty()) {
                        // Precondition: session is non-null whenever this removal empties pending,
                        // or !! throws here.
                        pool.session!!.close(null)
                        pool.session = null
                        pool.app = null
                    }
                }
            }

            9 -> {
                val loader = target as Loader
                val callback = argument as ListenerHolder.Callback
                // The read and onSuccess share one try, so ExecutionException or
                // InterruptedException from either ends in onError, while any other exception
                // leaves run().
                try {
                    callback.onSuccess(loader.source.value)
                } catch (e: ExecutionException) {
                    callback.onError(e)
                } catch (e: InterruptedException) {
                    callback.onError(e)
                }
            }

            10 -> {
                val cache = target as Cache
                val callback = argument as ListenerHolder.Callback
                val snapshot = cache.source.peek()
                // With no snapshot yet, the callback gets neither success nor error.
                if (snapshot != null) {
                    callback.onSuccess(snapshot.value)
                }
            }

            11 -> {
                val eventSink = target as ResultSink
                val wrapResponse = argument
                try {
                    // An IllegalStateException from the sink is swallowed, so the response is
                    // dropped without any report.
                    eventSink.success(wrapResponse)
                } catch (ignored: IllegalStateException) {
                }
            }

            12 -> {
                val liveBridge = target as LiveBridge
                val liveData = argument as LiveData<Any?>?
                val gate = Gate(liveBridge, 0)
                val observer = Observer(gate, 1)
                // The null check comes before anything is added to the map, so a null source
                // leaves the bridge unchanged.
                if (liveData == null) {
                    throw NullPointerException("source cannot be null")
                }
                val source = MediatorSource(liveData, observer)
                // Add the source unless the map already holds one for this LiveData
                val sources = liveBridge.map
                val node = sources.get(liveData)
                val existing: Any?
                if (node != null) {
                    existing = node.value
                } else {
                    val added = SafeMap.Node(liveData, source)
                    // Appends at the tail of the map's doubly linked list: size grows first, then
                    // an empty list takes the node as both head and tail, otherwise it is linked
                    // after the old tail.
                    sources.size++
                    val last = sources.tail
                    if (last == null) {
                        sources.head = added
                        sources.tail = added
                    } else {
                        last.next = added
                        added.prev = last
                        sources.tail = added
                    }
                    existing = null
                }
                val previous = existing as MediatorSource<*>?
                if (previous != null && previous.observer !== observer) {
                    throw IllegalArgumentException("This source was already added with the different observer")
                }
                // Only a newly added source is subscribed, and only while the bridge has active
                // observers; otherwise nothing observes the LiveData yet.
                if (previous == null && liveBridge.hasActiveObservers()) {
                    liveData.observeForever(source)
                }
            }

            13 -> {
                val manager = target as OpsManager
                val operation = argument as OpsHost.Operation
                manager.execute(operation)
            }

            14 -> {
                val host = target as OpsHost
                val change = argument as OpsHost.Change
                // Effects are applied only while the change is still pending in the host, so a
                // change removed before this runs is skipped.
                if (host.pending.contains(change)) {
                    change.effects.applyTo(change.fragment.mView, host.container)
                }
            }

            15 -> {
                val completerCallback = target as Completer.Callback
                val task = argument as Completer.Task
                // The callback is completed with null first, then the task is cancelled with
                // interruption allowed.
                completerCallback.complete(null)
                task.cancel(true)
            }

            16 -> {
                val context = target as Context
                val audioInitRunnable = argument as AudioInit
                // The audio manager is stored in AudioHolder before start(), so it is already set
                // when start() runs; the nullable cast lets a missing service store null.
                AudioHolder.audioManager = context.getSystemService("audio") as AudioManager?
                audioInitRunnable.start()
            }

            17 -> {
                val bluetooth = target as Bluetooth
                val reply = argument as ResultHolder.Reply
                // Opens the system Bluetooth settings screen from the held activity, then replies
                // null; if activityRef is null, !! throws and no reply is sent.
                bluetooth.activityRef!!.activity.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"), null)
                reply.success(null)
            }

            18 -> {
                val refCounter = target as RefCounter
                val obj = argument
                // acquire runs only while the count is zero, so with any reference already held
                // this run does nothing.
                if (refCounter.refCount == 0) {
                    refCounter.acquire(obj)
                }
            }

            19 -> {
                val monitor = target as ConnectivityMonitor
                val context = argument as Context
                val intentFilter = IntentFilter()
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // A new Receiver is registered on every run, filtered to the connectivity-change
                // action alone.
                context.registerReceiver(monitor.Receiver(), intentFilter)
            }

            20 -> {
                val wakeHolder = target as WakeLockHolder
                val atomicBoolean = argument as AtomicBoolean
                val wakeLockManager = wakeHolder.manager
                // The flag is read once here; when set, the lock work runs as ResultTask(10) on a
                // new named thread, and when clear nothing happens.
                if (atomicBoolean.get()) {
                    Thread(ResultTask(10, wakeLockManager, atomicBoolean), "ExoPlayer:WakeLockManager").start()
                }
            }

            21 -> {
                val wifiHolder = target as WifiLockHolder
                val atomicBoolean = argument as AtomicBoolean
                val wifiLockManager = wifiHolder.manager
                if (atomicBoolean.get()) {
                    // Same pattern as the wake lock branch, with ResultTask(11) on its own named
                    // thread.
                    Thread(ResultTask(11, wifiLockManager, atomicBoolean), "ExoPlayer:WifiLockManager").start()
                }
            }

            22 -> {
                val service = target as JobInfoSchedulerService
                val jobParameters = argument as JobParameters
                // Passing false tells the job scheduler the job does not need rescheduling.
                service.jobFinished(jobParameters, false)
            }

            23 -> {
                val eventChannel = target as Scanner
                val event = argument
                val eventSink = eventChannel.sink
                // With no sink attached, the event is dropped.
                if (eventSink != null) {
                    eventSink.success(event)
                }
            }

            24 -> {
                val barcodeHandler = target as BarcodeHandler
                val message = argument as String
                val reply = barcodeHandler.pendingResult
                // Fails the pending result, if any, with the error code and message, then clears
                // it so a later error cannot answer the same result twice.
                reply?.error("MOBILE_SCANNER_BARCODE_ERROR", message, null)
                barcodeHandler.pendingResult = null
            }

            25 -> {
                val mediaMetricsListener = target as Reporter
                val event = argument as TrackChangeEvent
                mediaMetricsListener.metrics.reportTrackChangeEvent(event)
            }

            26 -> {
                val mediaMetricsListener = target as Reporter
                val event = argument as PlaybackStateEvent
                mediaMetricsListener.metrics.reportPlaybackStateEvent(event)
            }

            27 -> {
                val bridge = target as Bridge
                val thread = argument as Threads
                val listener = bridge.listener
                // outer must be set, or !! throws before the delegate is reached; kind 28 below
                // has the same requirement.
                listener.outer!!.delegate.onEvent(thread)
            }

            28 -> {
                val bridge = target as Bridge
                val status = argument as Status
                val listener = bridge.listener
                listener.outer!!.delegate.onStatus(status)
            }

            else -> {
                // Reached for every kind not matched above. The device is published only when
                // callback.manager is set, pipeline state exists and the device differs from the
                // stored one.
                val callback = target as AudioRouter.Callback
                val audioDeviceInfo = argument as AudioDeviceInfo
                if (callback.manager != null) {
                    val router = callback.owner as Router.Callback
                    val pipeline = router.outer.state
                    if (pipeline != null && !audioDeviceInfo.equals(pipeline.device)) {
                        // The device is stored before publishing, so a repeated report of the same
                        // device fails the equals check above and publishes nothing.
                        pipeline.device = audioDeviceInfo
                        pipeline.publish(Formats.build(pipeline.format, pipeline.channels, audioDeviceInfo))
                    }
                }
            }
        }
    }
}
