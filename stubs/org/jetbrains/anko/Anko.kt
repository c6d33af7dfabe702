// Stand-in for Anko's Context.startActivity<T>(vararg Pair<String, Any?>) (org.jetbrains.anko, not the
// real library): builds an explicit Intent for T, puts each pair into the extras by the value's type
// (Int, String or Parcelable, the only ones the app passes) and starts it. Only called from Kotlin
// activities (an inline reified function cannot be called from Java).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createIntent(this, T::class.java, params))
}

/** Public because the inline function above calls it; builds the Intent with the extras. */
fun createIntent(context: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, target)
    for ((key, value) in params) putExtra(intent, key, value)
    return intent
}

private fun putExtra(intent: Intent, key: String, value: Any?) {
    // Null, Long or Serializable values throw here; Anko's startActivity accepts them.
    when (value) {
        is Int -> intent.putExtra(key, value)
        is String -> intent.putExtra(key, value)
        is Parcelable -> intent.putExtra(key, value)
        else -> throw IllegalArgumentException("Intent extra \"$key\" has unsupported value $value")
    }
}
