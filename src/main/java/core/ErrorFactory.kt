package core

typealias ErrorFactory = results.Failures
