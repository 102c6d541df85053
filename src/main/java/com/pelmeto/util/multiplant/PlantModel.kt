/*
 * Holds one plant's settings for the app: its name, device name, icon, wiring flags and the
 * hotspot credentials used to reach it. Hotspot credentials come from either a QR scan result or a
 * Wi-Fi connection result, and both paths also mark the model as connected by hotspot. A
 * notification id is fixed once, at construction, from the current time. The icon can be stepped
 * through all five types in a cycle. registerSipResult has no default, so it must be assigned
 * before anything reads it.
 */
package com.pelmeto.util.multiplant

import com.pelmeto.qr.QRComputationResult
import com.pelmeto.rx.ConnectWifiResult
import com.pelmeto.rx.RegisterSipResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PlantModel {

    enum class PlantIconType {
        PLANT_1, PLANT_2, PLANT_3, PLANT_4, PLANT_5,
    }

    /**
     * Set once in init from the day of month, hour, minute and second; e.g. day 07 at 14:05:09
     * gives "07140509", which parses to 7140509, and the largest possible 31235959 still fits in
     * an Int. Two models built in the same second of the same day get the same id.
     */
    public val notificationId: Int

    var ssidHotspot: String? = null
        private set
    /**
     * A QR result flagged as a SIP registration changes nothing here, so earlier hotspot fields
     * and the flag stay as they were.
     */
    fun setQrcodeHotspot(qrHotspot: QRComputationResult) {
        if (! qrHotspot.isSipRegistration) {
            isConnetedByHotspot = true
            ssidHotspot = qrHotspot.getSsid()
            pswWpa2Hotspot = qrHotspot.getKey()
        }
    }

    /**
     * Steps by enum ordinal and wraps around: PLANT_3 (ordinal 2) becomes PLANT_4, while PLANT_5
     * (ordinal 4, equal to size - 1) goes back to PLANT_1.
     */
    fun nextIcon() {
        this.iconOfPlant = if (this.iconOfPlant.ordinal < PlantIconType.values().size - 1) {
            PlantIconType.values()[this.iconOfPlant.ordinal + 1]
        } else {
           PlantIconType.values()[0]
        }
    }

    var pswWpa2Hotspot: String? = null
        private set
    var iconOfPlant: PlantIconType = PlantIconType.PLANT_1
    var nameOfPlant: String = ""
    /**
     * Reading this before it has been assigned throws UninitializedPropertyAccessException.
     */
    lateinit var registerSipResult: RegisterSipResult
    var is2Fili: Boolean = false
    var is2FiliVersione2: Boolean = false
    var isPreMultiPlant: Boolean = false
    var isActualPlant: Boolean = false
    /**
     * Only setQrcodeHotspot and initializeWithHotspotParam change this, and both set it to true;
     * nothing in this class sets it back to false.
     */
    var isConnetedByHotspot: Boolean = false
        private set

    var nameOfDevice : String = ""


    init {
        val now = Date()
        val formatter = SimpleDateFormat("ddHHmmss", Locale.getDefault()) // day-hour-minute-second
        this.notificationId = formatter.format(now).toInt()
    }

    /**
     * Unlike setQrcodeHotspot, this applies its input with no condition and overwrites any
     * credentials stored earlier.
     */
    fun initializeWithHotspotParam(connectWifiResult: ConnectWifiResult) {
        this.isConnetedByHotspot = true
        this.ssidHotspot = connectWifiResult.ssid
        this.pswWpa2Hotspot = connectWifiResult.password
    }


}
