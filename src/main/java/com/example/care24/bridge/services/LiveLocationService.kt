/*
 * Runs as a scheduled job that, when the network location provider is on and either fine or coarse
 * location permission is granted, registers itself for network location updates and keeps the last
 * known fix if one exists. The system then calls onLocationChanged, which shows each update as a
 * long toast of latitude and longitude. When the scheduler stops the job, onStopJob unregisters
 * the listener.
 */
package com.example.care24.bridge.services

import android.Manifest
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.example.care24.bridge.utils.PreferenceProvider

class LiveLocationService : JobService(), LocationListener {
    /**
     * Units follow requestLocationUpdates: metres here and milliseconds below, so an update needs
     * 5 m of movement and at least 5000 ms since the last one.
     */
    val MIN_DISTANCE_FOR_UPDATE: Float = 5f
    val MIN_TIME_FOR_UPDATE: Long = 5000

    /**
     * Reading this before onStartJob has stored a last known fix throws
     * UninitializedPropertyAccessException.
     */
    lateinit var location: Location

    var locationManager: LocationManager? = null


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onStartJob(params: JobParameters?): Boolean {
        locationManager =
            PreferenceProvider.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With the network provider off nothing is requested, so the job returns false
        // below.
        if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The job goes ahead if either permission is granted and stops only when both are
            // denied.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
            locationManager!!.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                MIN_TIME_FOR_UPDATE,
                MIN_DISTANCE_FOR_UPDATE,
                this
            )
            // Assigned into a non-null lateinit only when a last known location is
            // present.
            if (locationManager != null) {
                locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)?.let {
                    location = it
                }
            }
        } else {
            return false
        }
        // Returning true tells the scheduler that work continues through the listener until
        // onStopJob is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        locationManager?.removeUpdates(this)
        // True asks the scheduler to reschedule the job after it is stopped.
        return true
    }

    override fun onLocationChanged(location: Location?) {
        Toast.makeText(
            PreferenceProvider.getContext(),
            "Live Location " + location!!.latitude.toString() + " " + location.longitude,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onProviderDisabled(provider: String?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
