/*
 * Holds one menu entry: optional id, title and subtitle, plus a drawable resource id for its
 * image.
 */
package com.example.care24.bridge.Pojo

import com.example.care24.bridge.R

class BroadcastMenuPojo {
    var id: Int? = null
    var title: String? = null
    /**
     * The constructor always replaces this default.
     */
    var titleImge: Int = R.drawable.create_broadcast
    var subTitle: String? = null

    constructor(id: Int?, title: String?, subTitle: String?, titleImge: Int) {
        this.id = id
        this.title = title
        this.subTitle = subTitle
        this.titleImge = titleImge
    }
}
