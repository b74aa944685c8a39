package common

class TrackFormat
