/*
 * Turns markdown-style links written as [label](url) into clickable spans. Each link keeps only
 * its label as visible text. Labels whose url starts with "https" get a URLSpan. Any other url
 * gets a MarkdownLinkSpan that hands the url to the caller's callback when tapped. Text outside
 * the links is copied through unchanged.
 */
package app.verify.util

import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Util methods to help handle markdown text.
 */
abstract class MarkdownUtils {
    companion object {

        /**
         * Uses the raw transformed markdown output to search for links that we manually render.
         */
        fun linkifyMarkdown(inputText: String, callback: (String) -> Boolean, underlined: Boolean = true): SpannableString? {
            try {
                // Group 1 is the label, up to the first ']', and group 2 is the url, up to the
                // first ')', so a url that contains ')' is cut short.
                val p: Pattern = Pattern.compile("\\[([^]]*)]\\(([^)]*)\\)")
                val m: Matcher = p.matcher(inputText)
                val spannableBuilder = SpannableStringBuilder()

                var foundMatch = false
                // Tracks where the previous link ended, so the plain text between links is copied
                // once and in order.
                var lastMatchEnd = 0
                while (m.find()) {
                    val index = m.start()
                    spannableBuilder.append(
                        inputText.substring(
                            lastMatchEnd,
                            index
                        )
                    )
                    if (m.groupCount() == 2) {
                        val url = m.group(2) ?: ""
                        if (url.startsWith("https")) {
                            // this is an https link so we use URLSpan to automatically open in browser.
                            val span = URLSpan(url)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                spannableBuilder.append(m.group(1), span, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else {
                                spannableBuilder.append(m.group(1))
                                // Older APIs lack the three-argument append, so the label is
                                // appended first and the span is set over its last group(1).length
                                // characters.
                                spannableBuilder.setSpan(span, spannableBuilder.length - m.group(1).length, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        } else {
                            // other links are passed to the callback
                            val span = MarkdownLinkSpan(callback, url, underlined)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                spannableBuilder.append(m.group(1), span, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else {
                                spannableBuilder.append(m.group(1))
                                spannableBuilder.setSpan(span, spannableBuilder.length - m.group(1).length, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                        lastMatchEnd = index + m.group(0).length
                        foundMatch = true
                    }
                }
                if (lastMatchEnd < inputText.length) {
                    spannableBuilder.append(inputText.substring(lastMatchEnd))
                }

                // Returns null when the text has no link or parsing throws, so callers must fall
                // back to showing the plain text.
                if (foundMatch) {
                    return SpannableString(spannableBuilder)
                }
            } catch (e: Exception) {
                Log.e("TextUtil", "ERROR parsing spannable text", e)
            }
            return null
        }


        /**
         * Custom ClickableSpan implementation to handle non-https urls in our rendered markdown.
         */
        private class MarkdownLinkSpan(private val callback: (url: String) -> Boolean, private val url: String, private val underlined: Boolean) : ClickableSpan() {
            /**
             * The callback's Boolean result is ignored here.
             */
            override fun onClick(widget: View) {
                callback(url)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Set after super, which applies the link color and underline, so the underlined
                // flag overrides the default underline.
                ds.isUnderlineText = underlined
            }
        }
    }
}
