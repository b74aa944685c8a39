package playback

class DecoderEvaluation
