package chrome

// Shared state of the WebChromeClient callbacks.
enum class ChromeCallbacks { STATE }
