/*
 * Feeds a list of InformationModel pages to a RecyclerView-based pager. Each item's type value
 * becomes its view type. onCreateViewHolder inflates the matching layout and hands that type to
 * PagerVH, and onBindViewHolder binds the item at the same position.
 */
package com.pelmeto.information.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelmeto.R
import com.pelmeto.information.model.InformationModel

class ViewPagerInformationAdapter(val elementiTutorial: ArrayList<InformationModel>): RecyclerView.Adapter<PagerVH>() {

    /**
     * Only one layout exists; its value 1 is what InformationModel stores as type.
     */
    enum class TYPEOFINFORMATION(val value: Int) {
        TYPE_ImageOnTop_TitleOnCenter_BodyOnBottom(1)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerVH {
        return if (viewType == TYPEOFINFORMATION.TYPE_ImageOnTop_TitleOnCenter_BodyOnBottom.value) {
            PagerVH(
                LayoutInflater.from(parent.context).inflate(R.layout.item_basic_information_page, parent, false),
                viewType
            )
        } else {
            // A type value that matches no enum entry fails here, when the holder is created.
            throw RuntimeException("viewType inesistente")
        }
    }
    override fun getItemCount() = elementiTutorial.size
    override fun getItemViewType(position: Int): Int {
        return elementiTutorial[position].type
    }
    override fun onBindViewHolder(holder: PagerVH, position: Int) {
        holder.bind(elementiTutorial[position])
    }
}
