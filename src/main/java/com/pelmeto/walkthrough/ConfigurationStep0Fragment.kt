/*
 * First walkthrough step: the user enters a plant name and picks one of five icons, and the result
 * goes to the host through WalkthroughCallbacks.onConfigurationStep0Done. onAttach requires the
 * host to implement that interface, and onDetach clears the reference. Each edit of the name
 * invalidates the options menu, so onPrepareOptionsMenu runs validateInput again and shows Next
 * only for a name with non-space characters. The keyboard's Done action and the Next menu item
 * both run the same check before calling goNext. Icon choice goes through one shared click
 * listener, and onCreateView clicks the first icon itself, so an icon is always recorded before
 * the user can advance.
 */
package com.pelmeto.walkthrough

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import com.pelmeto.R
import com.pelmeto.util.DeviceUtil
import com.pelmeto.util.SimpleTextWatcher
import com.pelmeto.util.TypefaceUtil
import com.pelmeto.util.closeKeyboard
import com.pelmeto.util.openKeyboard
import com.pelmeto.util.multiplant.PlantModel.PlantIconType

class ConfigurationStep0Fragment : Fragment() {
    /**
     * Assigned in onAttach and cleared in onDetach; while it is null, goNext does nothing after
     * closing the keyboard.
     */
    private var mCallbacks: WalkthroughCallbacks? = null
    /**
     * Assigned only by the icon click listener; the programmatic click on the first icon in
     * onCreateView sets it before goNext can read it.
     */
    lateinit var mIconaSelezionata: PlantIconType
    private lateinit var mOnClickListenerIcon: View.OnClickListener

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again, so the Next item's visibility
     * follows the text as it changes.
     */
    private val mWatcher: TextWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_plant_configuration, container, false)
        val tv_title = rootView.findViewById<TextView>(R.id.title)
        val tv_content = rootView.findViewById<TextView>(R.id.content)
        val tv_wizard_app_version = rootView.findViewById<TextView>(R.id.tv_wizard_app_version)
        val ib_edit_plant = rootView.findViewById<ImageButton>(R.id.editPlant)
        val myEditText = rootView.findViewById<EditText>(R.id.plantNameInput)

        tv_title.setText(R.string.walkthrough_setup_wizard)
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiBold(), tv_title)

        tv_content.setText(R.string.walkthrough_setup_wizard_content_0)
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), tv_content)

        val packageInfo = rootView.context.packageManager.getPackageInfo(rootView.context.packageName, 0)
        // Shows both the version name and the long version code, the latter read through
        // PackageInfoCompat.
        tv_wizard_app_version.text = "App version: ${packageInfo.versionName}  ${PackageInfoCompat.getLongVersionCode(packageInfo)}"

        // Tapping the edit button passes the name field to openKeyboard.
        ib_edit_plant.setOnClickListener {
            openKeyboard(activity, myEditText)
        }

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiLight(), myEditText)

        myEditText.addTextChangedListener(mWatcher)
        // Done advances only when the name is valid. Otherwise it returns false, which leaves the
        // action to the editor's default handling.
        myEditText.setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInput()) {
                        goNext()
                        return true
                    }
                }
                return false
            }
        })
        // ICONE PIANTA
        mOnClickListenerIcon = View.OnClickListener { clickedView ->
            rootView.findViewById<ImageView>(R.id.img_plant1)
                .setImageDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.ic_plant_1_circle_green))
            rootView.findViewById<ImageView>(R.id.img_plant2)
                .setImageDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.ic_plant_2_circle_green))
            rootView.findViewById<ImageView>(R.id.img_plant3)
                .setImageDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.ic_plant_3_circle_green))
            rootView.findViewById<ImageView>(R.id.img_plant4)
                .setImageDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.ic_plant_4_circle_green))
            rootView.findViewById<ImageView>(R.id.img_plant5)
                .setImageDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.ic_plant_5_circle_green))

            // Consentiamo solo 1 selezione di ICONA

            if (clickedView === rootView.findViewById<ImageView>(R.id.img_plant1)) {
                mIconaSelezionata = PlantIconType.PLANT_1
                rootView.findViewById<ImageView>(R.id.img_plant1).setImageDrawable(getAppropriateIcon(rootView.context, mIconaSelezionata))
            } else if (clickedView === rootView.findViewById<ImageView>(R.id.img_plant2)) {
                mIconaSelezionata = PlantIconType.PLANT_2
                rootView.findViewById<ImageView>(R.id.img_plant2).setImageDrawable(getAppropriateIcon(rootView.context, mIconaSelezionata))
            } else if (clickedView === rootView.findViewById<ImageView>(R.id.img_plant3)) {
                mIconaSelezionata = PlantIconType.PLANT_3
                rootView.findViewById<ImageView>(R.id.img_plant3).setImageDrawable(getAppropriateIcon(rootView.context, mIconaSelezionata))
            } else if (clickedView === rootView.findViewById<ImageView>(R.id.img_plant4)) {
                mIconaSelezionata = PlantIconType.PLANT_4
                rootView.findViewById<ImageView>(R.id.img_plant4).setImageDrawable(getAppropriateIcon(rootView.context, mIconaSelezionata))
            } else if (clickedView === rootView.findViewById<ImageView>(R.id.img_plant5)) {
                mIconaSelezionata = PlantIconType.PLANT_5
                rootView.findViewById<ImageView>(R.id.img_plant5).setImageDrawable(getAppropriateIcon(rootView.context, mIconaSelezionata))
            }
        }
        // All five icons share one listener. It first redraws every icon in its outline form, then
        // fills only the clicked one via getAppropriateIcon and stores its type, so exactly one
        // icon looks selected.
        rootView.findViewById<ImageView>(R.id.img_plant1).setOnClickListener(mOnClickListenerIcon)
        rootView.findViewById<ImageView>(R.id.img_plant2).setOnClickListener(mOnClickListenerIcon)
        rootView.findViewById<ImageView>(R.id.img_plant3).setOnClickListener(mOnClickListenerIcon)
        rootView.findViewById<ImageView>(R.id.img_plant4).setOnClickListener(mOnClickListenerIcon)
        rootView.findViewById<ImageView>(R.id.img_plant5).setOnClickListener(mOnClickListenerIcon)


        //default ICONA
        rootView.findViewById<ImageView>(R.id.img_plant1).callOnClick()
        // Runs after the default icon is chosen, so tablets get the same initial selection.
        if (DeviceUtil.isTablet()) {
            differentSetupForTablet(rootView)
        }
        return rootView
    }

    /**
     * Tablets hide this in-layout title because onActivityCreated already puts the wizard name
     * into the activity title on tablets. The container background is removed as well.
     */
    private fun differentSetupForTablet(rootView: View) {
        rootView.findViewById<TextView>(R.id.title).setVisibility(View.INVISIBLE)
        rootView.findViewById<ConstraintLayout>(R.id.container_plant_configuration).background = null
    }

    /**
     * Maps each icon type to its filled drawable. The when covers all five constants, so
     * iconFullCircle is always assigned. The result is nullable because ContextCompat.getDrawable
     * is.
     */
    fun getAppropriateIcon(rootView: Context, iconaSelezionata: PlantIconType): Drawable? {
        val iconFullCircle: Drawable?
         when (iconaSelezionata) {
            PlantIconType.PLANT_1 -> {
                iconFullCircle = ContextCompat.getDrawable(rootView, R.drawable.ic_plant_1_circle_green_full)
            }
            PlantIconType.PLANT_2 -> {
                iconFullCircle = ContextCompat.getDrawable(rootView, R.drawable.ic_plant_2_circle_green_full) }
            PlantIconType.PLANT_3 -> { iconFullCircle = ContextCompat.getDrawable(rootView, R.drawable.ic_plant_3_circle_green_full)  }
            PlantIconType.PLANT_4 -> {
                iconFullCircle = ContextCompat.getDrawable(rootView, R.drawable.ic_plant_4_circle_green_full)
            }
           PlantIconType.PLANT_5 -> {
               iconFullCircle = ContextCompat.getDrawable(rootView, R.drawable.ic_plant_5_circle_green_full)
           }
        }
        return iconFullCircle
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.walkthrough_step_2, menu)
    }

    /**
     * Runs after each invalidateOptionsMenu from the text watcher. The safe call skips the step if
     * the inflated menu has no Next item.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val nextItem = menu.findItem(R.id.menu_next_step)
        nextItem?.setVisible(validateInput())
    }

    /**
     * Only plain spaces are stripped before the length check. For example, "   " becomes "" and is
     * rejected, while "Casa 1" becomes "Casa1" and passes; a tab or newline still counts as
     * content.
     */
    private fun validateInput(): Boolean {
        val input = (requireView().findViewById(R.id.plantNameInput) as EditText).text
        val strBlank = input.replace(" ".toRegex(), "")
        return (strBlank.length > 0)
    }

    /**
     * Next is consumed (returns true) even when the input is invalid, though onPrepareOptionsMenu
     * normally hides it in that case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_next_step) {
            if (validateInput()) {
                goNext()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On tablets the activity title joins the wizard name and the step title with " - "; on phones
     * it shows only the step title. The casts assume the host is a WalkthroughActivity and throw
     * ClassCastException for any other activity. The overview is highlighted up to index 1.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity: Activity? = getActivity()
        if (activity != null) {
            if (com.pelmeto.util.DeviceUtil.isTablet()) {
                (activity as WalkthroughActivity?)!!.setTitle(
                    getString(R.string.walkthrough_setup_wizard)  + " - " + getString(R.string.activity_title_walkthrough_setup_step0)
                )
            } else {
                (activity as WalkthroughActivity?)!!.setTitle(
                    R.string.activity_title_walkthrough_setup_step0
                )
            }
            (activity as WalkthroughActivity?)!!.setActionBarBackEnabled(true)
            (activity as WalkthroughActivity?)!!.setOverviewHighlightUpToIndex(1)
        }
    }

    /**
     * The keyboard is closed before the callback. The name is passed exactly as typed, with any
     * leading or trailing spaces; only validateInput ignores them.
     */
    private fun goNext() {
        closeKeyboard(getActivity())
        if (mCallbacks != null) {
            val name = (requireView().findViewById(R.id.plantNameInput) as EditText).text?.toString() ?: ""
            mCallbacks!!.onConfigurationStep0Done(this, name, mIconaSelezionata)
        }
    }

    /**
     * Checks the host contract at attach time, so a wrong host fails right away instead of when
     * the user reaches goNext.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context !is WalkthroughCallbacks) {
            throw ClassCastException(
                context.toString() + " should implement "
                    + WalkthroughCallbacks::class.java.simpleName
            )
        }

        mCallbacks = context
    }

    /**
     * The fragment joins the options menu so it can show Next. Retaining the instance keeps fields
     * such as mIconaSelezionata across configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setRetainInstance(true)
    }

    /**
     * Clearing the reference stops goNext from calling a host this fragment is no longer attached
     * to.
     */
    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    /**
     * Removes the watcher added in onCreateView, so later text events from this field no longer
     * invalidate the menu.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireView()
            .findViewById(R.id.plantNameInput) as EditText).removeTextChangedListener(mWatcher)
    }

    companion object {
        /**
         * Builds the fragment with no arguments; everything it shows comes from resources and user
         * input.
         */
        fun create(): ConfigurationStep0Fragment {
            return ConfigurationStep0Fragment()
        }
    }
}
