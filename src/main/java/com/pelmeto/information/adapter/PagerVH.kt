/*
 * Holds one page of the information pager and fills it from an InformationModel. The adapter
 * passes the view type in at creation. bind fills views only for the image-title-body type, and
 * the title and body are rendered from HTML markup.
 */
package com.pelmeto.information.adapter

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelmeto.R
import com.pelmeto.information.model.InformationModel

class PagerVH(itemView: View, private val viewType: Int): RecyclerView.ViewHolder(itemView) {

    fun bind(tutorialElement: InformationModel) {
        if(viewType == ViewPagerInformationAdapter.TYPEOFINFORMATION.TYPE_ImageOnTop_TitleOnCenter_BodyOnBottom.value) {
            itemView.findViewById<TextView>(R.id.tv_title_info).text = getHtmlString( tutorialElement.title)
            itemView.findViewById<TextView>(R.id.tv_body_info).text = getHtmlString( tutorialElement.body)
            // The top image is set only when a resource id was given; otherwise the layout's image
            // is left as it is.
            tutorialElement.imgonTop?.let {
                itemView.findViewById<ImageView>(R.id.img_on_top).setImageResource(it)
            }
        }
    }
    private fun getHtmlString(valoreStringa :String ): CharSequence {
        // From API 24 (N) the overload with flags is used in compact mode; older versions fall
        // back to the one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(valoreStringa, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(valoreStringa)
        }
    }
}
