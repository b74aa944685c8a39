package app.task

// A capture processing failure; code 0 is an unknown error, 1 a file error.
class TaskException(@JvmField val code: Int, message: String, cause: Throwable?) : Exception(message, cause)
