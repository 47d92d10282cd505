/*
 * Small view, keyboard and dialog helpers built on Android framework calls.
 */
package com.alletia.skotlinextensions

import android.app.AlertDialog
import android.content.Context
import android.transition.*
import android.view.*
import android.widget.EditText

fun View.visible() = setVisibility(View.VISIBLE)

fun View.gone() = setVisibility(View.GONE)

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/**
 * The listener returns the action's result, so returning true consumes the editor action.
 */
fun EditText.setOnEditorAction(action: () -> Boolean) = setOnEditorActionListener { _, _, _ -> action() }

/**
 * Shows the string as a dialog message whose OK button only dismisses it.
 */
fun String.alertDialog(context: Context, style: Int) {
    AlertDialog.Builder(context, style).setMessage(this).setPositiveButton(android.R.string.ok, null).show()
}

/**
 * Changes made inside animStart are animated by the auto transition. animEnd is posted after the
 * same duration rather than tied to the transition's real end.
 */
fun ViewGroup.animateSetChanges(duration: Long, animStart: () -> Unit, animEnd: () -> Unit) {
    TransitionManager.beginDelayedTransition(this, AutoTransition().setDuration(duration))
    animStart()
    postDelayed(animEnd, duration)
}
