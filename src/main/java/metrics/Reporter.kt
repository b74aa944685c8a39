package metrics

import android.media.metrics.PlaybackSession

// Reports playback events to a media metrics session.
class Reporter(@JvmField val metrics: PlaybackSession)
