package serialization

interface ParserRegistry {
    fun interface KeyFunction : KeyParser.ParsingFunction
}
