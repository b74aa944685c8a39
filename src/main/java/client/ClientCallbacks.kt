package client

// Shared state of the WebViewClient callbacks.
enum class ClientCallbacks { STATE }
