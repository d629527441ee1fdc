package com.cydadex.radios.lared.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Activity-scoped state of the live screen shared with its fragments: whether the minute-by-minute
 * match coverage (MAM) is on screen.
 */
class LiveViewModel : ViewModel() {

    private val showingMAM = MutableLiveData(false)

    fun isShowingMAM(): LiveData<Boolean> {
        return showingMAM
    }
}
