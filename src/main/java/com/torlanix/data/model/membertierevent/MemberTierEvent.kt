package com.torlanix.data.model.membertierevent

/** A member's tier change to announce; [useDefault] opens the built-in member level page. */
class MemberTierEvent(
    val title: String = "",
    val listType: String = "",
    val useDefault: Boolean = true,
    val content: Content = Content(),
) {
    class Content(val message: String = "", val buttonText: String = "", val buttonUrl: String = "")
}
