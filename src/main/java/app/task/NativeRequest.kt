package app.task

// A request from native code, handed as it is to its listener.
class NativeRequest
