package subtitle

// Text set horizontally inside vertical text.
class HorizontalTextSpan
