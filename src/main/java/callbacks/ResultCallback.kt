package callbacks

interface ResultCallback
