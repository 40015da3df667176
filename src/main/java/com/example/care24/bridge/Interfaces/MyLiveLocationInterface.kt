/*
 * Callback that receives an updated location as latitude and longitude values.
 */
package com.example.care24.bridge.Interfaces

interface MyLiveLocationInterface {
    fun buddyupdatedlocation(lat:Double, lng:Double)
}
