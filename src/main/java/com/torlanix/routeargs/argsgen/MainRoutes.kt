package com.torlanix.routeargs.argsgen

/** The member level web page. */
object MemberLevelWebFragmentEntryObj {
    const val key: String = "MemberLevel"
}
