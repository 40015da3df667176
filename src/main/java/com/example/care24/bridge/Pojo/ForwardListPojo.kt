/*
 * Holds one list entry with id, name, status, avatar, a timestamp and a flag marking group
 * entries; the constructor sets every field.
 */
package com.example.care24.bridge.Pojo

class ForwardListPojo {
    var id: String
    var name: String
    var status: String
    var avatar: String
    var timestamp : Long = 0
    var isGroup: Boolean

    constructor(id: String, name: String, status: String, avatar: String, timestamp: Long, isGroup: Boolean) {
        this.id = id
        this.name = name
        this.status = status
        this.avatar = avatar
        this.timestamp = timestamp
        this.isGroup = isGroup
    }

  }
