// Stand-in for Answers, the analytics kit, which no registry here serves: each event's name goes
// to the Android log under the "Answers" tag.
package com.crashlytics.android.answers

import android.util.Log

class CustomEvent(val eventName: String)

class Answers {
    fun logCustom(event: CustomEvent) {
        Log.i("Answers", event.eventName)
    }

    companion object {
        private val instance = Answers()
        fun getInstance(): Answers = instance
    }
}
