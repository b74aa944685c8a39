package app.task

typealias Failures = results.Failures
