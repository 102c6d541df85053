/*
 * Contract with three methods, to start adding a plant, switch to a selected PlantModel, or
 * deregister.
 */
package com.pelmeto.home

import com.pelmeto.util.multiplant.PlantModel

interface ManagerPlantInterface {

    fun startAddingPlant()
    fun onSwitchPlant(selectedPlant: PlantModel)
    fun deregisterPlant()
}
