package exceptions

import java.io.IOException

/** An image could not be encoded. */
class ImageIOException(message: String) : IOException(message)
