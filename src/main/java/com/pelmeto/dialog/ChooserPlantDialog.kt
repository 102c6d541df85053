/*
 * Shows a frameless popup that lists PlantModel entries in a RecyclerView and forwards a tap on a
 * plant, or on the add entry, to an OnChooserPlantDialogListener. Callers build it with
 * newInstance, which sets the list and the listener. onCreateView builds the list and hides the
 * content panel, and onActivityCreated registers the fragment as show listener. onShow then waits
 * SHOW_DELAY_MILLIS before sliding the panel into view. Dismissal by tapping the root view,
 * tapping outside or cancelling is reported to the listener's onDismiss.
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
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelmeto.R
import com.pelmeto.util.DeviceUtil
import com.pelmeto.util.DividerPlantDecorator
import com.pelmeto.util.PlantsAdapter
import com.pelmeto.util.TypefaceUtil
import com.pelmeto.util.multiplant.PlantModel

class ChooserPlantDialog : AppCompatDialogFragment(), DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * Pause after the window appears before the slide starts; the slide then lasts
     * ANIMATION_TIME_MILLIS, so the panel comes to rest 250 + 350 = 600 ms after show.
     */
    private val SHOW_DELAY_MILLIS: Long = 250
    private val ANIMATION_TIME_MILLIS: Long = 350
    private val mHandler = Handler()
    /**
     * Both listaImpianti and listener are assigned only in newInstance; a plain constructor call
     * leaves an empty list and a null listener, so taps then reach no one.
     */
    private var listaImpianti : ArrayList<PlantModel> = ArrayList()

    private var listener : OnChooserPlantDialogListener? = null

    companion object {
        @JvmField var  TAG : String = ChooserPlantDialog::class.java.simpleName
        fun newInstance(listaImpianti : ArrayList<PlantModel>,onChooserPlantDialogListener: OnChooserPlantDialogListener): ChooserPlantDialog {
            val dialog = ChooserPlantDialog()
            dialog.listaImpianti = listaImpianti
            dialog.listener = onChooserPlantDialogListener
            return dialog
        }
    }

    interface OnChooserPlantDialogListener {
        fun onClickPlant(plantChoosen : PlantModel)
        /**
         * The default empty body lets implementers ignore the add action.
         */
        fun onClickAddPlant(){}
        fun onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.PelmetoPopupDialogStyle)
    }

    override fun onCreateView (
        inflater: LayoutInflater,container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.chooser_plant_dialog, container)
        // Any click that reaches the root view closes the dialog.
        view.setOnClickListener {
            dismiss()
        }
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(),view.findViewById<TextView>(R.id.tv_title_edit_plant))
        // The content panel is a CardView on tablets and a ConstraintLayout otherwise;
        // animateShowContent repeats the same isTablet check, so it animates the view hidden here,
        // which starts transparent and 500 px lower.
        if(DeviceUtil.isTablet()) {
            view.findViewById<CardView>(R.id.cardview_dialog_content_edit_plant)?.let {
                it.alpha = 0f
                view.findViewById<CardView>(R.id.cardview_dialog_content_edit_plant)?.translationY = 500f
            }
        } else {
            view.findViewById<ConstraintLayout>(R.id.dialog_content_edit_plant).let {
                it.alpha = 0f
                it.translationY = 500f
            }
        }

        // Picks go straight to the listener, which may be null; this code does not dismiss the
        // dialog after a pick.
        view.findViewById<RecyclerView>(R.id.recyclerPlants).adapter = PlantsAdapter(listaImpianti, false,object : PlantsAdapter.IplantsAdapter {
            override fun onClickPlant(plantModel: PlantModel) {
                listener?.onClickPlant(plantModel)
            }

            override fun onClickAddPlant() {
                listener?.onClickAddPlant()
            }
        })

        view.findViewById<RecyclerView>(R.id.recyclerPlants).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recyclerPlants).setHasFixedSize(false)

        view.findViewById<RecyclerView>(R.id.recyclerPlants).addItemDecoration(DividerPlantDecorator(ContextCompat.getDrawable(view.context,R.drawable.item_separator)))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            // Registering here, once the dialog exists, is what starts the delayed entrance
            // animation in onShow.
            it.setOnShowListener(this)
        }
    }

    override fun onShow(dialog: DialogInterface?) {

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                animateShowContent()
            }
        }, SHOW_DELAY_MILLIS)

    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener hears of the dismissal before the fragment's own dismiss handling runs.
        listener?.onDismiss()
        super.onDismiss(dialog)
    }

    private fun animateShowContent() {
        // view is null once the fragment's view is destroyed, so a delayed run after teardown does
        // nothing; otherwise translationY goes from 500 to 0 and alpha from 0 to 1.
        view?.let {
            val viewGroup = if(DeviceUtil.isTablet()) it.findViewById<CardView>(R.id.cardview_dialog_content_edit_plant)
                            else it.findViewById<ConstraintLayout>(R.id.dialog_content_edit_plant)
            viewGroup.animate()?.translationY(0f)?.alpha(1f)?.setDuration(ANIMATION_TIME_MILLIS)?.setInterpolator(DecelerateInterpolator())?.start()
        }
    }

}
