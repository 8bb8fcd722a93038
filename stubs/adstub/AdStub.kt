// Stand-in helper shared by the ad SDK stand-ins under stubs/: a plain placeholder advert view and
// answers on the main thread, as the SDKs give them. No ad network is reached.
package adstub

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

private val main = Handler(Looper.getMainLooper())

/** Runs an SDK answer on the main thread after the caller's current work, or after delayMillis. */
fun answer(delayMillis: Long = 0, block: () -> Unit) {
    main.postDelayed(block, delayMillis)
}

/** A solid blue block with the word 广告; a long click stands for the user's dislike. */
fun adView(context: Context, click: () -> Unit, dislike: (() -> Unit)? = null): View = TextView(context).apply {
    text = "广告"
    textSize = 24f
    setTextColor(Color.WHITE)
    setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0))
    gravity = Gravity.CENTER
    minHeight = 300
    setOnClickListener { click() }
    if (dislike != null) setOnLongClickListener { dislike(); true }
}

/** Shows a full-screen advert over the activity's content; a click closes it, then calls click. */
fun showFullScreen(activity: Activity, click: () -> Unit) {
    val root = activity.findViewById<View>(android.R.id.content) as ViewGroup
    root.addView(adView(activity, {}).apply {
        setOnClickListener { root.removeView(this); click() }
    }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}
