/*
 * Shows a list of PlantModel entries in a RecyclerView and forwards taps to an IplantsAdapter
 * listener. onBindViewHolder picks the path for each position: entries with a non-empty
 * nameOfPlant go through PlantViewHolder.bind, and the rest go through bindAddPlant. Edit mode is
 * fixed for the adapter's lifetime. It decides the trailing image and whether edit and icon taps
 * reach the listener. A holder may last have shown the other kind of row, so each bind path
 * rewrites the text, images, edit-image visibility and background.
 */
package com.pelmeto.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelmeto.R
import com.pelmeto.util.multiplant.PlantModel

/**
 * The caller's list is read directly on each count and bind, so changes to it appear once the
 * adapter is notified.
 */
class PlantsAdapter(private val activePlantList: ArrayList<PlantModel>, private val isEditMode: Boolean, private val listener: IplantsAdapter) : RecyclerView.Adapter<PlantsAdapter.PlantViewHolder>(){

    /**
     * The four child views are looked up once per holder and reused on every rebind.
     */
    class PlantViewHolder(itemView:View): RecyclerView.ViewHolder(itemView){

        private val containerOfRowPlant:ConstraintLayout = itemView.findViewById(R.id.container_row_plant)
        private val imgPlantIcon:ImageView = itemView.findViewById(R.id.img_row_plant_icon)
        private val imgPlantEdit:ImageView = itemView.findViewById(R.id.img_row_plant_edit_or_check)
        private val tvPlantName:TextView = itemView.findViewById(R.id.tv_row_plant_name)

        fun bind(currentItem:PlantModel, listener: IplantsAdapter, editMode:Boolean, isTheLastItem:Boolean){

            tvPlantName.text = currentItem.nameOfPlant
            // The actual plant is highlighted in the accent colour, and every other plant is shown
            // in black.
            tvPlantName.setTextColor(ContextCompat.getColor(itemView.context, if(currentItem.isActualPlant) R.color.colorAccent else R.color.black))
            imgPlantIcon.setImageDrawable(getAppropriatePlantIcon(itemView.context, currentItem.iconOfPlant, currentItem.isActualPlant))
            imgPlantEdit.setImageDrawable(ContextCompat.getDrawable(itemView.context, getMatitaOrChecker(editMode, currentItem.isActualPlant)))
            // This must be set again because bindAddPlant hides this image on a holder that may be
            // recycled here.
            imgPlantEdit.visibility = View.VISIBLE

            // The listener is attached in both modes, but outside edit mode a tap on this image
            // reaches nothing.
            imgPlantEdit.setOnClickListener {
                if(editMode)
                    listener.onEditPlant(currentItem)
            }

            containerOfRowPlant.setOnClickListener {
                listener.onClickPlant(currentItem)
            }

            // In edit mode a tap on the icon changes it; otherwise it falls through to the row.
            if(editMode)
                imgPlantIcon.setOnClickListener {
                    listener.onClickIconPlant(currentItem)
                }

            // The tablet background applies only to the final position. With three named entries,
            // only position 2 gets it. If the final entry is the add row, bindAddPlant styles it
            // instead.
            if(isTheLastItem && DeviceUtil.isTablet())
                containerOfRowPlant.background = ContextCompat.getDrawable(itemView.context, R.drawable.recycler_switcher_plant_open_bg_tablet)
            else
                containerOfRowPlant.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        }

        /**
         * The when has no else branch and covers all five types, so a new PlantIconType needs its
         * own branch here. The filled drawable marks the actual plant.
         */
        private fun getAppropriatePlantIcon(context:Context, iconType:PlantModel.PlantIconType, isActualPlant:Boolean) : Drawable? {
            return when(iconType){
                PlantModel.PlantIconType.PLANT_1-> ContextCompat.getDrawable(context, if(isActualPlant) R.drawable.ic_plant_1_circle_green_full else R.drawable.ic_plant_1_circle_green)
                PlantModel.PlantIconType.PLANT_2-> ContextCompat.getDrawable(context, if(isActualPlant) R.drawable.ic_plant_2_circle_green_full else R.drawable.ic_plant_2_circle_green)
                PlantModel.PlantIconType.PLANT_3-> ContextCompat.getDrawable(context, if(isActualPlant) R.drawable.ic_plant_3_circle_green_full else R.drawable.ic_plant_3_circle_green)
                PlantModel.PlantIconType.PLANT_4-> ContextCompat.getDrawable(context, if(isActualPlant) R.drawable.ic_plant_4_circle_green_full else R.drawable.ic_plant_4_circle_green)
                PlantModel.PlantIconType.PLANT_5-> ContextCompat.getDrawable(context, if(isActualPlant) R.drawable.ic_plant_5_circle_green_full else R.drawable.ic_plant_5_circle_green)
            }
        }

        /**
         * The add row uses white text on an accent background. On tablets it uses its own drawable
         * instead.
         */
        fun bindAddPlant(listener: IplantsAdapter){

            tvPlantName.text = itemView.context.getString(R.string.home_dropbox_add_plant)
            tvPlantName.setTextColor(Color.WHITE)
            imgPlantIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_plant_add))
            imgPlantEdit.visibility = View.GONE
            // This removes an icon listener that an earlier edit-mode bind may have left on a
            // recycled holder. A later edit-mode bind sets the listener again, and that makes the
            // icon clickable again.
            imgPlantIcon.setOnClickListener(null)
            imgPlantIcon.isClickable = false

            if(DeviceUtil.isTablet())
                containerOfRowPlant.background = ContextCompat.getDrawable(itemView.context, R.drawable.recycler_switcher_plant_open_add_bg_tablet)
            else
                containerOfRowPlant.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))

            containerOfRowPlant.setOnClickListener {
                listener.onClickAddPlant()
            }
        }

        /**
         * In edit mode the pencil is selected for the actual plant and black for the rest. Outside
         * edit mode the actual plant gets a check and the others get the transparent drawable.
         */
        private fun getMatitaOrChecker(editMode:Boolean, actualPlant:Boolean): Int {
            return if(editMode)
                if(actualPlant)R.drawable.ic_edit_plant_selected else R.drawable.ic_edit_plant_black
            else
                if(actualPlant)R.drawable.ic_check_ok else R.drawable.ic_edit_plant_transparent
        }
    }

    interface IplantsAdapter{
        /**
         * Only onClickPlant must be implemented; the other callbacks do nothing by default.
         */
        fun onEditPlant(plantModel: PlantModel){}
        fun onClickPlant(plantModel: PlantModel)
        fun onClickIconPlant(plantModel: PlantModel){}
        fun onClickAddPlant(){}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlantViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_single_plant_recycler, parent, false)
        return PlantViewHolder(view)
    }

    override fun getItemCount(): Int = activePlantList.size

    override fun onBindViewHolder(holder: PlantViewHolder, position: Int) {

        val currentItem = activePlantList[position]

        // An entry without a name stands for the "add plant" row
        if(currentItem.nameOfPlant.isNotEmpty())
            // With four entries and isEditMode true, position 3 is passed as the last item.
            holder.bind(currentItem, listener, isEditMode, position == activePlantList.size-1)
        else
            holder.bindAddPlant(listener)
    }
}
