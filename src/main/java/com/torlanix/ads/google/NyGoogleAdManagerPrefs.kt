// Stands in for the Google Ad Manager settings of the shop; this app shows no ad slots.
package com.torlanix.ads.google

import android.content.Context

class NyGoogleAdManagerPrefs(context: Context)
