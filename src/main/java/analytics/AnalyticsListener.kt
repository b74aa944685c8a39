package analytics

interface AnalyticsListener {
    class EventTime
}
