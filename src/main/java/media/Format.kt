package media

class Format
