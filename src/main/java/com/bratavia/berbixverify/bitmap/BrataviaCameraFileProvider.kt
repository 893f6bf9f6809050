/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package com.bratavia.berbixverify.bitmap

import androidx.core.content.FileProvider

class BrataviaCameraFileProvider : FileProvider()
