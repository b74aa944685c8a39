package core

// One user of a pool's session.
class Entry
