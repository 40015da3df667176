/*
 * Holds the state of a create-broadcast form as observable fields that data binding can read and
 * write: text fields start empty, duration starts at 1 and speaker count at 0.
 */
package com.example.care24.bridge.viewmodel

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

class CreateBroadcastModel : ViewModel() {

    var title: ObservableField<String> = ObservableField("")
    var desc: ObservableField<String> = ObservableField("")
    var eventDate: ObservableField<String> = ObservableField("")
    var eventTime: ObservableField<String> = ObservableField("")
    var eventDuration: ObservableField<Int> = ObservableField(1)
    var speakerCount: ObservableField<Int> = ObservableField(0)
    var sessionCharge: ObservableField<String> = ObservableField("")
}
