/*
 * The three states an ad view reports: loading, loaded, or failed.
 */
package com.torlanix.ads.google.data

enum class GoogleAdLoadingStatus { LOADING, LOADED, FAIL }
