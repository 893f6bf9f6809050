/*
 * Lists the three actions ChatPlugin.execute dispatches, each with a raw string.
 */
package zallato

enum class ChatAction(val rawValue: String) {
    INITIALIZE("initialize"),
    SET_VISITOR_INFO("setVisitorInfo"),
    START_CHAT("startChat")
}
