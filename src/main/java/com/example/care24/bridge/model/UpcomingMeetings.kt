/*
 * Holds six non-null strings describing one meeting, set together by the full constructor or one
 * by one after the empty one.
 */
package com.example.care24.bridge.model

class UpcomingMeetings {
    lateinit var rowId: String
    lateinit var meetingDate: String
    lateinit var meeting_id: String
    lateinit var topic_text: String
    lateinit var reaming_duration: String
    lateinit var mf_channel: String

    constructor(
        rowId: String,
        meetingDate: String,
        meeting_id: String,
        topic_text: String,
        reaming_duration: String, mf_channel: String
    ) {

        this.rowId = rowId
        this.meetingDate = meetingDate
        this.meeting_id = meeting_id
        this.topic_text = topic_text
        this.reaming_duration = reaming_duration
        this.mf_channel = mf_channel
    }

    /**
     * Leaves every lateinit field unset; reading one before assignment throws
     * UninitializedPropertyAccessException.
     */
    constructor()

}
