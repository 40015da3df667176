/*
 * Shows a map in one of three modes chosen by the "showMap" extra. Mode 1 lets the user send their
 * current or live location into a single or group chat. Mode 2 shows a buddy's location read from
 * GeoFire, and any other value, such as 3, shows an ended live location at fixed coordinates.
 * onCreate reads the extras and wires the bottom sheet and the send buttons. onMapReady then
 * places the marker for the mode and snapshots the loaded map into currentLocationBitMap, which
 * both send buttons save as the message preview.
 */
package com.example.care24.bridge.Activity

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.animation.NoAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.example.care24.bridge.R
import com.example.care24.bridge.Database.Buddy
import com.example.care24.bridge.Database.DatabaseInitializer
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.services.AppLocationService
import com.example.care24.bridge.services.MyLocationService
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.PreferenceProvider
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.firebase.geofire.LocationCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DatabaseError

import java.util.HashMap
import java.util.Timer

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, GeoQueryEventListener,
  LocationListener {

  /**
   * Assigned only in onMapReady, so addMarker and animateMarkerTo must not run before the map is
   * ready.
   */
  lateinit var mMap: GoogleMap

  var fusedLocationProviderClient: FusedLocationProviderClient? = null

  var locationRequest: LocationRequest? = null

  /**
   * Always keyed by buddyId, so it holds at most one marker; a present key makes addMarker move
   * that marker instead of adding another.
   */
  var markers: HashMap<String, Marker>? = null

  /**
   * When true, onDestroy skips removing the live-location listener for buddyId.
   */
  var removedListener = false

  lateinit var bottomSheetBehavior:BottomSheetBehavior<LinearLayout>

  lateinit var buddyId: String
  var buddy:Buddy? = null
  lateinit var fromId: String
  /**
   * Assigned only in mode 2; reading it in other modes throws because it is lateinit.
   */
  lateinit var msgID: String

  /**
   * Set from the intent in modes 1 and 3, and from the GeoFire result in mode 2; both stay 0.0
   * until then.
   */
  private var latitude = 0.0
  private var longitude = 0.0
  /**
   * Filled asynchronously by the map snapshot after the map loads; a send tap before that passes
   * null to CommonUtils.saveMapScreenshots.
   */
  var currentLocationBitMap:Bitmap? = null

  /**
   * The message timestamp plus endMin minutes in milliseconds, e.g. msgTS 1_000_000 with endMin 15
   * gives 1_000_000 + 900_000 = 1_900_000.
   */
  var mapEndAt = 0L
  var showMap = 1
  var isGroup = false
  /**
   * Minutes of live sharing, appended to the live-location payload; stays 15 unless a radio button
   * changes it.
   */
  var liveLocationTime = 15
  var reply_msg = ""
  /**
   * These defaults are kept outside mode 1, where the reply extras are read.
   */
  var reply_msg_id = "0"

  var gpsService: MyLocationService? = null

  /**
   * Casts the binder to AppLocationService.LocalBinder, replaces appService with the bound
   * instance and tracks the binding in mBound.
   */
  private val mConnection = object : ServiceConnection {

    override fun onServiceConnected(className: ComponentName,
                                    service: IBinder) {

      val binder = service as AppLocationService.LocalBinder
      appService = binder.getService()
      mBound = true
    }

    override fun onServiceDisconnected(arg0: ComponentName) {
      mBound = false
    }
  }

  var mTracking = false

  val DELAY_MS = 500L
  /**
   * 60000 ms is one minute.
   */
  val PERIOD_MS = 60000L
  var mBound = false
  var isSetListener = true
  var timer:Timer? = null

  /**
   * Starts as a directly constructed instance and is replaced when mConnection connects.
   */
  var appService = AppLocationService()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_maps)

    // Throws if the theme provides no action bar.
    supportActionBar!!.hide()

    // The extra must be present, because assigning a null Java String to this non-null property
    // throws.
    buddyId = intent.getStringExtra("buddyId")
    showMap = intent.getIntExtra("showMap",1)

    // Modes 2 and 3 label the marker with the buddy's picture and name, so only they load the
    // buddy; a null lookup makes the later buddy!! throw.
    if(showMap != 1){
      val db = FirebaseUpdaterHelper.getDb()
      buddy = DatabaseInitializer.getBuddyDetailsFromID(db,buddyId)
    }

    fromId = PreferenceProvider.get("FIREBASE_ID_TOKEN")

    if(intent.hasExtra("isGroup")) {
      isGroup = intent.getBooleanExtra("isGroup",false)
    }

    when (showMap) {
      1 -> {
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        // In mode 1 both reply extras must be present, or these non-null assignments throw.
        reply_msg = intent.getStringExtra("replyMsg")
        reply_msg_id = intent.getStringExtra("replyMsgID")
      }
      2 -> {
        msgID = intent.getStringExtra("msgID")
        // Both extras default to 1, so a missing endMin counts as one minute.
        val duration = intent.getLongExtra("endMin",1)
        mapEndAt = (intent.getLongExtra("msgTS",1) + (duration*60*1000))
      }
      else -> {
        latitude = intent.getDoubleExtra("latitude",0.0)
        longitude = intent.getDoubleExtra("longitude",0.0)
      }
    }

    // Created before getMapAsync, so it exists when onMapReady calls addMarker.
    markers = HashMap<String, Marker>()
    // Obtain the SupportMapFragment and get notified when the map is ready to be used.
    val mapFragment = supportFragmentManager
      .findFragmentById(R.id.map) as SupportMapFragment
    mapFragment.getMapAsync(this)

    val llBottomSheet = findViewById<View>(R.id.linear_layout_location_bottom_sheet) as LinearLayout
    bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet)

    // set callback for changes
    bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
      override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Any drag snaps the sheet back to expanded, so the user cannot drag it shut; it collapses
        // only when the current-location button is tapped.
        if (newState === BottomSheetBehavior.STATE_DRAGGING) {
          bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
      }

      override fun onSlide(bottomSheet: View, slideOffset: Float) {

      }

    })

    // Sends a type 7 message whose payload is "lat_lng", e.g. 12.5 and 77.25 give "12.5_77.25",
    // through the static instance of the single or group chat screen, then closes this screen.
    findViewById<LinearLayout>(R.id.liCurrentLocation).setOnClickListener {
      bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

      val screenShot = CommonUtils.saveMapScreenshots(currentLocationBitMap)

      if(!isGroup) {
        SingleChatActivity.singleChatActivity.sendMapMessage(
          latitude.toString() + "_" + longitude,
          reply_msg, reply_msg_id, 7, screenShot
        )
      }else{
        GroupChatActivity.groupChatActivity.sendMapMessage(
          latitude.toString() + "_" + longitude,
          reply_msg, reply_msg_id, 7, screenShot
        )
      }

      CommonUtils.showCenterToast(applicationContext,"Sending your current location...", Toast.LENGTH_LONG)
      finish()
    }

    findViewById<LinearLayout>(R.id.liLiveLocation).setOnClickListener{
      // Each tap toggles the live-location timing panel between shown and hidden.
      if(findViewById<ConstraintLayout>(R.id.constrainTiming).visibility == View.GONE) {
        findViewById<ConstraintLayout>(R.id.constrainTiming).visibility = View.VISIBLE
      }else{
        findViewById<ConstraintLayout>(R.id.constrainTiming).visibility = View.GONE
      }
    }

    findViewById<RadioGroup>(R.id.rdGTiming)
      .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
        override fun onCheckedChanged(group: RadioGroup?, buttonId: Int) {
          // Values are minutes: 60 for one hour, 480 for eight hours, 15 for fifteen minutes; an
          // unknown id keeps the previous value.
          liveLocationTime = when(buttonId){
            R.id.radioButtonHour -> 60
            R.id.radioButtonEightHours -> 480
            R.id.radioButtonFifteen -> 15
            else -> liveLocationTime
          }
        }
      })

    // Sends a type 8 message with payload "lat_lng_minutes", e.g. "12.5_77.25_60", after asking
    // MainActivity to update the location; the check on ending timing runs before the screen
    // closes.
    findViewById<FloatingActionButton>(R.id.sendLiveLocation).setOnClickListener {
      MainActivity.getInstance().updateLocation()

      val screenShot = CommonUtils.saveMapScreenshots(currentLocationBitMap)

      if(!isGroup) {
        SingleChatActivity.singleChatActivity.sendMapMessage(
          latitude.toString() + "_" + longitude + "_" + liveLocationTime,
          reply_msg, reply_msg_id, 8, screenShot
        )
      }else{
        GroupChatActivity.groupChatActivity.sendMapMessage(
          latitude.toString() + "_" + longitude + "_" + liveLocationTime,
          reply_msg, reply_msg_id, 8, screenShot
        )
      }

      CommonUtils.showCenterToast(applicationContext,"Sending your live location...", Toast.LENGTH_LONG)
      CommonUtils.checkLocationEndingTiming()
      finish()
    }

  }

  override fun onMapReady(googleMap: GoogleMap) {
    mMap = googleMap
    val geoLocation = GeoLocation(latitude, longitude)
    // Only mode 1 holds the user's own point; the view modes hold the buddy's or none.
    if (showMap == 1) CommonUtils.updateLocationFirebase(PreferenceProvider.get("FIREBASE_ID_TOKEN"),geoLocation)
    mMap.uiSettings.isZoomGesturesEnabled = true
    mMap.uiSettings.isRotateGesturesEnabled = true
    mMap.uiSettings.isMapToolbarEnabled = true
    mMap.uiSettings.setAllGesturesEnabled(true)
    mMap.setOnCameraMoveStartedListener { }

    // Mode 1 uses the user's own stored picture and name, mode 2 reads the buddy's stored point
    // once from GeoFire, and mode 3 shows the fixed point with the ended label.
    when (showMap) {
      1 -> {
        val dp = PreferenceProvider.get("DP")
        val name = PreferenceProvider.get("NAME")
        addMarker(dp, name, latitude, longitude, 1)
      }
      2 -> {
        CommonUtils.checkLocationEndingTiming()
        val geoFire = FirebaseUpdaterHelper.getGeoFireInstance()
        // A marker is placed only when GeoFire returns a location, which then starts following
        // the buddy's updates; a cancelled read leaves the map empty and says so.
        geoFire.getLocation(buddyId, object : LocationCallback {
          override fun onLocationResult(key: String?, location: GeoLocation?) {
            if (location != null) {
              latitude = location.latitude
              longitude = location.longitude
              BuddyLocationCallback(this@MapsActivity).onLocationResult(key, location)
            }
          }

          override fun onCancelled(databaseError: DatabaseError?) {
            Log.e("MapsActivity", "Buddy location read cancelled: " + databaseError?.message)
            Toast.makeText(applicationContext, "Could not load location", Toast.LENGTH_LONG).show()
          }
        })
      }
      3 -> {
        findViewById<TextView>(R.id.tvLocationLastUpdate).text = "Live Location Ended"
        val dp = buddy!!.dp
        val name = buddy!!.name
        addMarker(dp, name, latitude, longitude, 1)
      }
    }

    mMap.setOnCameraIdleListener { }
    // Keep a snapshot of the loaded map for the message preview
    mMap.setOnMapLoadedCallback {
      // The snapshot arrives asynchronously after the tiles load and becomes the preview sent with
      // either location message.
      mMap.snapshot { bitmap -> currentLocationBitMap = bitmap }
    }
  }

  /**
   * Places or moves the marker for buddyId; with isAnimate 1 the camera zooms to level 17 on the
   * new point. On a repeat call the picture URL and title are not used.
   */
  fun addMarker(dpUrl: String, title: String, lat: Double, lng: Double, isAnimate: Int) {

    val currentLocation = LatLng(lat, lng)

    if (markers!!.containsKey(buddyId)) {
      animateMarkerTo(markers!!.getValue(buddyId), lat, lng)
    } else {

      // Glide loads the picture asynchronously, so the marker appears only after the load
      // finishes, while the camera move below starts at once.
      Glide.with(this)
        .load(dpUrl)
        .asBitmap()
        .fitCenter()
        .into(object : SimpleTarget<Bitmap>() {
          // No picture (an empty dp) fails the load: the same fallback as a null bitmap.
          override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) = onResourceReady(null, NoAnimation.get())

          override fun onResourceReady(
            bitmapIn: Bitmap?,
            glideAnimation: GlideAnimation<in Bitmap>
          ) {
            // A null bitmap falls back to the default profile drawable as the marker icon.
            if(bitmapIn != null) {
              markers!![buddyId] =
                mMap.addMarker(
                  MarkerOptions().position(
                    currentLocation
                  ).title(title).icon(
                    BitmapDescriptorFactory.fromBitmap(
                      CommonUtils.getMarkerBitmapFromView(
                        bitmapIn,
                        this@MapsActivity
                      )
                    )
                  )
                )
            }else{
              markers!![buddyId] =
                mMap.addMarker(
                  MarkerOptions().position(
                    currentLocation
                  ).title(title).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.profile)
                  )
                )
            }
          }
        })

      if (isAnimate == 1) mMap.animateCamera(
        CameraUpdateFactory.newLatLngZoom(
          currentLocation,
          17f
        )
      )
    }
  }


  override fun onDestroy() {
    super.onDestroy()

    // Only mode 2 follows a buddy's live location, and only once the listener was set.
    if(showMap == 2 && !removedListener && !isSetListener){
      FirebaseUpdaterHelper.removeLiveLocationListener(buddyId)
    }
  }

  /**
   * Moves the marker over 3000 ms, re-posting itself every 16 ms until t reaches 1. Each step
   * scales the distance by the accelerate-decelerate curve, e.g. from latitude 10 to 11 at t 0.5
   * gives v 0.5 and latitude 10.5.
   */
  private fun animateMarkerTo(marker: Marker, lat: Double, lng: Double) {
    val handler = Handler()
    val start = SystemClock.uptimeMillis()
    val DURATION_MS = 3000
    val interpolator = AccelerateDecelerateInterpolator()
    val startPosition: LatLng = marker.position
    handler.post(object : Runnable {
      val elapsed: Long
        get() = SystemClock.uptimeMillis() - start
      val t: Float
        get() = elapsed.toFloat() / DURATION_MS

      override fun run() {
        // Calculate the current position using linear interpolation of alpha.
        val t = t
        val v = interpolator.getInterpolation(t)
        val currentLat = (lat - startPosition.latitude) * v + startPosition.latitude
        val currentLng = (lng - startPosition.longitude) * v + startPosition.longitude
        val newPosition = LatLng(currentLat, currentLng)
        marker.position = newPosition
        // Repeat till progress is complete.
        if (t < 1) handler.postDelayed(this, 16)

        // Each frame re-targets the camera on the final point at zoom 17, not on the marker's
        // current position.
        mMap.animateCamera(
          CameraUpdateFactory.newLatLngZoom(
            LatLng(
              lat,
              lng
            ), 17f
          )
        )
      }
    })
  }

  override fun onKeyEntered(key: String?, location: GeoLocation?) {
    // Shows the entered key as a long toast; the other query and location callbacks do nothing.
    Toast.makeText(applicationContext, "onKeyEntered $key", Toast.LENGTH_LONG).show()
  }

  override fun onKeyExited(key: String?) {
  }

  override fun onKeyMoved(key: String?, location: GeoLocation?) {
  }

  override fun onGeoQueryReady() {
  }

  override fun onGeoQueryError(error: DatabaseError?) {
  }

  override fun onLocationChanged(location: Location?) {
  }

  /**
   * Builds job 123 for AppLocationService that needs any network and is persisted across reboots;
   * the schedule result is only logged.
   */
  fun scheduleJob(){
    val serviceComponent = ComponentName(this, AppLocationService::class.java)
    val builder =
      JobInfo.Builder(123, serviceComponent)
    builder.setPersisted(true)
    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

    val jobInfo = builder.build()
    val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    val resultCode = jobScheduler.schedule(jobInfo)
    if (resultCode === JobScheduler.RESULT_SUCCESS) {
      Log.d("JOBSERVICE", "Job scheduled")
    } else {
      Log.d("JOBSERVICE", "Job scheduling failed")
    }
  }

  /**
   * Connects MyLocationService and clears gpsService again when the service disconnects.
   */
  private val serviceConnection = object : ServiceConnection {
    override fun onServiceConnected(className: ComponentName, service: IBinder) {
      val binder = service as MyLocationService.LocationServiceBinder
      gpsService = binder.service
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
      gpsService = null
    }
  }
}
