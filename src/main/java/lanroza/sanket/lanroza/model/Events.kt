/*
 * Mutable holder for one event's id, title, description, type, image path and priority, each
 * copied from the constructor in init over the empty and zero starting values.
 */
package lanroza.sanket.lanroza.model

class Events(eventId: String, title: String, desc: String, eventType: Int,imagepath: String,priority:Int) {
     var eventId: String =""
     var title: String =""
     var desc: String =""
     var eventType: Int = 0
     var imagepath: String =""
     var priority: Int = 0
    init {
        this.eventId = eventId
        this.title = title
        this.desc = desc
        this.eventType = eventType
        this.imagepath = imagepath
        this.priority = priority
    }

}
