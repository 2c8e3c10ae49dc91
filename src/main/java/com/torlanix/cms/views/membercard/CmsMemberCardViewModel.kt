package com.torlanix.cms.views.membercard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The member card of the CMS home: selecting its stored-value card posts the card's barcode. */
class CmsMemberCardViewModel : ViewModel() {
    private val _storedValueCardEvent = MutableLiveData<String?>()
    val storedValueCardEvent: LiveData<String?> = _storedValueCardEvent

    fun selectStoredValueCard(barcode: String) {
        _storedValueCardEvent.value = barcode
    }
}
