package stream

class Event
