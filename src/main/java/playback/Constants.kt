package playback

object Constants {
    const val TAG = "Playback"
}
