/*
 * Small Android helpers shared across the app: a size-capped text log and a JSON debug setup file,
 * both kept in the app's external files directory, plus date formatting, soft-keyboard control,
 * display size and dp/px conversion, and string rewriting for plant names. The setup file is read
 * and parsed at most once, on the first call to getSetupFileValue, through the lazy property
 * below. Each helper that takes a nullable context or activity falls back to a neutral result
 * (nothing done, 0, or a default placeholder) when it is null.
 */
package com.pelmeto.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.pelmeto.Pelmeto
import com.pelmeto.R
import com.pelmeto.util.multiplant.PlantModel
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Parsed lazily on first access and then cached, so edits to the setup file are not seen for the
 * rest of the process; any read or parse failure leaves an empty JSONObject.
 */
@get:JvmName("setupFileValueOnce")
private val setupFileValue: JSONObject by lazy {
    try {
        JSONObject(readDebugSetupFile())
    } catch (e: Exception) {
        e.printStackTrace()
        JSONObject()
    }
}

fun logdebug(tag: String, message: String) {
}

/**
 * Appends a timestamped line to the log file in the external files dir; the file is recreated once it exceeds about 1 MB.
 */
fun writeLogFile(tag: String, message: String) {
    // A null app context makes the let yield null, so this check passes and the null-safe block
    // below then does nothing.
    if (Pelmeto.getAppContext()?.let { ActivityCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED } == true) {
        return
    }
    Pelmeto.getAppContext()?.getExternalFilesDir(null)?.apply {
        val file = File("$this/videoDoorLog.txt")
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else if (file.length() > 1000000) {
            try {
                file.delete()
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            // FileWriter opens in append mode, and use closes the writer even when append throws.
            BufferedWriter(FileWriter(file, true)).use { buf ->
                buf.append("${timestampToFormat(System.currentTimeMillis(), "dd/MMM/yyyy HH:mm:ss.SSS")} : $tag -> $message")
                buf.append('\n')
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/**
 * Returns the whole file with each line followed by a newline, or an empty string when the
 * context, the directory or the file is missing; on a read error nothing partial is returned,
 * because ret is set only after the loop ends.
 */
fun readDebugSetupFile(): String {
    var ret = ""
    try {
        Pelmeto.getAppContext()?.getExternalFilesDir(null)?.apply {
            val file = File("$this/DebugSetupFile.txt")
            if (file.exists()) {
                val inputStream = FileInputStream(file)
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                val stringBuilder = StringBuilder()
                var receiveString: String? = ""
                bufferedReader.use {
                    while (bufferedReader.readLine().also { receiveString = it } != null) {
                        stringBuilder.append(receiveString).append("\n")
                    }
                }
                ret = stringBuilder.toString()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ret
}

/**
 * Formats in the device's default locale and time zone, so day and month names and the clock time
 * depend on device settings.
 */
fun timestampToFormat(timestampOfNews: Long, toFormat: String = "EEE, dd MMMM yyyy HH:mm:ss"): String {
    val formatter = SimpleDateFormat(toFormat, Locale.getDefault())
    return Date().run { time = timestampOfNews; formatter.format(this) }
}

fun closeKeyboard(fragmentActivity: FragmentActivity?) {
    val view = fragmentActivity?.currentFocus
    // Without a focused view there is no window token to hide the keyboard from, so nothing
    // happens.
    if (view != null) {
        val imm = fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun openKeyboard(fragmentActivity: FragmentActivity?, viewTarget: View) {
    val imm = fragmentActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Focus is requested before showSoftInput because the input method only attaches to a focused
    // view.
    viewTarget.requestFocus()
    imm?.showSoftInput(viewTarget, InputMethodManager.SHOW_FORCED)
}

/**
 * Concatenates the dot-separated parts, for example "a.b.com" gives "abcom"; null, empty, or
 * all-dot input yields null.
 */
fun fromDomainCloudToReferencePathForDB(domainCloudName: String?): String? {
    var referencePath = ""
    domainCloudName?.let {
        it.split(".").forEach { remain ->
            referencePath += remain
        }
    }
    return if (referencePath.isEmpty()) {
        null
    } else {
        referencePath
    }
}

fun getDisplayWidth(activity: FragmentActivity?): Int {
    val metrics = DisplayMetrics()
    activity?.run {
        windowManager.defaultDisplay.getMetrics(metrics)
        // Returns from the enclosing function inside run, so the 0 below is reached only when
        // activity is null.
        return metrics.widthPixels
    }
    return 0
}

fun getDisplayHeight(activity: FragmentActivity?): Int {
    val metrics = DisplayMetrics()
    activity?.run {
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }
    return 0
}

/**
 * This method converts dp unit to equivalent pixels, depending on device density.
 */
fun convertDpToPixel(dp: Float, context: Context?): Float {
    context?.resources?.apply {
        val densityDpi = displayMetrics.densityDpi.toFloat()
        // Scales by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp
        // becomes 30 px; a null context gives 0.
        return dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT)
    }
    return 0f
}

/**
 * This method converts device specific pixels to density independent pixels.
 */
fun convertPixelsToDp(px: Float, context: Context?): Float {
    context?.resources?.apply {
        val densityDpi = displayMetrics.densityDpi.toFloat()
        // Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
        return px / (densityDpi / DisplayMetrics.DENSITY_DEFAULT)
    }
    return 0f
}

/**
 * Replaces the placeholder_name_plant text with the quoted name of the plant.
 */
fun String.replaceWithPlantName(context: Context?, plantModel: PlantModel?): String {
    // With a null context the literal "NameOfPlant" is searched for instead of the resource; a
    // null plant inserts two quote marks with nothing between them.
    return this.replace(context?.getString(R.string.placeholder_name_plant) ?: "NameOfPlant", "\'${plantModel?.nameOfPlant ?: ""}\'")
}

/**
 * Parameters read from the debug setup file, or an empty object if it is missing or invalid.
 */
fun getSetupFileValue(): JSONObject = setupFileValue
