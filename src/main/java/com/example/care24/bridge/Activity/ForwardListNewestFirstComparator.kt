/*
 * Orders ForwardListPojo items by timestamp, newest first, by comparing the second item's
 * timestamp with the first's.
 */
package com.example.care24.bridge.Activity

import com.example.care24.bridge.Pojo.ForwardListPojo
import java.util.Comparator
import kotlin.comparisons.compareValues

class ForwardListNewestFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as ForwardListPojo).timestamp, (o1 as ForwardListPojo).timestamp)
    }
}
