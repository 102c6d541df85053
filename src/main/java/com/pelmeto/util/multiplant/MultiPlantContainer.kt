/*
 * Keeps the user's plants as a list of PlantModel entries, each identified by its
 * registerSipResult.cloudDomain, and marks which of them is the actual, selected one. The
 * container is stored in and loaded from preferences through PreferenceUtil, or rebuilt from JSON
 * with Gson. initializeWith creates the first container from earlier single-plant data: it runs
 * the preference, persistence and database migrations, fills in the model, and, when the plant is
 * not reached through a hotspot, starts an asynchronous SIP registration on the cloud. Adding a
 * plant as actual clears the flag on every other plant; selectedPlant then looks the flagged plant
 * up.
 */
package com.pelmeto.util.multiplant

import android.content.Context
import android.os.Build
import com.pelmeto.R
import com.pelmeto.persist.Persistence
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.rx.RxRegisterSip
import com.pelmeto.sql.DatabaseHelper
import com.pelmeto.util.NetworkUtilQ
import com.pelmeto.util.PreferenceUtil
import com.pelmeto.util.logdebug
import com.pelmeto.view.ConnectionType
import com.google.gson.Gson
import java.util.NoSuchElementException
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MultiPlantContainer {
    /**
     * used to display the list of plant found
     */
    var activePlantList: ArrayList<PlantModel> = ArrayList()
        get() {
            // Every read sorts the backing list in place by lowercase name, so positions can
            // change after a read. Any index taken from this list, including index 0 in
            // enableFirstPlant, refers to the sorted order.
            if (field.size > 1) {
                field.sortBy { it.nameOfPlant.toLowerCase() }
            }
            return field
        }

    fun removeFromActivePlantList(registerSipResult: RegisterSipResult): Boolean {
        // Only the first plant with a matching cloudDomain is removed. On Android Q and later its
        // hotspot SSID is also withdrawn from the Wi-Fi suggestions.
        activePlantList.find { it.registerSipResult.cloudDomain == registerSipResult.cloudDomain }?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) NetworkUtilQ.removeWifiNetworkSuggestion(it.ssidHotspot)
            return activePlantList.remove(it)
        }
        return false
    }

    /**
     * while manually adding a plant, the active plant list should not update the active plant but just adding a new one to the list
     */
    fun addOrUpdateToActivePlantList(plantModel: PlantModel, flagAsActual: Boolean = true) {
        var index = -1
        // If several entries share the cloudDomain, the last one is replaced. When flagAsActual is
        // true, every other plant loses its actual flag.
        for ((i, model) in activePlantList.withIndex()) {
            if (model.registerSipResult.cloudDomain == plantModel.registerSipResult.cloudDomain) {
                index = i
            } else {
                if (flagAsActual) {
                    model.isActualPlant = false
                }
            }
        }
        // A match is replaced at the same position; otherwise the plant is appended. Either way it
        // gets isActualPlant equal to flagAsActual.
        if (index >= 0) {
            plantModel.isActualPlant = flagAsActual
            activePlantList[index] = plantModel
        } else {
            plantModel.isActualPlant = flagAsActual
            activePlantList.add(plantModel)
        }

    }

    val selectedPlant: PlantModel get() {
        // Returns the first flagged plant in sorted order. It throws when the list is empty or no
        // plant is flagged, for example when every plant was added with flagAsActual false.
        activePlantList.forEach { if (it.isActualPlant) return it }
        return throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    fun enableFirstPlant(): PlantModel {
        // first() throws NoSuchElementException on an empty list; otherwise the alphabetically
        // first plant is flagged.
        activePlantList.first().also {
            it.isActualPlant = true
            activePlantList[0] = it
        }
        return activePlantList[0]
    }

    /**
     * Returns null when no plant has that cloudDomain.
     */
    fun retrievePlant(cloudDomain: String) = activePlantList.find { it.registerSipResult.cloudDomain == cloudDomain }

    companion object {
        /**
         * Reads preferences again on each access, so changes to a returned container are kept only
         * after saveToPreference.
         */
        val fromPreference get() = PreferenceUtil.getMultiPlantContainer()

        fun saveToPreference(multiPlantContainer: MultiPlantContainer) = PreferenceUtil.setMultiPlantContainer(multiPlantContainer)

        fun retrieveFromString(jsonString: String): MultiPlantContainer =
            Gson().fromJson(jsonString, MultiPlantContainer::class.java)

        fun initializeWith(context: Context, registerSipResult: RegisterSipResult): MultiPlantContainer {
            // Hotspot parameters are applied before the registration fields are set, because
            // isConnetedByHotspot decides below whether a cloud registration is started.
            val model = PlantModel()
            // hotspot param taken from the first saved connect wifi result
            Persistence.getFirstConnectWifiResult()?.let { model.initializeWithHotspotParam(it) }
            // migrate preference and database value to data for multiplant
            PreferenceUtil.migrateOldDataToDataForPlant(registerSipResult)
            // Persistence and database data are moved to per-plant storage keyed by this
            // registerSipResult before the plant model is completed.
            Persistence.migrateOldDataToDataForMultiPlant(registerSipResult)
            DatabaseHelper().renamePathOfRubricaDBandVoicemailDBForPlant(registerSipResult)
            model.let {
                it.registerSipResult = registerSipResult
                it.isActualPlant = true
                it.iconOfPlant = PlantModel.PlantIconType.PLANT_1
                it.nameOfPlant = context.getString(R.string.title_activity_home)
                it.nameOfDevice = PreferenceUtil.getDeviceName()
                it.is2Fili = registerSipResult.is2Fili()
                it.isPreMultiPlant = true
            }
            // register sip on cloud when not connected by hotspot
            if (!model.isConnetedByHotspot)
                // The registration runs asynchronously, so the container is returned before it has
                // finished.
                reRegisterFirstPlantOnCloud(context, model)
            return MultiPlantContainer().also { it.addOrUpdateToActivePlantList(model, true) }
        }

        private fun reRegisterFirstPlantOnCloud(context: Context, plant: PlantModel) {
            logdebug("MultiPlantContainer", "reRegisterFirstPlantOnCloud(..)")
            try {
                // Cloud mode is saved before subscribing, so it stays set even if registration
                // fails.
                PreferenceUtil.setRegisterConnectionMode(ConnectionType.Cloud)
                // The work runs on a new thread and results arrive on the main thread. Success
                // saves the change and last-connection modes; errors are only logged. The catch
                // covers only exceptions thrown while building or subscribing.
                RxRegisterSip.makeObservable(context, plant, true)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleSubscriber<RegisterSipResult>() {
                        override fun onSuccess(sip: RegisterSipResult) {
                            logdebug("MultiPlantContainer", "reRegisterFirstPlantOnCloud(..) -> onSuccess")
                            PreferenceUtil.setChangeMode(true)
                            PreferenceUtil.setLastConnectionMode(ConnectionType.Cloud)
                        }

                        override fun onError(error: Throwable) {
                            logdebug("MultiPlantContainer", "reRegisterFirstPlantOnCloud(..) -> onError")
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
