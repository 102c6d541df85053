/*
 * Shows a frameless popup for renaming a PlantModel: the edit field is prefilled with the current
 * name, and the confirm text writes the new name back. newInstance supplies the model and an
 * OnConfirmListener. onCreateView builds the popup and hides its panel, onActivityCreated
 * registers the show listener, and onShow waits and then slides the panel in. Confirming changes
 * the passed model in place and hands that same instance to onConfirm before dismissing.
 */
package com.pelmeto.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout

import com.pelmeto.R
import com.pelmeto.util.TypefaceUtil
import com.pelmeto.util.multiplant.PlantModel

class EditPlantNameDialog : AppCompatDialogFragment(), DialogInterface.OnShowListener  {

    /**
     * Same timing as the chooser popup: a 250 ms wait, then a 350 ms slide.
     */
    private val SHOW_DELAY_MILLIS: Long = 250
    private val ANIMATION_TIME_MILLIS: Long = 350
    private val mHandler = Handler()

    /**
     * Public, so callers can also assign the listener and the model directly instead of through
     * newInstance.
     */
    var listener : OnConfirmListener? = null
    var plantModel : PlantModel?= null

    companion object {
        @JvmField var  TAG : String = EditPlantNameDialog::class.java.simpleName
        fun newInstance( plantModel: PlantModel,onConfirmListener: OnConfirmListener): EditPlantNameDialog {
            val dialog = EditPlantNameDialog()
            dialog.plantModel = plantModel
            dialog.listener = onConfirmListener
            return dialog
        }
    }

    interface OnConfirmListener {
        fun onConfirm(plantUpdate : PlantModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.PelmetoPopupDialogStyle)
        // Recreated by the system, the dialog has neither model nor listener: it closes, as
        // HomeFragment drops an open edit on resume.
        if (plantModel == null) dismiss()
    }

    override fun onCreateView (
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.edit_plant_name_dialog, container)
        view.setOnClickListener {
            dismiss()
        }
        TypefaceUtil.setTypeface(
            TypefaceUtil.segoeUi(),
            view.findViewById<TextView>(R.id.tv_title_edit_plant),
            view.findViewById<TextView>(R.id.et_edit_plant),
            view.findViewById<TextView>(R.id.tv_confirm_edit_plant)
        )
        // The panel starts transparent and 500 px down; animateShowContent brings it back to rest.
        view.findViewById<ConstraintLayout>(R.id.dialog_content_edit_plant).let {
            it.alpha = 0f
            it.translationY = 500f
        }
        // A null model or a null name leaves the field empty.
        view.findViewById<AppCompatEditText>(R.id.et_edit_plant).setText(plantModel?.nameOfPlant?:"")
        view.findViewById<TextView>(R.id.tv_confirm_edit_plant).setOnClickListener {
            val textEt = view.findViewById<AppCompatEditText>(R.id.et_edit_plant).text
            // An empty field is ignored and the dialog stays open; a single space passes, since
            // only empty text is rejected.
            if(!textEt.isNullOrEmpty()) {
                // Without a listener nothing happens and the dialog stays open; with a listener
                // but no model, the dialog still closes without calling onConfirm.
                listener?.let {
                    plantModel?.let {plantModel ->
                        val plantName = view.findViewById<AppCompatEditText>(R.id.et_edit_plant).text.toString()
                        // The name is written into the instance held in plantModel; typing Oak
                        // sets nameOfPlant to Oak before onConfirm receives that same object.
                        plantModel.nameOfPlant = plantName
                        it.onConfirm(plantModel)
                    }
                   dismiss()
                }
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            it.setOnShowListener(this)
        }
    }

    /**
     * Waits SHOW_DELAY_MILLIS after the window is shown before starting the slide.
     */
    override fun onShow(dialog: DialogInterface?) {

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                animateShowContent()
            }
        }, SHOW_DELAY_MILLIS)

    }

    private fun animateShowContent() {
        // Skipped when the view is already gone, so a delayed run after dismissal has no effect.
        view?.let {
            val viewGroup = it.findViewById<ConstraintLayout>(R.id.dialog_content_edit_plant)
            viewGroup.animate()
                ?.translationY(0f)
                ?.alpha(1f)
                ?.setDuration(ANIMATION_TIME_MILLIS)
                ?.setInterpolator(DecelerateInterpolator())
                ?.start()
        }
    }

}
