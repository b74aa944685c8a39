package capture

class CaptureSession
