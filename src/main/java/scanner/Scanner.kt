package scanner

import channels.ResultSink

class Scanner {
    // The listener for scan events, while one is attached.
    @JvmField
    var sink: ResultSink? = null
}
