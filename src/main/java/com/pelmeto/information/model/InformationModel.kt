/*
 * Carries one pager page: its view type value, its HTML title and body, and an optional drawable
 * id. The secondary constructor fills all four at once.
 */
package com.pelmeto.information.model

import com.pelmeto.information.adapter.ViewPagerInformationAdapter

class InformationModel(typeOfView : ViewPagerInformationAdapter.TYPEOFINFORMATION) {
    var title = ""
    var body = ""
    val type : Int  = typeOfView.value
    var imgonTop : Int? = null

    constructor(typeOfView : ViewPagerInformationAdapter.TYPEOFINFORMATION, resourceImageOnTop : Int, title: String, body: String ) : this(typeOfView) {
        this.title= title
        this.body= body
        imgonTop = resourceImageOnTop
    }
}
