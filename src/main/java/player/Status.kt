package player

class Status
