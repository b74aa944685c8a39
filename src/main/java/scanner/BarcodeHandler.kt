package scanner

import channels.ResultHolder

class BarcodeHandler {
    // The reply to the barcode request under way, if any.
    @JvmField
    var pendingResult: ResultHolder.Reply? = null
}
